package de.blinkt.publifon_datos.api;

import android.content.Context;

/**
 * Stand-in for the VPN core's list of outside apps allowed to control the VPN. No approval
 * dialog here: only this app itself may.
 */
public class ExternalAppDatabase {
    public ExternalAppDatabase(Context context) {
    }

    public boolean checkRemoteActionPermission(Context context, String callingPackage) {
        return callingPackage != null && callingPackage.equals(context.getPackageName());
    }
}
