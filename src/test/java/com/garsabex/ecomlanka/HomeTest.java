/*
 * Drives the home screen of MainActivity against Backend: the menu, nearby taxis on the map,
 * picked places, the fare estimate, and confirming, cancelling and retrying a booking, plus the
 * bus hot line. openHome keeps the activity, its HomeFragment and that fragment's view in fields.
 * estimate, confirm and the one-argument click all use those fields, so openHome must run first.
 * estimate picks a drop north of the test's area and books to get a fare; confirm then sends the
 * booking and returns its id.
 */
package com.garsabex.ecomlanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapProbe;

import java.time.Duration;
import java.util.Collections;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

// Jobs 6-12 and 21: the main screen, from the nearby taxis to a booked hire
public class HomeTest extends Fixture {

    MainActivity activity;
    HomeFragment home;
    View view;

    void openHome() {
        activity = openApp();
        home = (HomeFragment) shown(activity);
        view = home.getView();
    }

    void click(int id) {
        click(view, id);
    }

    // a drop 5.0 km north of the pickup (the map's centre), then Book for the estimate
    void estimate() throws Exception {
        estimate(0.045);
    }

    /**
     * north is in degrees of latitude added to the test's own area; the estimate counts as shown
     * once row20 is visible.
     */
    void estimate(double north) throws Exception {
        pick(activity, view.findViewById(R.id.destinationText), "Fort", "Colombo", lat + north, lng);
        click(R.id.book);
        await(() -> visible(view, R.id.row20));
    }

    String confirm() throws Exception {
        // Only the Robolectric clock is moved on, not the wall clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the double-click guard
        click(R.id.bookConfirm);
        await(() -> visible(view, R.id.dispatching_panel));
        // The cancel button's tag holds the new booking id, and confirm returns it.
        return view.findViewById(R.id.bookCancel).getTag().toString();
    }

