package de.blinkt.publifon_datos;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.publifon_datos.core.ProfileManager;
import de.blinkt.publifon_datos.core.VPNLaunchHelper;

/**
 * Stand-in for the VPN core's launch screen: starts the profile named by the shortcut extra and
 * closes, without a screen of its own.
 */
public class LaunchVPN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = ProfileManager.get(this,
                getIntent().getStringExtra("de.blinkt.publifon_datos.fragments.shortcutProfileUUID"));
        if (profile != null) {
            VPNLaunchHelper.startOpenVpn(profile, getBaseContext());
        }
        finish();
    }
}
