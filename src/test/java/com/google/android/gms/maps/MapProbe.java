package com.google.android.gms.maps;

// Test helper: what a user sees on the in-memory map stand-in
public class MapProbe {
    /**
     * Sits in GoogleMap's package, which lets it read the markers field directly.
     */
    public static int markers(GoogleMap map) {
        return map.markers.size();
    }
}
