/*
 * getToken never returns null here, unlike Firebase's.
 */
package com.google.firebase.iid;

import com.google.firebase.installations.FirebaseInstallations;

/**
 * Stand-in for Firebase Instance ID (retired; its tokens came from Google's servers): the token is
 * this device's installation id, the same on each call.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return FirebaseInstallations.getInstance().getId().getResult();
    }
}
