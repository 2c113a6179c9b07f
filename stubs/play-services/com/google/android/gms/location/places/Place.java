// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place picked by the user. */
public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    CharSequence getAttributions();

    LatLng getLatLng();
}
