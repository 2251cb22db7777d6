/*
 * No expiry timestamps here.
 */
package com.google.firebase.installations;

/** Stand-in for Firebase Installations' token result: the token of this installation. */
public class InstallationTokenResult {
    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
