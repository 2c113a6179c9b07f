/*
 * Checks the customer's side of a hire against Backend: booking for a later date, a hire in
 * progress with its driver, its end with a summary and rating, the history lists and the booking
 * details screen. Each test logs in a fresh customer, usually books and accepts through
 * UserFunctions before opening a screen, then reads what the screen shows or what the backend
 * reports.
 */
package com.garsabex.ecomlanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.garsabex.ecomlanka.library.JSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Jobs 13-17: booking for later, the hire in progress, its end and rating, history and booking details
public class HireTest extends Fixture {

    static final String NO_DROP = "Please Enter Drop Location and Try Again! ";

    @Test
    public void bookLaterBooksThePickedTimeAsAnUpcomingBooking() throws Exception {
        logIn();
        MainActivity activity = openApp();
        View home = shown(activity).getView();
        click(home, R.id.bookLatter);
        // Without a drop, Book later only shows a toast and starts nothing.
        assertEquals(NO_DROP, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        pick(activity, home.findViewById(R.id.destinationText), "Fort", "Colombo", lat + 0.02, lng);
        click(home, R.id.bookLatter);
        // The intent that Book later started is reused to build bookTimeActivity, so the activity
        // gets the same extras.
        bookTimeActivity later = open(bookTimeActivity.class, shadowOf(app).getNextStartedActivity());
        ((DatePicker) later.findViewById(R.id.datePicker)).updateDate(2031, 0, 15);
        ((TimePicker) later.findViewById(R.id.timePicker)).setCurrentHour(9);
        ((TimePicker) later.findViewById(R.id.timePicker)).setCurrentMinute(5);
        // The pickers above were set with month 0, which DatePicker counts as January, so the
        // booking should read 2031-01-15 09:05.
        click(later.getWindow().getDecorView(), R.id.book);
        assertTrue(later.isFinishing());

        // Reads the backend directly for the first upcoming booking of this mobile; the drop is
        // the picked name and address joined with a comma.
        JSONObject upcoming = new JSONParser().getJSONFromUrlAll("http://www.rides.example/api/androidnew/my_upcoming_bookings.php?mobile=" + mobile)
                .getJSONArray("hires").getJSONObject(0);
        assertEquals("2031-01-15 09:05", upcoming.getString("hire_date"));
        assertEquals("Fort, Colombo", upcoming.getString("drop_off"));
    }

    @Test
    public void theHireShowsItsDriverUntilTheDriverEndsIt() throws Exception {
        logIn();
        // Booked 20 minutes ahead and accepted before the app opens, so MainActivity must start on
        // the hire screen rather than home.
        String hire = accept(book(20, "Galle Road"), TUK[0]);
        MainActivity activity = openApp();
        View taxi = ((TaxiActivity) shown(activity)).getView();
        assertEquals("D301 - Sunil Perera", text(taxi, R.id.driver_name));
        assertEquals("WP QA-1234 Red Color", text(taxi, R.id.taxi_name));
        click(taxi, R.id.btn_call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Drops the earlier starts, so the next started activity read is the call.
        shadowOf(app).clearNextStartedActivities();
        click(taxi, R.id.btn_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + TUK[0][0], call.getDataString());

        uf.endHire(hire, "450", TUK[0][0]);
        // The driver ends the hire from outside the app, so the screen has to move on by itself,
        // and the test polls for it.
        await(() -> shown(activity) instanceof EndFragment);
        assertEquals(Integer.parseInt(hire), shown(activity).getArguments().getInt("bID"));
    }

    @Test
    public void theCustomerCancelsTheHireAndIsBackHome() throws Exception {
        logIn();
        String hire = accept(book(20, "Galle Road"), TUK[1]);
        MainActivity activity = openApp();
        click(shown(activity).getView(), R.id.btn_cancel);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Cancelled", uf.detailsOfNewHire(hire, mobile).getString("hire_status"));
    }

    @Test
    public void theTripSummaryShowsAndTheRatingIsSent() throws Exception {
        logIn();
        String hire = accept(book(20, "Galle Road"), TUK[2]);
        // Ended with a fare of 450 before the app opens, so the summary has data to show.
        uf.endHire(hire, "450", TUK[2][0]);
        MainActivity activity = openApp();
        Fragment end = new EndFragment();
        Bundle args = new Bundle();
        args.putInt("bID", Integer.parseInt(hire));
        // EndFragment is built here by hand, with the hire id given both as bID and as bTime.
        args.putInt("bTime", Integer.parseInt(hire));
        end.setArguments(args);
        // commit is asynchronous; shown idles first, so the fragment's view exists before it is
        // read.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, end).commit();
        View view = shown(activity).getView();
        assertEquals("D303 - Nimal Fernando", text(view, R.id.driver_name));
        assertEquals("CP QC-2468 Yellow Color", text(view, R.id.taxi_name));
        assertEquals("Galle Road", text(view, R.id.end_pick_up));
        assertEquals("Kandy", text(view, R.id.end_drop_off));
        assertEquals("4 Loyalty points Earned", text(view, R.id.taxi_color));
        assertEquals("Total Available Points 4", text(view, R.id.tpoints));

        ((RatingBar) view.findViewById(R.id.rating_bar)).setRating(4);
        click(view, R.id.btn_submit);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    View row(Fragment screen, int position) {
        // Builds the row at position straight from the adapter with no view to recycle, so rows
        // that are not laid out on screen can still be read.
        ListView list = (ListView) screen.getView().findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void historyListsPastHiresAndUpcomingBookings() throws Exception {
        logIn();
        MainActivity activity = openApp();
        shadowOf(activity).clickMenuItem(R.id.nav_hires);
        final Fragment history = shown(activity);
        // Polls until the list has an adapter; with no hires, its single row reads No Data.
        await(() -> ((ListView) history.getView().findViewById(R.id.list)).getAdapter() != null);
        assertEquals("No Data", text(row(history, 0), R.id.address));

        // Booked an hour in the past, then accepted and ended, this one belongs with the completed
        // hires; the booking two hours ahead stays upcoming.
        String done = accept(book(-60, "Galle Road"), TUK[0]);
        uf.endHire(done, "300", TUK[0][0]);
        String later = book(120, "Temple Road");
        activity = openApp();
        shadowOf(activity).clickMenuItem(R.id.nav_hires);
        final Fragment hires = shown(activity);
        await(() -> ((ListView) hires.getView().findViewById(R.id.list)).getAdapter() != null);
        // Further answers may still replace the adapter, so the test waits until the same adapter
        // stays in place for 300 ms.
        settle(() -> ((ListView) hires.getView().findViewById(R.id.list)).getAdapter());
        assertEquals(done, text(row(hires, 0), R.id.hireId));
        assertEquals("Completed", text(row(hires, 0), R.id.hireStatus));

        click(hires.getView(), R.id.listUpcoming);
        // Switching to upcoming reloads the list; the reload counts as done when the list holds
        // exactly the later booking.
        await(() -> ((ListView) hires.getView().findViewById(R.id.list)).getAdapter().getCount() == 1
                && text(row(hires, 0), R.id.hireId).equals(later));
        ListView list = (ListView) hires.getView().findViewById(R.id.list);
        list.performItemClick(row(hires, 0), 0, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(later, details.getStringExtra("bID"));
    }

    BookingActivity details(String bookingId) {
        return open(BookingActivity.class, new Intent(app, BookingActivity.class).putExtra("bID", bookingId));
    }

    @Test
    public void bookingDetailsShowTheBookingAndCancelIt() throws Exception {
        logIn();
        String booking = book(120, "Galle Road");
        BookingActivity activity = details(booking);
        // The details arrive from the backend, so the pickup text is polled for before the other
        // fields are read.
        await(() -> text(activity, R.id.pick_up).equals("Galle Road"));
        assertEquals("Kandy", text(activity, R.id.drop_off));
        assertEquals("Three Wheeler", text(activity, R.id.tv_motor_model));
        assertEquals(R.drawable.app_tuk, shadowOf(((ImageView) activity.findViewById(R.id.tv_motor_model_icon)).getDrawable()).getCreatedFromResId());

        click(activity.getWindow().getDecorView(), R.id.btn_cancel);
        assertTrue(activity.isFinishing());
        // A second cancel of the same booking must answer success 0.
        assertEquals(0, uf.cancelBooking(booking).getInt("success"));
    }

    @Test
    public void anUnknownOrAnotherCustomersBookingIsNotShown() throws Exception {
        String me = mobile;
        // This booking belongs to a fixed mobile. book reads the mobile field, so the field is
        // swapped out and restored before logIn registers the test's own.
        mobile = "0770000000";
        String others = book(120, "Galle Road");
        mobile = me;
        logIn();
        for (String booking : new String[]{others, "99999"}) {
            // Reset each round, or the first round's toast would satisfy the second round's wait.
            ShadowToast.reset();
            BookingActivity activity = details(booking);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("No such booking", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(activity, R.id.pick_up));
        }
    }
}
