/*
 * Feeds a text field's dropdown with place suggestions. The Filter looks up the typed text with
 * the Geocoder on the filter's worker thread and turns up to five addresses into PlaceAutocomplete
 * items. Each item uses the first address line as both id and text. publishResults then replaces
 * the adapter's contents with them, and a chosen item converts back to its description for the
 * field.
 */
package com.garsabex.ecomlanka.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Suggests places for the text typed, from Android's Geocoder
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> {

    private final Geocoder mGeocoder;

    public PlaceAutocompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        // English locale, so suggestions read the same whatever the device language is.
        mGeocoder = new Geocoder(context, Locale.ENGLISH);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<PlaceAutocomplete> places = new ArrayList<PlaceAutocomplete>();
                // Null text, as when the field is cleared, gives an empty list and so empties the
                // dropdown.
                if (constraint != null) {
                    try {
                        for (Address address : lookup(constraint.toString())) {
                            String line = address.getAddressLine(0);
                            places.add(new PlaceAutocomplete(line, line));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FilterResults results = new FilterResults();
                results.values = places;
                results.count = places.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; clear and addAll each notify the attached view.
                clear();
                addAll((List<PlaceAutocomplete>) results.values);
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((PlaceAutocomplete) resultValue).description;
            }
        };
    }

    // from Android 13 on, the Geocoder answers through a listener
    private List<Address> lookup(String name) throws Exception {
        // Below Android 13 the blocking overload answers directly, with at most five results.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return mGeocoder.getFromLocationName(name, 5);
        }
        final List<Address> found = new ArrayList<Address>();
        // The latch turns the listener form back into a blocking call, which suits the filter's
        // worker thread.
        final CountDownLatch done = new CountDownLatch(1);
        mGeocoder.getFromLocationName(name, 5, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                // On error the list stays empty.
                done.countDown();
            }
        });
        // If neither callback arrives within 15 seconds, whatever has been added so far, usually
        // nothing, is returned.
        done.await(15, TimeUnit.SECONDS);
        return found;
    }

    public static class PlaceAutocomplete {

        /**
         * Holds the same text as description for every item built here.
         */
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
