// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.common.api;

/** A result that is delivered later to a callback (on the main thread in this stand-in). */
public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
