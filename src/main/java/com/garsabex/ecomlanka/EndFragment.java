/*
 * Shows the summary after a finished hire and collects a star rating. onCreateView reads the hire
 * id and time from the fragment arguments and sets the session trip status to "0". It then fetches
 * the hire details for the stored user's mobile to fill the driver, vehicle, points, place and
 * time views. Submit sends the rating with an empty comment; a successful reply replaces
 * container_body with a new HomeFragment.
 */
package com.garsabex.ecomlanka;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsabex.ecomlanka.helper.SessionManagement;
import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EndFragment extends Fragment {

    private Button btnSubmit;
    private Button btnSkip;
    private TextView number_plate;
    private TextView taxi_color;
    private TextView driver_code;
    private TextView taxi_code;
    private TextView tpoints;
    private TextView pick_time;
    private TextView drop_time;
    private TextView pick_up;
    private TextView drop_off;

    private EditText etcomment;
    private RatingBar ratingBar;
    private DatabaseHandler db;
    SessionManagement session;
    private String dmobile;
    UserFunctions userFunctions;

    private static String KEY_SUCCESS = "success";
    private static String HIRE_ID = "bID";
    private static String HIRE_TIME = "bTime";
    /**
     * Hire id and time from the arguments under "bID" and "bTime". Bundle.getInt gives 0 for an
     * absent key, so a missing id reaches the server as "0".
     */
    int hireId =0;
    int hireTime = 0;
    int points = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.end_fragment, container, false);

        number_plate = (TextView) rootView.findViewById(R.id.driver_number_plate);
        taxi_color = (TextView) rootView.findViewById(R.id.taxi_color);
        driver_code = (TextView) rootView.findViewById(R.id.driver_name);
        taxi_code = (TextView) rootView.findViewById(R.id.taxi_name);
        tpoints = (TextView) rootView.findViewById(R.id.tpoints);
        btnSubmit = (Button) rootView.findViewById(R.id.btn_submit);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        pick_time = (TextView)rootView.findViewById(R.id.end_pick_time);
        drop_time = (TextView)rootView.findViewById(R.id.end_drop_time);
        pick_up = (TextView)rootView.findViewById(R.id.end_pick_up);
        drop_off = (TextView)rootView.findViewById(R.id.end_drop_off);

        final Bundle bundle = getArguments();
        if (bundle != null) {

            hireId = bundle.getInt(HIRE_ID);
            hireTime = bundle.getInt(HIRE_TIME);

        }

        session = new SessionManagement(getActivity());
        session.setTripStatus("0");

        db = new DatabaseHandler(getActivity());
        HashMap<String, String> user = db.getUserDetailsV2();
        String cMobile = user.get("mobile");

        // request the details of this hire
        UserFunctions userFunction = new UserFunctions();
        // detailsOfHire returns the parsed reply before the view is returned, so the views below
        // are filled during creation.
        JSONObject json = userFunction.detailsOfHire(Integer.toString(hireId), cMobile);

        try {
            if (json.getString(KEY_SUCCESS) != null) {

                String res = json.getString(KEY_SUCCESS);
                // Only success "1" fills the views. With any other value they keep their layout
                // text and no message is shown.
                if (Integer.parseInt(res) == 1) {

                    String dcode = json.getString("dcode");
                    String drname = json.getString("dname");
                    String vno = json.getString("vno");
                    String vcolor = json.getString("vcolor");
                    String tpoint = json.getString("tpoints");
                    String points = json.getString("points");
                    String pickup = json.getString("pick_up");
                    String dropoff = json.getString("drop_off");
                    String picktime = json.getString("pick_time");
                    String droptime = json.getString("drop_time");

                    driver_code.setText(dcode + " - " + drname);
                    taxi_code.setText(vno + " " + vcolor + " Color");
                    tpoints.setText("Total Available Points " + tpoint);
                    // The view bound from driver_number_plate shows hireTime as a plain number,
                    // for example 25 for a bTime argument of 25.
                    number_plate.setText(Integer.toString(hireTime));
                    pick_up.setText(pickup);
                    drop_off.setText(dropoff);
                    pick_time.setText("Pickup\n" + picktime);
                    drop_time.setText("Dropoff\n"+droptime);
                    // The earned points shown come from the reply's "points" string; that local
                    // variable hides the int field points of the same name.
                    taxi_color.setText(points + " Loyalty points Earned");

                }

            }
        } catch (JSONException e) {
            // A reply missing any of the ten keys throws before the first setText, so the screen
            // shows a retry toast and no details.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Arguments are read again at click time from the captured bundle, which must be
                // non-null here. points becomes floor(hireTime * 0.4): bTime 25 gives 10.0, so 10,
                // and bTime 3 gives 1.2, so 1.
                hireId = bundle.getInt(HIRE_ID);
                hireTime = bundle.getInt(HIRE_TIME);
                points = (int) Math.floor(hireTime * 0.4);
                // The rating is sent as the float's text, such as "4.5" for four and a half stars,
                // and the comment is always the empty string.
                final String ratting = String.valueOf(ratingBar.getRating());
                final String comment = "";

                hireRatting(ratting, Integer.toString(hireId), comment);
            }
        });


        return rootView;

    }

    /**
     * Sends the rating and, on success "1", swaps container_body to a new HomeFragment. Any other
     * success value leaves this screen with no message, while a JSONException shows a retry toast.
     */
    private void hireRatting(String ratting,String hireId,String comment) {
        userFunctions = new UserFunctions();
        JSONObject json = userFunctions.hireRatting(ratting, hireId, comment);

        try {
            if (json.getString(KEY_SUCCESS) != null) {

                String res = json.getString(KEY_SUCCESS);
                if (Integer.parseInt(res) == 1) {
                    final FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container_body, new HomeFragment()).commit();

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
        }

    }
}