    @Test
    public void theMenuOpensEachScreenInTheContainer() throws Exception {
        logIn();
        openHome();
        // Items and screens pair up by index.
        int[] items = {R.id.nav_hires, R.id.nav_places, R.id.nav_profile, R.id.nav_home};
        Class<?>[] screens = {HistoryFragment.class, MyPlaceFragment.class, PhotosFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i], shown(activity).getClass());
            // Null for screens without a list.
            final ListView list = activity.findViewById(R.id.list);
            if (list != null) {
                await(() -> list.getAdapter() != null); // its list has loaded before the next screen is opened
            }
        }
    }

    @Test
    public void nearbyTaxisOfTheChosenKindShowOnTheMap() throws Exception {
        logIn();
        // Two three-wheeler drivers, placed a little north and a little east of the test's area.
        uf.driverLocation(TUK[0][0], TUK[0][1], lat + 0.002, lng);
        uf.driverLocation(TUK[1][0], TUK[1][1], lat, lng + 0.004);
        openHome();
        final GoogleMap map = map(home);

        await(() -> MapProbe.markers(map) >= 2);
        settle(() -> MapProbe.markers(map)); // every answer to the first camera moves

        click(R.id.btn_tuk);
        // The tuk filter keeps both markers, and its button text turns into a time.
        await(() -> MapProbe.markers(map) == 2 && text(view, R.id.btn_tuk).equals("1 min"));
        assertTrue(visible(view, R.id.book));

        click(R.id.btn_car);
        // No car driver is near, so the map clears and Book hides.
        await(() -> visible(view, R.id.noTaxi));
        assertFalse(visible(view, R.id.book));
        assertEquals(0, MapProbe.markers(map));
    }

    @Test
    public void pickedPlacesFillThePickupAndTheDrop() {
        logIn();
        openHome();
        pick(activity, view.findViewById(R.id.pickupText), "Temple of the Tooth", "Kandy", lat + 0.01, lng + 0.02);
        assertEquals("Temple of the Tooth, Kandy", text(view, R.id.pickupText));
        // Picking the pickup moves the map's camera onto it; the 1e-9 tolerance only absorbs
        // floating-point error.
        assertEquals(lat + 0.01, map(home).getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng + 0.02, map(home).getCameraPosition().target.longitude, 1e-9);

        pick(activity, view.findViewById(R.id.destinationText), "Fort", "Colombo", lat, lng);
        assertEquals("Fort, Colombo", text(view, R.id.destinationText));
    }

    @Test
    public void bookShowsTheFareEstimateForTheDropOnly() throws Exception {
        logIn();
        openHome();
        click(R.id.book);
        assertEquals("Please Enter Drop Location and Try Again! ", ShadowToast.getTextOfLatestToast());
        // The refused click must not open the estimate rows.
        assertFalse(visible(view, R.id.row7));

        estimate();
        assertEquals("Rs. 260.19", text(view, R.id.estimate)); // Rs.60 the first km, Rs.50 each of 4.0 more
        assertEquals("First km", text(view, R.id.rate_text1));
        assertEquals("60", text(view, R.id.rate_amt1));
        assertEquals("100", text(view, R.id.rate_amt5));
        assertTrue(visible(view, R.id.row7));
    }

    @Test
    public void aShortTripCostsTheMinimumFare() throws Exception {
        logIn();
        openHome();
        estimate(0.009); // 1.0 km: Rs.60 for the first km is under the minimum
        assertEquals("Rs. 100.00", text(view, R.id.estimate));
    }

    @Test
    public void aConfirmedBookingWaitsUntilADriverAccepts() throws Exception {
        logIn();
        openHome();
        estimate();
        // Counts only the requests made from this point on.
        int sent = Backend.requests.size();
        String booking = confirm();
        assertFalse(visible(view, R.id.row7));
        assertTrue(Backend.requests.lastIndexOf("https booking_hire") >= sent); // the customer's details go encrypted

        String hire = accept(booking, TUK[0]);
        // Acceptance happens outside the app, so the test polls for the screen switch.
        await(() -> shown(activity) instanceof TaxiActivity);
        // bID arrives as an int equal to the numeric hire id.
        assertEquals(Integer.parseInt(hire), shown(activity).getArguments().getInt("bID"));
    }

    @Test
    public void aPendingBookingIsCancelledAndAnEstimateReset() throws Exception {
        logIn();
        openHome();
        estimate();
        // Reset drops the estimate and brings back the vehicle choice.
        click(R.id.bookReset);
        assertFalse(visible(view, R.id.row7));
        assertFalse(visible(view, R.id.row20));
        assertTrue(visible(view, R.id.layer_vehicle_controls));

        click(R.id.book);
        await(() -> visible(view, R.id.row7));
        confirm();
        assertEquals(11, uf.bookStatus(mobile).getInt("book_status"));
        click(R.id.bookCancel);
        await(() -> !visible(view, R.id.dispatching_panel));
        assertTrue(visible(view, R.id.row3));
        assertEquals(0, uf.bookStatus(mobile).getInt("book_status"));
    }

    @Test
    public void openingHomeResumesAWaitingBookingOrAHire() throws Exception {
        logIn();
        // A booking made before the app opens is found and resumed, with its id on the cancel
        // button's tag.
        String booking = book(20, "Galle Road");
        openHome();
        assertTrue(visible(view, R.id.dispatching_panel));
        assertEquals(booking, view.findViewById(R.id.bookCancel).getTag());

        String hire = accept(booking, TUK[1]);
        // A second launch, after acceptance, opens straight on the hire.
        Fragment shown = shown(openApp());
        assertTrue(shown instanceof TaxiActivity);
        assertEquals(Integer.parseInt(hire), shown.getArguments().getInt("bID"));
    }

    @Test
    public void leavingHomeWhileADriverIsSoughtStopsTheSearch() throws Exception {
        logIn();
        openHome();
        estimate();
        confirm();
        // Replaces home while its search is still ticking; any exception from those ticks would be
        // recorded in crashes.
        shadowOf(activity).clickMenuItem(R.id.nav_profile);
        run(1500); // the search's next ticks, had it gone on without its screen
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void noDriverInTimeOffersARetryThatBooksAgain() throws Exception {
        logIn();
        openHome();
        estimate();
        String first = confirm();
        // Moving starttime back 89 s out of 92 leaves about 3 s of the wait.
        home.starttime -= 89_000; // most of the 92 seconds of waiting are over
        // Polls until the wait runs out, when the confirm button reads Retry and the dispatching
        // panel hides.
        await(() -> text(view, R.id.bookConfirm).equals("Retry") && !visible(view, R.id.dispatching_panel));
        assertTrue(visible(view, R.id.respond_bar));
        assertEquals(0, uf.bookStatus(mobile).getInt("book_status"));

        String second = confirm();
        // A retry makes a new booking, and the backend tracks that new one.
        assertFalse(first.equals(second));
        assertEquals(Integer.parseInt(second), uf.bookStatus(mobile).getInt("book_id"));

        // a retry waits 180 seconds, ticking each second and asking for a driver on every 30th
        int sent = Backend.requests.size();
        // 180 minus 89 leaves about 91 s, so the ask that falls due with 90 s left comes about a
        // second later.
        home.starttime -= 89_000;
        await(() -> Backend.requests.lastIndexOf("https checknewv2") >= sent); // 90 seconds left
        run(1500);
        // Over the next 1.5 s exactly one checknewv2 is sent, so the app does not ask on every
        // tick.
        assertEquals(1, Collections.frequency(Backend.requests.subList(sent, Backend.requests.size()), "https checknewv2"));
        assertTrue(visible(view, R.id.dispatching_panel));
    }

    @Test
    public void theHotLineIsCalledForABus() {
        logIn();
        openHome();
        click(R.id.btn_bus);
        assertTrue(visible(view, R.id.row9));
        assertFalse(visible(view, R.id.row3));
        click(R.id.book_call);
        // The first tap only asks for CALL_PHONE; the second tap, once the permission is granted,
        // places the call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Drops the earlier starts, so the next one read is the call.
        shadowOf(app).clearNextStartedActivities();
        click(R.id.book_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000000000", call.getDataString());
    }
}
