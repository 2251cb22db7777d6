/*
 * Server settings fixed at construction, with no setters.
 */
package solravo.model.RedeemedCouponModel;

/**
 * VPN server of the coupon: name, remote host, port and CA certificate.
 */
public class Servers {

    private String name;
    private String remote;
    private int port;
    /**
     * Holds the certificate text exactly as given; nothing here parses or validates it.
     */
    private String caCert;

    public Servers(String name, String remote, int port, String caCert) {
        this.name = name;
        this.remote = remote;
        this.port = port;
        this.caCert = caCert;
    }

    public String getName() {
        return name;
    }

    public String getRemote() {
        return remote;
    }

    public int getPort() {
        return port;
    }

    public String getCaCert() {
        return caCert;
    }
}
