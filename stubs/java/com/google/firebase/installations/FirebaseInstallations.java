/*
 * Tasks come back already complete and never fail here, while Firebase's finish after contacting
 * its servers and can fail.
 */
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Installations, whose ids and tokens come from Google's servers: the id is
 * made on this device on first use and kept in the stand-in's own preferences.
 */
public class FirebaseInstallations {
    private static final String PREFS = "firebase_installations_stand_in";
    private static final String KEY_ID = "installationId";
    private final Context context;

    private FirebaseInstallations(Context context) {
        this.context = context;
    }

    public static FirebaseInstallations getInstance() {
        return new FirebaseInstallations(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getId() {
        return Tasks.forResult(installationId());
    }

    /** The id serves as the token; it does not expire here, so forceRefresh changes nothing. */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forResult(new InstallationTokenResult(installationId()));
    }

    private String installationId() {
        synchronized (FirebaseInstallations.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).apply();
            }
            return id;
        }
    }
}
