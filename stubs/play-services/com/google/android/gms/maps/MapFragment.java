// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.maps;

/** Present only because the app names the type; it does nothing. */
public class MapFragment {
}
