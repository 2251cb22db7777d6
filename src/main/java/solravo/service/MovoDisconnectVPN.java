/*
 * Wraps one call to the VPN core's stop routine in a constructor; the Context argument is ignored
 * and the instance keeps no state.
 */
package solravo.service;

import android.content.Context;

import de.blinkt.publifon_datos.core.VPNLaunchHelper;

/**
 * Turns the running VPN off through the VPN core as soon as it is built; TimerNotificationReceiver
 * uses it when the ten minutes are over.
 */
public class MovoDisconnectVPN {

    public MovoDisconnectVPN(Context context) {
        VPNLaunchHelper.stopOpenVpn();
    }
}
