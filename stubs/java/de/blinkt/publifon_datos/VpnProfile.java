package de.blinkt.publifon_datos;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the VPN core's profile (an OpenVPN connection's settings): server, CA certificate
 * and the user's credentials, with the checks its callers make before a launch.
 */
public class VpnProfile {
    private final UUID mUuid;
    public String mName;
    public String mServerName;
    public int mServerPort = 1194;
    public String mCaCert;
    public String mUsername;
    public String mPassword;
    public long mLastUsed;

    public VpnProfile(String name, UUID uuid) {
        mName = name;
        mUuid = uuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    /** R.string.no_error_found, or the id of the string that names the fault. */
    public int checkProfile(Context context) {
        // Checks just the server name; the VPN core also checks keys and certificates.
        if (TextUtils.isEmpty(mServerName)) {
            return R.string.no_remote_defined;
        }
        return R.string.no_error_found;
    }

    /** 0 when the credentials are complete, else R.string.password (what the user must give). */
    public int needUserPWInput(String transientCertOrPkcs12PW, String transientAuthPW) {
        // The first argument goes unused, unlike in the VPN core.
        if (TextUtils.isEmpty(mUsername)
                || (TextUtils.isEmpty(mPassword) && transientAuthPW == null)) {
            return R.string.password;
        }
        return 0;
    }
}
