/*
 * Plain Gson holder whose field names match the reply's JSON keys.
 */
package com.solravo.emergencyContact.Models;

/**
 * One help service of the emergency services reply: its name, an image URL and the phone to call.
 */
public class HelpButton {
    public String service_name;
    public String image_url;
    public String phone_number;
}
