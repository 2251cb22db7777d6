/*
 * Holds one service granted by a redeemed coupon: id, name, valid hours, a data cap, a logo and
 * package names. The three constructors differ only in where the logo comes from: a URL, a
 * resource id, or neither, in which case the URL is empty and the package array has no entries.
 * compareTo orders items by hours and sets aside ids 33 and -1.
 */
package solravo.model.RedeemedCouponModel;

public class Applications implements Comparable<Applications> {

    private int id;
    private String name;
    /**
     * Boxed so that compareTo can use Integer.compareTo; every constructor fills it from an int,
     * so it is never null after construction.
     */
    private Integer hours;
    private int mbMax;
    private String logoURL;
    private int logoId;
    private String[] applicationPackages;

    public Applications(int id, String name, int hours, int mbMax, String logoURL, String[] applicationPackages) {
        this.id = id;
        this.name = name;
        this.hours = hours;
        this.mbMax = mbMax;
        this.logoURL = logoURL;
        this.applicationPackages = applicationPackages;
    }
    /**
     * logoURL stays null with this constructor, so callers that load getLogoURL get null for these
     * items.
     */
    public Applications(int id, String name, int hours, int mbMax, int logoId, String[] applicationPackages) {
        this.id = id;
        this.name = name;
        this.hours = hours;
        this.mbMax = mbMax;
        this.logoId = logoId;
        this.applicationPackages = applicationPackages;
    }
    /**
     * logoId stays 0 here, and the empty array means no package names.
     */
    public Applications(int id, String name, int hours, int mbMax) {
        this.id = id;
        this.name = name;
        this.hours = hours;
        this.mbMax = mbMax;
        this.logoURL = "";
        this.applicationPackages = new String[0];
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMbMax() {
        return mbMax;
    }

    public void setMbMax(int mbMax) {
        this.mbMax = mbMax;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public int getLogoId() {
        return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public String[] getApplicationPackages() {
        return applicationPackages;
    }

    public void setApplicationPackages(String[] applicationPackages) {
        this.applicationPackages = applicationPackages;
    }

    @Override
    public int compareTo(Applications o) {
        // Rows with id 33 or -1 report equal to everything, on either side; all others order by
        // hours.
        if (this.id != 33 && this.id != -1 && o.id != 33 && o.id != -1) {
            // Example: 5 hours against 2 hours gives a positive result, so an ascending sort puts
            // the 2-hour item first.
            return this.hours.compareTo(o.hours);
        } else {
            return 0;
        }
    }
}
