package de.blinkt.publifon_datos.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the VPN core's status service: keeps the passwords handed to it for a profile
 * (type 2 certificate/PKCS12, type 3 auth) for VPNLaunchHelper.
 */
public class OpenVPNStatusService extends Service {
    private static final Map<String, String> cachedPasswords = new HashMap<>();

    /**
     * Only setCachedPassword is served; the VPN core's status binder also registers status
     * callbacks.
     */
    private final IServiceStatus.Stub binder = new IServiceStatus.Stub() {
        @Override
        public void setCachedPassword(String uuid, int type, String password) {
            synchronized (cachedPasswords) {
                cachedPasswords.put(uuid + ":" + type, password);
            }
        }
    };

    static String getCachedPassword(String uuid, int type) {
        synchronized (cachedPasswords) {
            return cachedPasswords.get(uuid + ":" + type);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
