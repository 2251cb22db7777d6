package de.blinkt.publifon_datos.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VPN core's status and log: the current connection level and the log lines, for
 * this process.
 */
public class VpnStatus {
    private static final String TAG = "VpnStatus";
    private static final List<String> log = new ArrayList<>();
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static synchronized void clearLog() {
        log.clear();
    }

    public static synchronized void updateStateString(String state, String msg, int resId,
                                                       ConnectionStatus level) {
        // No listeners are told of the change, unlike the VPN core's VpnStatus.
        VpnStatus.level = level;
        log.add(state + " " + msg);
        Log.i(TAG, state + " " + msg + " " + level);
    }

    public static synchronized void logError(int resId) {
        log.add("error " + resId);
        Log.e(TAG, "error resource " + resId);
    }

    public static synchronized void logException(String context, Exception e) {
        log.add(context + ": " + e);
        Log.e(TAG, context, e);
    }

    /** Whether a tunnel is up. */
    public static synchronized boolean isVPNActive() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }
}
