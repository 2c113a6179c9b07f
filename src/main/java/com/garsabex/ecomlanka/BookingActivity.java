/*
 * Shows one booking's details and lets the user cancel it. onCreate takes the booking id from the
 * "bID" extra and the user's mobile from the local user table. loadData then posts both through
 * the application's Volley queue and fills the addresses, pickup time, vehicle text and vehicle
 * icon when the reply arrives. Cancel calls cancelBooking inside the click handler and closes the
 * screen on success; back simply finishes.
 */
package com.garsabex.ecomlanka;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garsabex.ecomlanka.app.MyApplication;
import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingActivity extends AppCompatActivity {

    private TextView hireDate;
    private TextView hireId;
    private TextView hireStatus;
    private TextView pick_up;
    private TextView drop_off;
    private TextView tv_motor_model;
    private TextView tv_motor_number;
    private TextView tv_trip_id;
    private ImageView tv_motor_model_icon;
    private ProgressBar pb_cancel_trip;
    private String bookingId;
    private DatabaseHandler db;
    UserFunctions userFunctions;
    /**
     * JSON keys read from both the booking-details reply and the cancel reply.
     */
    private static String KEY_ERROR_MSG = "error_msg";
    private static String KEY_SUCCESS = "success";

    private static final String TAG_CONTACTS = "hires";
    private static final String TAG_COUNT = "message";
    private static final String TAG_KEY = "success";
    private static final String TAG_DID = "did";
    private static final String TAG_STATUS = "hire_status";
    private static final String TAG_DATE = "hire_date";
    private static final String TAG_ID = "hire_id";
    private static final String TAG_PICK = "address";
    private static final String TAG_ADDRESS = "location_id";
    private static final String TAG_DROP = "drop";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        db = new DatabaseHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetailsV2();
        // Mobile of the locally stored user, sent as the "mobile" form parameter alongside the
        // booking id.
        String phone = user.get("mobile");

        Bundle b = getIntent().getExtras();
        // Without extras, bookingId stays null, and that null is what both loadData and the cancel
        // call receive.
        if (b != null) {

            bookingId = b.getString("bID");
        }

        tv_motor_model = (TextView) findViewById(R.id.tv_motor_model);
        tv_motor_number = (TextView) findViewById(R.id.tv_motor_number);
        tv_trip_id = (TextView) findViewById(R.id.tv_trip_id);
        hireDate = (TextView) findViewById(R.id.hireDate);
        hireId = (TextView) findViewById(R.id.hireId);
        hireStatus = (TextView) findViewById(R.id.hireStatus);
        pick_up = (TextView) findViewById(R.id.pick_up);
        drop_off = (TextView) findViewById(R.id.drop_off);
        tv_motor_model_icon = (ImageView) findViewById(R.id.tv_motor_model_icon);
        pb_cancel_trip = (ProgressBar) findViewById(R.id.pb_cancel_trip);

        // Called only after every view is bound, because the response listener writes into those
        // fields. The request is asynchronous, so the views first show their layout text.
        loadData(phone, bookingId);

        final UserFunctions userFunction = new UserFunctions();

        Button btnBack = (Button) findViewById(R.id.btn_back);
        final Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is hidden and the progress bar shown before cancelBooking is called.
                // Each handled failure path below swaps them back.
                pb_cancel_trip.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                JSONObject jsonCancel = userFunction.cancelBooking(bookingId);

                try {
                    if (jsonCancel.getString(KEY_SUCCESS) != null) {

                        String res = jsonCancel.getString(KEY_SUCCESS);
                        // Only a success value of "1" closes the screen. Any other value shows a
                        // retry toast and brings the cancel button back.
                        if (Integer.parseInt(res) == 1) {
                            finish();
                        } else {

                            Toast.makeText(getApplicationContext(), "Please Try Again!", Toast.LENGTH_LONG).show();
                            pb_cancel_trip.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException e) {
                    // A reply missing the success key ends here; the button returns, but no
                    // message is shown.
                    e.printStackTrace();
                    pb_cancel_trip.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                }

            }
        });


    }

        /**
         * POSTs form parameters to userFunction.loginURL and returns at once. Volley delivers the
         * reply or error to the listeners on the main thread, which is why they can update views
         * directly.
         */
        private void loadData(final String phone, final String bookingId) {

        UserFunctions userFunction = new UserFunctions();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    userFunction.loginURL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(MyApplication.TAG, response);

                    try {
                        JSONObject json = new JSONObject(response);
                        String res = json.getString(KEY_SUCCESS);

                        // Only success "1" fills the views. Otherwise the server's error_msg
                        // appears as a toast and the fields keep their previous text.
                        if (Integer.parseInt(res) == 1) {

                            String address = json.getString("address");
                            String taxi = json.getString("vcat");
                            String drop = json.getString("drop");
                            String vehicle = json.getString("vehicle");
                            String pick_up_time = json.getString("pick_up_time");
                            // Picks the icon from the vcat category number, starting from the tuk
                            // icon. For example, "5" gives app_van and "11" gives app_mini, while
                            // "3", "10" or any other unlisted number keeps app_tuk. The checks are
                            // separate ifs, but at most one can match a given number.
                            int icon = R.drawable.app_tuk;
                            if (Integer.parseInt(taxi) == 2) {
                                icon = R.drawable.app_bike;
                            }

                            if (Integer.parseInt(taxi) == 3) {
                                icon = R.drawable.app_tuk;
                            }
                            if (Integer.parseInt(taxi) == 4) {
                                icon = R.drawable.app_budget;
                            }
                            if (Integer.parseInt(taxi) == 5) {
                                icon = R.drawable.app_van;
                            }
                            if (Integer.parseInt(taxi) == 6) {
                                icon = R.drawable.app_bus;
                            }
                            if (Integer.parseInt(taxi) == 7) {
                                icon = R.drawable.app_car;
                            }
                            if (Integer.parseInt(taxi) == 8) {
                                icon = R.drawable.app_lorry;
                            }
                            if (Integer.parseInt(taxi) == 9) {
                                icon = R.drawable.app_buddy;
                            }
                            if (Integer.parseInt(taxi) == 11) {
                                icon = R.drawable.app_mini;
                            }

                            // All setText calls come after every key has been read, so a missing
                            // key leaves all five views untouched rather than half filled.
                            pick_up.setText(address);
                            drop_off.setText(drop);
                            hireDate.setText(pick_up_time);
                            tv_motor_model.setText(vehicle);
                            tv_motor_model_icon.setImageResource(icon);
                        } else {

                            String errorMsg = json.getString(KEY_ERROR_MSG);

                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks one of the read keys, ends here
                        // with the parser's message in a toast.
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures log the message and show it in a short toast; the
                    // views keep what they had.
                    Log.e(MyApplication.TAG, "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                // Form body of the POST: the fixed tag "booking_details_new" and code "BI", plus
                // the booking id and mobile passed to loadData. The whole map is also written to
                // the log.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("tag", "booking_details_new");
                    params.put("bookingId", bookingId);
                    params.put("code", "BI");
                    params.put("mobile",phone);

                    Log.e(MyApplication.TAG, "Posting params: " + params.toString());
                    return params;
                }

            };
            // Queued on the shared application queue; nothing here waits for the request to
            // finish.
            MyApplication.getInstance().addToRequestQueue(strReq);
        }
    }
