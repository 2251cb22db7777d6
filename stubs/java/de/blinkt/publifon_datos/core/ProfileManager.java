package de.blinkt.publifon_datos.core;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import de.blinkt.publifon_datos.VpnProfile;

/** Stand-in for the VPN core's profile store: keeps the profiles by UUID for this process. */
public class ProfileManager {
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /** null when uuid is null or no profile has it. */
    public static VpnProfile get(Context context, String uuid) {
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            return uuid == null ? null : manager.profiles.get(uuid);
        }
    }

    /** Adds the profile, or replaces the one with the same UUID. */
    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.mName != null && profile.mName.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Only stamps mLastUsed; the VPN core's updateLRU also saves the profile.
     */
    public static void updateLRU(Context context, VpnProfile profile) {
        profile.mLastUsed = System.currentTimeMillis();
    }
}
