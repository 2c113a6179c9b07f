/*
 * Gives each Robolectric test a restarted Backend, a random customer mobile and a map area of its
 * own, and cleans up after it. setUpFixture also routes uncaught exceptions from any thread into
 * crashes. logIn, book and accept drive the backend through UserFunctions, while openApp, open and
 * pick drive the screens. Most screen helpers idle the main looper, and settle, run and await also
 * sleep in real time so answers from other threads can arrive. tearDown destroys the opened
 * controllers, ends the recorded hires and then fails the test if anything was collected.
 */
package com.garsabex.ecomlanka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Shared setup: the backend stand-in, a customer of the test's own, drivers played through UserFunctions
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    // three-wheeler drivers of stubs/backend/drivers.csv
    static final String[][] TUK = {{"0711000001", "D301"}, {"0711000002", "D302"}, {"0711000003", "D303"}};
    /**
     * Static, so it keeps counting across the tests of one JVM.
     */
    static int area;
    // what the app's other threads threw: on a phone, each would have crashed the app
    static final List<Throwable> crashes = new Vector<Throwable>();

    final UserFunctions uf = new UserFunctions();
    /**
     * Hire ids from accept; tearDown ends each one.
     */
    final List<String> hires = new ArrayList<String>();
    final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    Application app;
    String mobile;
    double lat, lng; // the test's own area, far from the others'

    @Before
    public void setUpFixture() {
        Backend.start();
        crashes.clear();
        // A JVM-wide default handler, so an exception on any thread without its own handler is
        // recorded for tearDown to report.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        app = RuntimeEnvironment.getApplication();
        area++;
        // Integer division lays the areas on a 30-row grid of 0.1-degree cells: area 31 gives lat
        // 6.1, lng 80.1, and area 29 gives lat 8.9, lng 80.0.
        lat = 6.0 + (area % 30) * 0.1;
        lng = 80.0 + (area / 30) * 0.1;
        // 077 then seven zero-padded random digits, so nextInt returning 42 gives 0770000042.
        mobile = String.format(Locale.US, "077%07d", new Random().nextInt(10000000));
    }

    @After
    public void tearDownFixture() {
        // Pause, stop and destroy run in lifecycle order, so each screen's shutdown callbacks run
        // before the hires below are ended.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        for (String hire : hires) {
            uf.endHire(hire, "0", TUK[0][0]);
        }
        // Checked last, so exceptions thrown while the screens were destroyed count too.
        assertTrue("crashed: " + crashes, crashes.isEmpty());
    }

    // the code in the last SMS the backend texted to that mobile
    static String lastCode(String to) {
        String code = null;
        // Loops over a copy, so messages the backend adds meanwhile don't disturb the iteration.
        for (String sms : new ArrayList<String>(Backend.outbox)) {
            if (sms.startsWith("SMS to " + to + " ")) {
                // The code is the last word of the SMS. Later matches overwrite earlier ones, so
                // the newest SMS wins, and null means none was sent.
                code = sms.substring(sms.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    // a registered, activated customer, as registration and HttpService leave it
    void logIn() {
        DatabaseHandler db = new DatabaseHandler(app);
        db.updateUser("Nimal Perera", "nimal@example.com", mobile, "0");
        uf.loginCode(mobile, "test");
        // Needs the SMS that loginCode just sent, so these two calls must run in this order.
        uf.activateUserV2(mobile, lastCode(mobile), null, app);
        db.updateUser("Nimal Perera", "nimal@example.com", mobile, "1");
    }

    String book(int minutesAhead, String pickup) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesAhead);
        // %tF gives yyyy-MM-dd and %tR gives a 24-hour HH:mm. A negative minutesAhead yields a
        // pickup in the past, as the history test uses.
        String pdate = String.format(Locale.US, "%tF", c);
        String ptime = String.format(Locale.US, "%tR", c);
        // The pickup is the test's own area and the drop is always Kandy; the reply's booking_id
        // is the new booking.
        return uf.registerHire("", mobile, "Nimal", "Nimal", "3", "" + lat, "" + lng, "Kandy", pdate, ptime, pickup)
                .getString("booking_id");
    }

    String accept(String bookingId, String[] driver) throws Exception {
        String hire = uf.acceptHire(bookingId, "", driver[0]).getString("hire_id");
        hires.add(hire);
        return hire;
    }

    // MainActivity on a phone at the test's area, with location on and permitted
    MainActivity openApp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return open(MainActivity.class, null);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    // the picker's answer, as Google's place picker hands it back
    static void pick(Activity activity, View field, String name, String address, double lat, double lng) {
        field.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address).putExtra(PlaceAutocomplete.EXTRA_LAT, lat).putExtra(PlaceAutocomplete.EXTRA_LNG, lng));
        idle();
    }

    static Fragment shown(FragmentActivity activity) {
        // Idles first, so a pending fragment transaction has committed before the container is
        // read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static GoogleMap map(Fragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // onMapReady is delivered through the main looper, so map[0] is read only after idling; it
        // stays null if the map never became ready.
        idle();
        return map[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // lets the answers in flight land, till what is shown stays the same for a while
    static void settle(Supplier<Object> shown) throws InterruptedException {
        // Stops once two reads 300 ms apart, with the looper idled between them, are equal. Since
        // seen starts null, a supplier that returns null at once ends the loop without waiting.
        for (Object seen = null; !Objects.equals(seen, shown.get()); idle()) {
            seen = shown.get();
            Thread.sleep(300);
        }
    }

    // runs the main looper for that long, as the timers tick
    static void run(long millis) throws InterruptedException {
        // Goes by wall-clock time and idles about every 20 ms, so run(1500) idles roughly 75
        // times.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
    }

    // lets the network and the timers answer, as the main looper runs
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle, check and a 20 ms sleep, which is about 10 seconds plus the
        // idle time.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the final sleep, so a condition that turned true during it still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
