// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The place picker. Its screen is not part of the stand-in: this class fixes the request Intent
 * and the extras of the picker's result Intent (EXTRA_*), which a run or a test fills in.
 */
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** Result Intent extras: name and address (String), lat and lng (double), status (error message). */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";
    public static final String EXTRA_STATUS = "status";

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String EXTRA_MODE = "mode";
    /** double[]{southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude} */
    private static final String EXTRA_BOUNDS = "bounds";

    public static class IntentBuilder {
        private final int mode;
        private LatLngBounds bounds;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mode);
            if (bounds != null) {
                intent.putExtra(EXTRA_BOUNDS, new double[] {bounds.southwest.latitude, bounds.southwest.longitude,
                        bounds.northeast.latitude, bounds.northeast.longitude});
            }
            return intent;
        }
    }

    /** The place described by a result Intent's extras (attributions are null). */
    public static Place getPlace(Context context, Intent intent) {
        final Intent data = intent == null ? new Intent() : intent;
        final String name = data.getStringExtra(EXTRA_NAME);
        final String address = data.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public CharSequence getAttributions() {
                return null;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /** An unsuccessful Status carrying the result Intent's EXTRA_STATUS message. */
    public static Status getStatus(Context context, Intent intent) {
        // Always code 13, whatever the Intent holds; Play Services reads the Status the picker
        // stored in the result Intent.
        return new Status(13, intent == null ? null : intent.getStringExtra(EXTRA_STATUS));
    }

    private PlaceAutocomplete() {
    }
}
