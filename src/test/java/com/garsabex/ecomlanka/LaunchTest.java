/*
 * Checks the app's first run against Backend: which screen launch leads to, registration and its
 * input checks, activation with a code that is typed in, read from an incoming SMS or resent, and
 * a failed activation request. waitingForCode puts the app in the registered but not yet activated
 * state that most tests start from. verify types a code and runs HttpService by hand, because
 * Robolectric only records started services. nextActivity consumes the next started activity, so
 * each call sees the next one.
 */
package com.garsabex.ecomlanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;
import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;
import com.garsabex.ecomlanka.service.HttpService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// Jobs 1-5: launch, registration, activation by code or SMS, resending the code
public class LaunchTest extends Fixture {

    ActivationActivity activation() {
        // Builds and sets up ActivationActivity with no intent; its setup decides where launch
        // leads.
        return Robolectric.buildActivity(ActivationActivity.class).setup().get();
    }

    void waitingForCode() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Stores the user with flag 0 and the mobile, then requests a code, as registration would.
        db.updateUser("Nimal Perera", "nimal@example.com", mobile, "0");
        db.updateMobile(mobile);
        uf.loginCode(mobile, "test");
    }

    void verify(String code) throws Exception {
        ActivationActivity activity = activation();
        ((EditText) activity.findViewById(R.id.code_field)).setText(code);
        activity.findViewById(R.id.verify_button).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HttpService.class.getName(), service.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, runs the service as the system
        // would after startService.
        Robolectric.buildService(HttpService.class, service).create().startCommand(0, 1);
    }

    String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when nothing was started; each call consumes one start.
        return next == null ? null : next.getComponent().getClassName();
    }

    void register(Activity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) activity.findViewById(R.id.mobileEditText)).setText(phone);
        ((EditText) activity.findViewById(R.id.emailEditText)).setText("nimal@example.com");
        ((EditText) activity.findViewById(R.id.referralEditText)).setText("FRIEND7");
        activity.findViewById(R.id.Save).performClick();
    }

    @Test
    public void launchRoutesByWhatTheUserHasDone() {
        activation();
        assertEquals(RegistrationActivity.class.getName(), nextActivity());

        waitingForCode();
        ActivationActivity activity = activation();
        assertNull(nextActivity());
        assertEquals(mobile, text(activity, R.id.mobile_cell));

        new DatabaseHandler(app).updateUser("Nimal Perera", "nimal@example.com", mobile, "1");
        activation();
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void registrationSendsTheCodeAndKeepsTheDetails() {
        register(Robolectric.buildActivity(RegistrationActivity.class).setup().get(), "Nimal Perera", mobile);

        assertNotNull(lastCode(mobile));
        HashMap<String, String> user = new DatabaseHandler(app).getUserDetailsV2();
        assertEquals(mobile, user.get("mobile"));
        assertEquals("FRIEND7", user.get("referral"));
        assertFalse(uf.isUserLoggedIn(app));
        assertEquals(ActivationActivity.class.getName(), nextActivity());
        assertEquals(mobile, text(activation(), R.id.mobile_cell));
    }

    @Test
    public void registrationRejectsBadInputAndSendsNothing() {
        Activity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Eight digits, a 074 number and a two-letter name, each rejected with its own message.
        String[][] cases = {
                {"Nimal Perera", "07712345", "Enter 10 Digit Mobile Number."},
                {"Nimal Perera", "0741234567", "Enter Valied Mobile Number."},
                {"Ni", mobile, "Enter Your Name."}};
        for (String[] c : cases) {
            // The same activity is reused, so each case overwrites the fields and the error text
            // left by the one before.
            register(activity, c[0], c[1]);
            assertEquals(c[2], text(activity, R.id.error_text).trim());
            // No code may go to the number in the case; for the name case, that is the test's own
            // mobile.
            assertNull(lastCode(c[1]));
        }
        assertFalse(uf.isUserRegistered(app));
        assertNull(nextActivity());
    }

    @Test
    public void theRightCodeLogsTheUserIn() throws Exception {
        waitingForCode();
        verify(lastCode(mobile));
        // HttpService handles the code on its worker thread, so the test polls for the start; peek
        // leaves it in place for nextActivity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(uf.isUserLoggedIn(app));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheUserStaysLoggedOut() throws Exception {
        waitingForCode();
        verify("0000");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast());
        assertFalse(uf.isUserLoggedIn(app));
        assertNull(nextActivity());
    }

    @Test
    public void aCodeThatFindsNoServerLeavesTheUserLoggedOut() throws Exception {
        waitingForCode();
        String url = UserFunctions.loginURL;
        UserFunctions.loginURL = "https://www.booking-service.example:1/api/androidnew/index_alpa.php"; // nothing listens there
        try {
            // Starting the service would not run it, so its handler is called here, on this
            // thread, and finishes before the asserts.
            Intent service = new Intent(app, HttpService.class).putExtra("otp", lastCode(mobile));
            Method handle = HttpService.class.getDeclaredMethod("onHandleIntent", Intent.class); // as its worker thread calls it
            handle.setAccessible(true);
            handle.invoke(Robolectric.buildService(HttpService.class, service).create().get(), service);
        } finally {
            // Restored in finally, since loginURL is static and later tests need the real one.
            UserFunctions.loginURL = url;
        }
        assertFalse(uf.isUserLoggedIn(app));
        assertNull(nextActivity());
    }

    static byte[] pdu(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, (byte) from.length(), (byte) 0x81}); // no SMSC, SMS-DELIVER, sender
        // Semi-octet form pads an odd number of digits with F and swaps each pair: 555000111
        // becomes 555000111F, written as 0x55, 0x05, 0x00, 0x11, 0xF1.
        String digits = from + (from.length() % 2 == 1 ? "F" : "");
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(new byte[]{0x00, 0x00, 0x62, 0x21, 0x01, 0x00, 0x00, 0x00, 0x00}); // PID, 7-bit, time stamp
        // The body, packed in the GSM 7-bit form that the coding byte above declares.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        return pdu.toByteArray();
    }

    static Intent sms(String from, String body) throws Exception {
        // The broadcast carries the raw PDUs under pdus and their format under format, as the
        // platform's SMS extras expect.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(from, body)}).putExtra("format", "3gpp");
    }

    @Test
    public void theCodeIsReadFromTheGatewaysSmsOnly() throws Exception {
        waitingForCode();
        activation();
        // The body is everything after the first colon and space of the last SMS the backend sent.
        String sms = Backend.outbox.get(Backend.outbox.size() - 1);
        String body = sms.substring(sms.indexOf(": ") + 2);

        // An SMS with the same body from another sender starts no service.
        app.sendBroadcast(sms("0771112223", body));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        // From 555000111, the code is taken from the body and handed to HttpService as otp.
        app.sendBroadcast(sms("555000111", body));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HttpService.class.getName(), service.getComponent().getClassName());
        assertEquals(lastCode(mobile), service.getStringExtra("otp"));
        assertNull(shadowOf(app).getNextStartedService()); // one start for one SMS
    }

    @Test
    public void resendAsksForThePermissionThenSendsTheCode() {
        waitingForCode();
        String first = Backend.outbox.get(Backend.outbox.size() - 1);
        ActivationActivity activity = activation();

        activity.findViewById(R.id.resend_button).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered by hand, as a denial for request 108.
        activity.onRequestPermissionsResult(108, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        // After the denial nothing is sent, so the newest SMS is still the first.
        assertEquals(first, Backend.outbox.get(Backend.outbox.size() - 1));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.findViewById(R.id.resend_button).performClick();
        // Once the permission is granted, the code goes out at once as a new SMS to the test's
        // mobile.
        assertEquals("Activation Code Sent.", text(activity, R.id.code_error_text));
        assertTrue(Backend.outbox.get(Backend.outbox.size() - 1).startsWith("SMS to " + mobile + " "));
        assertFalse(first.equals(Backend.outbox.get(Backend.outbox.size() - 1)));
    }
}
