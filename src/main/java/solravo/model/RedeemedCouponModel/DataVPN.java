/*
 * Credentials set once by the constructor; the class offers no setters.
 */
package solravo.model.RedeemedCouponModel;

/**
 * VPN credentials given by the redemption reply. The username also names the coupon on the
 * suspend and expire endpoints.
 */
public class DataVPN {

    /**
     * LogOut sends this value in the unlink request and also appends it to the suspend or expire
     * URL.
     */
    private String username;
    private String password;

    public DataVPN(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }
}
