/*
 * Shows the signed-in user's bookings in a list that switches between past and upcoming hires.
 * Every fetch uses the mobile number read from the local DatabaseHandler. onCreateView, the two
 * tab clicks and onResume all call loadData, which posts a Volley request and rebuilds the list
 * adapter in its response listener. LOAD_DATA is the shared state that records which tab is shown,
 * so onResume reloads the same tab and row taps open BookingActivity only on the upcoming tab.
 */
package com.garsabex.ecomlanka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garsabex.ecomlanka.app.MyApplication;
import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    UserFunctions userFunctions;
    /**
     * Each TAG_ constant is both the JSON key read from a hire object and the row map key that
     * SimpleAdapter binds to a view.
     */
    private static final String TAG_ID = "hire_id";
    private static final String TAG_DATE = "hire_date";
    private static final String TAG_DID = "did";
    private static final String TAG_PICK = "pick_up";
    private static final String TAG_DROP = "drop_off";
    /**
     * The address column of a row is filled from the hire's location_id value, and the placeholder
     * row puts "No Data" here.
     */
    private static final String TAG_ADDRESS = "location_id";
    private static final String TAG_STATUS = "hire_status";
    private static final String TAG_COUNT = "message";
    private static final String TAG_KEY = "success";
    /**
     * Key of the JSON array that holds the hire objects in a successful response.
     */
    private static final String TAG_CONTACTS = "hires";
    TextView listHistory;
    TextView listUpcoming;
    /**
     * 1000 marks the past list and 1001 the upcoming list; it starts at 1000 to match the first
     * load in onCreateView.
     */
    int LOAD_DATA = 1000;
    /**
     * Holds the hire array from the latest successful response; it is replaced on each parse.
     */
    JSONArray contacts = null;
    private ListView myHires;
    private DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.hires, container, false);
        myHires = (ListView) rootView.findViewById(R.id.list);
        db = new DatabaseHandler(getActivity());
        final HashMap<String, String> user = db.getUserDetailsV2();
        // The stored user's mobile number is captured once here and reused by both tab listeners.
        final String phone = user.get("mobile");
        listHistory = (TextView) rootView.findViewById(R.id.listHistory);
        listUpcoming = (TextView) rootView.findViewById(R.id.listUpcoming);
        // The past list is loaded first, which matches LOAD_DATA's starting value.
        loadData(phone,"old");

        listHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadData(phone,"old");
                // Recording the tab lets onResume and the row click know which list is on screen;
                // Volley answers later on the main thread, so the new list arrives after this flag
                // is set.
                LOAD_DATA = 1000;
                // The selected tab gets a black background and the other tab gets white.
                listHistory.setBackgroundColor(getResources().getColor(R.color.black));
                listUpcoming.setBackgroundColor(getResources().getColor(R.color.white));

            }
        });

        listUpcoming.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadData(phone, "upcoming");
                LOAD_DATA = 1001;
                listUpcoming.setBackgroundColor(getResources().getColor(R.color.black));
                listHistory.setBackgroundColor(getResources().getColor(R.color.white));

            }
        });

        myHires.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The hire id is read back from the row's hireId view, which the adapter filled
                // from hire_id; a placeholder row yields an empty string.
                TextView hireId = (TextView) view.findViewById(R.id.hireId);
                String bID = hireId.getText().toString();

                // Only upcoming bookings open BookingActivity; taps on the past list do nothing.
                if (LOAD_DATA == 1001) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), BookingActivity.class);
                    i.putExtra("bID", bID);
                    startActivity(i);
                }
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read again on each resume, so the reload uses the mobile number stored at
        // that moment.
        db = new DatabaseHandler(getActivity());
        final HashMap<String, String> user = db.getUserDetailsV2();
        final String phone = user.get("mobile");

        // Reloads whichever tab LOAD_DATA marks, for example the upcoming list after returning
        // from BookingActivity.
        if(LOAD_DATA==1001){
            loadData(phone, "upcoming");
        }else
        {
            loadData(phone, "old");
        }

    }



    /**
     * Fetches bookings of kind q ("old" or "upcoming" from the callers here) for phone and
     * replaces the list adapter when the answer arrives. The kind is part of the script name, so q
     * "old" gives my_old_bookings.php, and it is also sent as POST parameter q.
     */
    private void loadData(final String phone,final String q){
        final String url = "http://www.rides.example/api/androidnew/my_"+q+"_bookings.php?mobile=" + phone;
        // A POST whose mobile number travels in the query string, while getParams below supplies
        // the body.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return; // the screen was left before the answer came
                }
                Log.d(MyApplication.TAG, response);
                try {
                    JSONObject responseObj = new JSONObject(response);

                    // Parsing json object response
                    // response will be a json object
                    String res = responseObj.getString(TAG_KEY);

                    // A fresh list is built for each response, so rows never carry over from an
                    // earlier load.
                    ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
                    if(Integer.parseInt(res) == 1) {

                        contacts = responseObj.getJSONArray(TAG_CONTACTS);
                        contactList.clear();
                        // There are three outcomes. success 1 with hires gives one row per hire
                        // and a visible list. success 1 with an empty array gives one "No Data"
                        // row and leaves visibility as it was. Any other success value gives the
                        // same row but hides the list.
                        if(contacts.length() > 0) {
                            myHires.setVisibility(View.VISIBLE);
                            for (int i = 0; i < contacts.length(); i++) {
                                JSONObject c = contacts.getJSONObject(i);

                                String id = c.getString(TAG_ID);
                                String driver = c.getString(TAG_DID);
                                String hiredate = c.getString(TAG_DATE);
                                String address = c.getString(TAG_ADDRESS);
                                String pick_up = c.getString(TAG_PICK);
                                String drop_off = c.getString(TAG_DROP);
                                String hire_status = c.getString(TAG_STATUS);

                                // creating new HashMap
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(TAG_ID, id);
                                map.put(TAG_DID, driver);
                                map.put(TAG_DATE, hiredate);
                                map.put(TAG_ADDRESS, address);
                                map.put(TAG_STATUS, hire_status);
                                map.put(TAG_PICK, pick_up);
                                map.put(TAG_DROP, drop_off);

                                // adding HashList to ArrayList
                                contactList.add(map);
                            }
                        }else {
                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TAG_ID, "");
                            map.put(TAG_DID, "");
                            map.put(TAG_DATE, "");
                            map.put(TAG_ADDRESS, "No Data");
                            map.put(TAG_STATUS, "");
                            map.put(TAG_PICK, "");
                            map.put(TAG_DROP, "");
                            // adding HashList to ArrayList
                            contactList.add(map);
                        }
                    }else{
                        contactList.clear();
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_ID, "");
                        map.put(TAG_DID, "");
                        map.put(TAG_DATE, "");
                        map.put(TAG_ADDRESS, "No Data");
                        map.put(TAG_STATUS, "");
                        map.put(TAG_PICK, "");
                        map.put(TAG_DROP, "");
                        // adding HashList to ArrayList
                        contactList.add(map);
                        // The list is hidden so the "No Data" row is not seen; a later load that
                        // returns hires makes the list visible again.
                        myHires.setVisibility(View.GONE);

                    }
                    // Binds six of the map keys to the list_item views by position: hire_date to
                    // hireDate, pick_up to pick_up, and so on down to location_id to address.
                    ListAdapter adapter = new SimpleAdapter(getActivity(), contactList,
                            R.layout.list_item, new String[]{TAG_DATE,
                            TAG_PICK, TAG_DROP,TAG_STATUS,TAG_ID,TAG_ADDRESS}, new int[]{R.id.hireDate,
                                    R.id.pick_up,R.id.drop_off,R.id.hireStatus,R.id.hireId,R.id.address});

                    myHires.setAdapter(adapter);
                } catch (JSONException e) {
                    // A missing key in the response or in any hire stops the whole update before
                    // setAdapter, so the previous list stays on screen.
                    Toast.makeText(getActivity(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged before the isAdded check, so failures are recorded even after the screen
                // is gone; only the toast needs an attached activity.
                Log.e(MyApplication.TAG, "Error: " + error.getMessage());
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this to build the body of the POST; it carries only q, the booking
            // kind.
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("q", q);
                Log.e(MyApplication.TAG, "Posting params: " + params.toString());

                return params;
            }

        };
        // Queued through MyApplication; results come back through the listeners above.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }



}
