/*
 * Reads the pickup date and time from two pickers and books a hire for them with the details
 * carried in the launching intent's extras. A plocid extra means a saved place and goes through
 * registerUserNew with plocid and ploccat. Otherwise the booking goes through registerHire with
 * the pick extra. Success shows the booked time in a toast and closes the screen.
 */
package com.garsabex.ecomlanka;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// Book Later: picks the date and time of the pickup, then books it
public class bookTimeActivity extends AppCompatActivity {

    private static String KEY_SUCCESS = "success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_time);

        final DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
        Button btnBook = (Button) findViewById(R.id.book);
        // The launching intent must carry extras, because the click handler reads them without a
        // null check.
        final Bundle b = getIntent().getExtras();

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // padded as the fragments' LPad does
                String pDate = String.format(Locale.US, "%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                // getCurrentHour is on a 24-hour scale, so 9:05 in the evening is formatted as
                // "21:05".
                String pTime = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());

                UserFunctions userFunction = new UserFunctions();
                JSONObject json;
                if (b.containsKey("plocid")) {
                    // cname is passed for both name arguments, and the first argument is sent
                    // empty.
                    json = userFunction.registerUserNew("", b.getString("cmobile"), b.getString("cname"), b.getString("cname"), b.getString("vcat"),
                            b.getString("lat"), b.getString("lng"), b.getString("drop"), b.getString("plocid"), b.getString("ploccat"), pDate, pTime);
                } else {
                    json = userFunction.registerHire("", b.getString("cmobile"), b.getString("cname"), b.getString("cname"), b.getString("vcat"),
                            b.getString("lat"), b.getString("lng"), b.getString("drop"), pDate, pTime, b.getString("pick"));
                }
                try {
                    // Anything but success 1 leaves the screen open for another try; a response
                    // missing success is only logged.
                    if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                        Toast.makeText(getApplicationContext(), "Booking Placed for " + pDate + " " + pTime, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Try Again!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
