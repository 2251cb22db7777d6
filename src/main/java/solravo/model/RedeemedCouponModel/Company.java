/*
 * Immutable pair filled by the constructor. Neither value is checked, so either may be null.
 */
package solravo.model.RedeemedCouponModel;

/**
 * Sponsor of the coupon: its name and logo URL.
 */
public class Company {

    private String name;
    private String logoURL;

    public Company(String name, String logoURL) {
        this.name = name;
        this.logoURL = logoURL;
    }

    public String getName() {
        return name;
    }

    public String getLogoURL() {
        return logoURL;
    }
}
