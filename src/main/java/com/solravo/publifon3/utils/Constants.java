package com.solravo.publifon3.utils;

import android.Manifest;

/**
 * Constants of the QR and ticket flows.
 */
public class Constants {

    /**
     * Location permissions that redemption needs (the geolocation dialog of Publfon3Utils).
     */
    public static final String[] PERMISSIONS_NEEDED = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
