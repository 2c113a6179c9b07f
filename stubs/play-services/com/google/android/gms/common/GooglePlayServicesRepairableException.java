// Stand-in for Google Play Services (EcomLanka): a plain local replacement, written from the app's callers.
package com.google.android.gms.common;

/** Checked exception declared by PlaceAutocomplete.IntentBuilder.build; the stand-in never throws it. */
public class GooglePlayServicesRepairableException extends Exception {
}
