// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.maps.model;

/** Where the map's camera looks, and how close. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * A null target is accepted here; Play Services throws.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
