/*
 * Robolectric tests that drive MainActivity through the saved places list, the screen for booking
 * from one saved place, and the profile screen, checking views, started intents and what the
 * backend then reports. Each saved-place test logs in and first books a ride picked up at "Galle
 * Road", because the backend's booking handler records a new, non-empty pickup address as a saved
 * place for that mobile. firstPlace then opens the app, stores it in the activity field, and
 * builds the first row of the places list, which the tests then click or long-click.
 */
package com.garsabex.ecomlanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.JSONParser;
import com.google.android.gms.maps.MapProbe;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// Jobs 18-20: saved places, booking from a saved place, the profile
public class PlaceTest extends Fixture {

    MainActivity activity;

    // the saved places screen, and its first place's row
    View firstPlace() {
        // Each call replaces the activity field, so tests must call this before reading
        // shown(activity).
        activity = openApp();
        shadowOf(activity).clickMenuItem(R.id.nav_places);
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list);
        // Row 0 is built straight from the adapter, with no recycled view, so no layout pass is
        // needed; this fails on an empty list, which is why a booking must come first.
        return list.getAdapter().getView(0, null, list);
    }

    String savedPlaces() {
        // Backend.myAddress lists only places that are not hidden, so a removed place drops out of
        // this string.
        return new JSONParser().getJSONFromUrlAll("http://www.rides.example/api/android/myaddress.php?mobile=" + mobile).toString();
    }

    @Test
    public void aSavedPlaceOpensHomeWithItAsThePickup() throws Exception {
        logIn();
        book(120, "Galle Road");
        View place = firstPlace();
        assertEquals("Galle Road", text(place, R.id.address));
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list);
        // A plain click goes back to HomeFragment with the address as the pickup, while a long
        // click opens PlaceFragment.
        list.performItemClick(place, 0, 0);
        Fragment home = shown(activity);
        assertTrue(home instanceof HomeFragment);
        assertEquals("Galle Road", text(home.getView(), R.id.pickupText));
    }

    @Test
    public void aSavedPlaceBooksFromItselfAndCanBeRemoved() throws Exception {
        logIn();
        book(120, "Galle Road");
        // The offset lat + 0.002 is about 0.22 km north of the pickup (0.002 degrees at roughly
        // 111 km per degree), well inside the 3 km radius that checkNew counts.
        uf.driverLocation(TUK[2][0], TUK[2][1], lat + 0.002, lng);
        View place = firstPlace();
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, place, 0, 0);
        PlaceFragment saved = (PlaceFragment) shown(activity);
        View view = saved.getView();
        assertEquals("Galle Road", text(view, R.id.pickupText));
        // Exactly one marker is expected, and it belongs to the driver placed above.
        assertEquals(1, MapProbe.markers(map(saved)));
        AutoCompleteTextView destination = (AutoCompleteTextView) view.findViewById(R.id.destinationText);
        assertEquals("Anuradhapura", destination.getAdapter().getItem(0));
        destination.setText("Kandy");

        // Booking for later must hand the row's locId on as "plocid", so the time screen books the
        // same saved place.
        view.findViewById(R.id.bookLatter).performClick();
        Intent later = shadowOf(app).getNextStartedActivity();
        assertEquals(placeBookTimeActivity.class.getName(), later.getComponent().getClassName());
        assertEquals(text(place, R.id.locId), later.getStringExtra("plocid"));

        view.findViewById(R.id.bookd).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the removal request finish before the listing is fetched; backend hideAddress only
        // marks the place hidden.
        idle();
        assertFalse(savedPlaces().contains("Galle Road"));

        // The fragment still holds the removed place's data, so it can still book from it.
        view.findViewById(R.id.book).performClick();
        assertTrue(visible(view, R.id.dispatching_panel));
        String hire = accept(view.findViewById(R.id.bookCancel).getTag().toString(), TUK[2]);
        saved.starttime -= 19_000; // to the next check, 20 seconds on
        await(() -> shown(activity) instanceof TaxiActivity);
        // The hire id returned by accept must reach TaxiActivity as its int argument "bID".
        assertEquals(Integer.parseInt(hire), shown(activity).getArguments().getInt("bID"));
    }

    @Test
    public void leavingASavedPlaceWhileADriverIsSoughtStopsTheSearch() throws Exception {
        logIn();
        book(120, "Galle Road");
        View place = firstPlace();
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, place, 0, 0);
        final View view = shown(activity).getView();
        ((AutoCompleteTextView) view.findViewById(R.id.destinationText)).setText("Kandy");
        view.findViewById(R.id.book).performClick();
        // A non-empty count means the first search check has run before the user leaves.
        await(() -> text(view, R.id.sent_to_count).length() > 0); // its first check
        shadowOf(activity).clickMenuItem(R.id.nav_home);
        run(1500); // the search's next ticks, had it gone on without its screen
        // Leaving must stop the search's later ticks; a tick that touched the detached view would
        // show up in crashes.
        assertTrue(crashes.isEmpty());
    }

    void save(View profile, String name, String phone) {
        ((EditText) profile.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) profile.findViewById(R.id.mobileEditText)).setText(phone);
        // idle lets the save request and its callbacks finish before the caller asserts.
        profile.findViewById(R.id.Save).performClick();
        idle();
    }

    @Test
    public void theProfileUpdatesTheDetailsOrActivatesANewMobile() {
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = openApp();
        shadowOf(activity).clickMenuItem(R.id.nav_profile);
        View profile = shown(activity).getView();
        assertEquals(mobile, text(profile, R.id.mobileEditText));

        save(profile, "Nimal Silva", "0791234567");
        // Only the message text is compared, trimmed, so any surrounding whitespace in the view
        // does not matter.
        assertEquals("Enter Valied Mobile Number.", text(profile, R.id.error_text).trim());

        save(profile, "Nimal Silva", mobile);
        // Saving the current mobile updates the local user row and restarts MainActivity without a
        // new activation.
        assertEquals("Nimal Silva", new DatabaseHandler(app).getUserDetailsV2().get("name"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Changes only the tenth character, so the result always differs from mobile: "0771234567"
        // becomes "0771234569", and a number ending in 9 gets 8 instead.
        String other = mobile.substring(0, 9) + (mobile.charAt(9) == '9' ? '8' : '9');
        save(profile, "Nimal Silva", other);
        // A new mobile sends a code to that number, keeps it as the pending mobile, logs the user
        // out and opens ActivationActivity.
        assertNotNull(lastCode(other));
        assertEquals(other, uf.getTempMobile(app));
        assertFalse(uf.isUserLoggedIn(app));
        assertEquals(ActivationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
