/*
 * Tells whether any location provider is on and, when none is, shows a dialog whose Settings
 * button opens the system location settings. Both answers come from the LocationManager fetched
 * once at construction.
 */
package com.garsabex.ecomlanka.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

public class LocationManager_check {

    LocationManager locationManager;

    public LocationManager_check(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationServiceAvailable() {
        // Either GPS or network location is enough; only both off gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void createLocationServiceError(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Location services are off. Turn them on to find taxis near you.");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nothing reports back after settings, so a caller wanting the new state calls
                // isLocationServiceAvailable again.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // A null listener simply dismisses the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }
}
