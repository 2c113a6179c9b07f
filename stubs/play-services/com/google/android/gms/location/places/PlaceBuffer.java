// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** Places returned by a lookup, with the lookup's Status. */
public class PlaceBuffer {
    private final Status status;
    private final List<Place> places;
    private final CharSequence attributions;

    PlaceBuffer(Status status, List<Place> places, CharSequence attributions) {
        this.status = status;
        this.places = new ArrayList<Place>(places);
        this.attributions = attributions;
    }

    public Status getStatus() {
        return status;
    }

    /** Throws IndexOutOfBoundsException past the end (the stand-in's buffers are empty). */
    public Place get(int index) {
        return places.get(index);
    }

    public CharSequence getAttributions() {
        return attributions;
    }

    public void release() {
        places.clear();
    }
}
