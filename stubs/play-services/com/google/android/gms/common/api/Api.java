// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.common.api;

/** Opaque token naming an API passed to GoogleApiClient.Builder.addApi. */
public class Api {
}
