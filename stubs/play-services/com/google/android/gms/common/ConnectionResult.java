// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.common;

/** Why a GoogleApiClient could not connect. */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
