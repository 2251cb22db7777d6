package de.blinkt.publifon_datos.core;

import android.content.Context;
import android.text.TextUtils;

import de.blinkt.publifon_datos.R;
import de.blinkt.publifon_datos.VpnProfile;

/**
 * Stand-in for the VPN core's launcher of the OpenVPN process. No tunnel is built here: a start
 * with a sound profile and credentials sets the status to connected, a stop to not connected.
 */
public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context) {
        int check = profile.checkProfile(context);
        if (check != R.string.no_error_found) {
            VpnStatus.logError(check);
            return;
        }
        String authPW = TextUtils.isEmpty(profile.mPassword)
                ? OpenVPNStatusService.getCachedPassword(profile.getUUIDString(), 3) : null;
        if (profile.needUserPWInput(null, authPW) != 0) {
            VpnStatus.updateStateString("USER_VPN_PASSWORD", "", R.string.state_user_vpn_password,
                    ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            return;
        }
        VpnStatus.updateStateString("CONNECTED", profile.getUUIDString(), R.string.state_connected,
                ConnectionStatus.LEVEL_CONNECTED);
    }

    public static void stopOpenVpn() {
        VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess,
                ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
