/*
 * Plain mutable bean with one getter and setter per field and no logic. Text fields start as "",
 * phoneNumber starts at 0 and the coordinates start at 0.0 until set.
 */
package com.solravo.publifon3.models;

/**
 * What the QR registration gathers: the user's answers, the device and the scanned code. Text
 * fields start as "" because qrUserInfo's columns are NOT NULL.
 */
public class QRInfoModel {

    /**
     * The setters store whatever they are given, so a null passed in comes back out despite the ""
     * defaults.
     */
    private String userID = "";
    private String userNames = "";
    private String userLastNames = "";
    private String userEmail = "";
    /**
     * Held as a number, so it reads as 0 until setPhoneNumber runs.
     */
    private long phoneNumber;
    private String age = "";
    private String postalCode = "";
    /**
     * Latitude and longitude are doubles that default to 0.0, so a model never given a fix reports
     * (0,0).
     */
    private double latitude;
    private double longitude;
    private String osVersion = "";
    private String buildVersion = "";
    private String modelName = "";
    private String deviceID = "";
    /**
     * The name is kept as it stands; the value is stored as given, with no check on its format.
     */
    private String unicode = "";

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserNames() {
        return userNames;
    }

    public void setUserNames(String userNames) {
        this.userNames = userNames;
    }

    public String getUserLastNames() {
        return userLastNames;
    }

    public void setUserLastNames(String userLastNames) {
        this.userLastNames = userLastNames;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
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

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }
}
