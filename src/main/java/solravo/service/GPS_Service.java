/*
 * Started with startService. onCreate builds one listener and registers it with each of the two
 * providers the device has. Every fix updates the shared preferences and sends a broadcast, and
 * onDestroy unregisters the listener. Binding is not supported.
 */
package solravo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Listens to the GPS and network providers while started. Each fix is kept as the "com.solravo"
 * strings "latitude"/"longitude" and broadcast as "location_update" with the same two extras.
 * stopService ends the updates.
 */
public class GPS_Service extends Service {

    private static final String TAG = "GPS_Service";
    private LocationManager locationManager;
    private LocationListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService cannot attach to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Coordinates are stored as text from String.valueOf, e.g. "19.4326", so readers
                // must parse them back. apply() writes in the background.
                getSharedPreferences("com.solravo", Context.MODE_PRIVATE).edit()
                        .putString("latitude", String.valueOf(location.getLatitude()))
                        .putString("longitude", String.valueOf(location.getLongitude()))
                        .apply();

                Intent intent = new Intent("location_update");
                // The extras are doubles, so receivers read them with getDoubleExtra, unlike the
                // string preferences.
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
                // An implicit broadcast, delivered to any receiver registered for the
                // "location_update" action.
                sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // requestLocationUpdates without a Looper uses the calling thread's. onCreate runs on the
        // main thread, so fixes are handled there.
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Both providers feed the same listener, so the stored values always hold the latest fix
        // from either one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Skipping a provider the device lacks avoids the IllegalArgumentException that
                // requestLocationUpdates throws for it. Updates come at most every 3000 ms, with
                // no minimum distance.
                if (locationManager.getAllProviders().contains(provider))
                    locationManager.requestLocationUpdates(provider, 3000, 0, listener);
            } catch (SecurityException e) {
                // Without permission the service keeps running but receives no fixes.
                Log.d(TAG, "No location permission");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeUpdates detaches the listener from every provider in one call.
        if (locationManager != null)
            locationManager.removeUpdates(listener);
    }
}
