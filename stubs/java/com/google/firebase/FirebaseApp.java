/*
 * Keeps one application context and no name or options; Firebase's FirebaseApp also supports named
 * apps with their own options, which this stub lacks.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (Google's SDK, which talks to Google's servers): it only
 * keeps the application context that the other Firebase stand-ins store their data with.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    /**
     * The running application is taken, as Firebase's start-up provider does, so an explicit
     * initializeApp is not needed.
     */
    public static synchronized FirebaseApp getInstance() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return initializeApp(application);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no running application: keep the one given to initializeApp
        }
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
