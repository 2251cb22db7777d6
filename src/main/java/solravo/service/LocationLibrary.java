/*
 * Construct with a context and log tag, call getLocation() to refresh, then read getUbicacion().
 * getLocation returns this so the calls chain. Only cached fixes are read; no new fix is
 * requested.
 */
package solravo.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

/**
 * Last known device position from LocationManager: getLocation() reads the newest fix of any
 * provider and getUbicacion() gives it, or (0,0) when there is none.
 */
public class LocationLibrary {

    private Context context;
    private String tag;
    /**
     * Stays (0,0) until getLocation finds a fix.
     */
    private LatLng ubicacion = new LatLng(0, 0);

    public LocationLibrary(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public LocationLibrary getLocation() {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by time across every provider. With a GPS fix at t=100 and
                // a network fix at t=250, the network fix wins.
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            } catch (SecurityException e) {
                // A denied provider is skipped and the remaining providers are still tried.
                Log.d(tag, "No location permission");
            }
        }
        ubicacion = newest == null ? new LatLng(0, 0) : new LatLng(newest.getLatitude(), newest.getLongitude());
        return this;
    }

    public LatLng getUbicacion() {
        return ubicacion;
    }
}
