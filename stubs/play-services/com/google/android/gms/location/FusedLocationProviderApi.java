// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Access to the device's location. */
public interface FusedLocationProviderApi {
    /** The device's last known location, or null. */
    Location getLastLocation(GoogleApiClient client);
}
