// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

/**
 * Entry point of the places API. There is no place database behind the stand-in: every
 * lookup yields an empty PlaceBuffer with an unsuccessful Status, delivered on the main thread.
 */
public class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new PendingResult<PlaceBuffer>() {
                @Override
                public void setResultCallback(final ResultCallback<? super PlaceBuffer> callback) {
                    if (callback == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new PlaceBuffer(new Status(13, "Place lookup is not available"),
                                    Collections.<Place>emptyList(), null));
                        }
                    });
                }
            };
        }
    };

    private Places() {
    }
}
