/*
 * Shows the hire in progress and follows it by polling. On creation it reads the hire id and time
 * from the arguments and the customer's mobile from the local database. It then asks the backend
 * for the hire's details once straight away and every three seconds on a Timer thread. Each answer
 * is applied on the UI thread by showHire, which fills in driver and vehicle and, once the status
 * is Completed or Cancelled, replaces this fragment through openFragment, which also stops the
 * timer.
 */
package com.garsabex.ecomlanka;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// The hire in progress: its driver and vehicle, until the driver ends it
public class TaxiActivity extends Fragment {

    private static String KEY_SUCCESS = "success";
    private static String HIRE_ID = "bID";
    private static String HIRE_TIME = "bTime";

    private TextView driver_name;
    private TextView taxi_name;
    private String dmobile;
    private String cMobile;
    /**
     * Stays 0 when no arguments were passed; it is sent to the backend as a decimal string.
     */
    int hireId = 0;
    int hireTime = 0;
    /**
     * Cancelled in openFragment and onDestroyView; a cancelled Timer accepts no further tasks.
     */
    Timer timer = new Timer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_taxi, container, false);

        driver_name = (TextView) rootView.findViewById(R.id.driver_name);
        taxi_name = (TextView) rootView.findViewById(R.id.taxi_name);
        Button btnCall = (Button) rootView.findViewById(R.id.btn_call);
        Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

        Bundle bundle = getArguments();
        if (bundle != null) {
            hireId = bundle.getInt(HIRE_ID);
            hireTime = bundle.getInt(HIRE_TIME);
        }
        // Read before the first request because both the immediate call and every timer task send
        // it. It is null when the login table has no row.
        cMobile = new DatabaseHandler(getActivity()).getUserDetailsV2().get("mobile");

        // First poll after three seconds, then every three; the call below fills the screen
        // without waiting for it.
        timer.schedule(new hireTask(), 3000, 3000);
        showHire(new UserFunctions().detailsOfNewHire(Integer.toString(hireId), cMobile));

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE the tap only requests it; the call is placed on a later tap,
                // once it is granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // dmobile holds the driver number from the latest successful showHire.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dmobile)));
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 0);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the hire id with a fixed reason. On success, openFragment stops polling
                // and returns to Home.
                JSONObject json = new UserFunctions().cancelHire(Integer.toString(hireId), "Cancelled by customer");
                try {
                    if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                        openFragment(new HomeFragment());
                    } else {
                        Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops further polls once the view is gone; a task already posted is still guarded by
        // isAdded in hireTask.
        timer.cancel();
        super.onDestroyView();
    }

    // shows the driver and the vehicle; once the hire is over, moves on
    private void showHire(JSONObject json) {
        try {
            // An answer without success 1, or one that throws JSONException, changes nothing and
            // waits for the next poll.
            if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                dmobile = json.getString("dmobile");
                driver_name.setText(json.getString("dcode") + " - " + json.getString("dname"));
                taxi_name.setText(json.getString("vno") + " " + json.getString("vcolor") + " Color");

                String status = json.getString("hire_status");
                // The id and time go on under the same keys this fragment read them with, so
                // EndFragment can read them the same way.
                if (status.equals("Completed")) {
                    Fragment fragment = new EndFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt(HIRE_ID, hireId);
                    bundle.putInt(HIRE_TIME, hireTime);
                    fragment.setArguments(bundle);
                    openFragment(fragment);
                } else if (status.equals("Cancelled")) {
                    openFragment(new HomeFragment());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openFragment(Fragment fragment) {
        // Cancelled before the replace so no further poll starts against the fragment being
        // removed.
        timer.cancel();
        getFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
    }

    /**
     * Runs on the Timer's own thread, so the network call happens there and only the result
     * crosses to the UI thread.
     */
    class hireTask extends TimerTask {
        @Override
        public void run() {
            final JSONObject json = new UserFunctions().detailsOfNewHire(Integer.toString(hireId), cMobile);
            // getActivity is null once the fragment is detached, and the result is then dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the fragment may be removed
                        // between posting and running.
                        if (isAdded()) {
                            showHire(json);
                        }
                    }
                });
            }
        }
    }
}
