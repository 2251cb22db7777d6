/*
 * Mutable holder with an empty constructor, meant to be filled part by part through setters.
 * Readers must test each part for null; LogOut, for example, checks getDataVPN to detect a coupon
 * without VPN data.
 */
package solravo.model.RedeemedCouponModel;

import java.util.ArrayList;

/**
 * Parsed copy of the stored redemption reply (see Utils.getCouponObject). Parts that were never
 * set stay null.
 */
public class RedeemedCouponModel {

    /**
     * Defaults to false until setStatus runs, so an unfilled model reads as a negative status.
     */
    private boolean status;
    private String message;
    private DataVPN dataVPN;
    private Company company;
    private Campaign campaign;
    private Servers server;
    /**
     * Stored and returned by reference, with no copy either way.
     */
    private ArrayList<Applications> applications;

    public RedeemedCouponModel() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataVPN getDataVPN() {
        return dataVPN;
    }

    public void setDataVPN(DataVPN dataVPN) {
        this.dataVPN = dataVPN;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public Servers getServer() {
        return server;
    }

    public void setServer(Servers server) {
        this.server = server;
    }

    public ArrayList<Applications> getApplications() {
        return applications;
    }

    public void setApplications(ArrayList<Applications> applications) {
        this.applications = applications;
    }
}
