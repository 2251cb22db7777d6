/*
 * Holds the four values until the token arrives. The token and carrier are fixed at construction,
 * while the coordinates can be replaced through their setters when a newer fix comes in.
 */
package solravo.model;

/**
 * Fields of the redeem request that ValidateActivity gathers before the token arrives: device
 * token, carrier and coordinates.
 */
public class DatosCouponRequestModel {

    /**
     * The field names match the device_token and carrier_name keys that CouponValidationRequest
     * sends.
     */
    private String device_token;
    private String carrier_name;
    private double latitude;
    private double longitude;

    public DatosCouponRequestModel(String device_token, String carrier_name, double latitude, double longitude) {
        this.device_token = device_token;
        this.carrier_name = carrier_name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
