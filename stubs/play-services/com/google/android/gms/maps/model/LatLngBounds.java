// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.maps.model;

/** A rectangle given by its southwest and northeast corners. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No corner check; Play Services throws if south exceeds north.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
