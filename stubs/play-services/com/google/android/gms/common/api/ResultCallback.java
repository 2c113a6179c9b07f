// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.common.api;

/** Receives the result of a PendingResult. */
public interface ResultCallback<R> {
    void onResult(R result);
}
