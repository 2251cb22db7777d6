package de.blinkt.publifon_datos.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Stand-in for the VPN core's settings: the app's default preferences. */
public class Preferences {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
