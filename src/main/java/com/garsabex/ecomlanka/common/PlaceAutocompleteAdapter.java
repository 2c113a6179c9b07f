package com.garsabex.ecomlanka.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Suggests places for the text typed, from Android's Geocoder within the bounds
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> {

    private final Geocoder mGeocoder;
    private final LatLngBounds mBounds;

    public PlaceAutocompleteAdapter(Context context, LatLngBounds bounds) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        mGeocoder = new Geocoder(context, Locale.ENGLISH);
        mBounds = bounds;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<PlaceAutocomplete> places = new ArrayList<PlaceAutocomplete>();
                if (constraint != null) {
                    try {
                        for (Address address : mGeocoder.getFromLocationName(constraint.toString(), 5,
                                mBounds.southwest.latitude, mBounds.southwest.longitude,
                                mBounds.northeast.latitude, mBounds.northeast.longitude)) {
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
                clear();
                addAll((List<PlaceAutocomplete>) results.values);
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((PlaceAutocomplete) resultValue).description;
            }
        };
    }

    public static class PlaceAutocomplete {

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
