/*
 * Runs the home screen of a ride-booking app. A Google map's center marks the pickup point, and
 * the screen adds a row of vehicle-category buttons, place search for pickup and destination, a
 * fare estimate, booking, cancellation and a countdown that waits for a driver, all talking to a
 * PHP endpoint through Volley. State is spread over widgets and the session: the chosen category
 * lives in btnBook's tag, the current booking id in bookCancel's tag, and the trip status string
 * in SessionManagement. A status of "0" lets map moves reload nearby drivers and "1" freezes them.
 * onCreateView wires every handler, onViewCreated asks for the map, and onMapReady installs the
 * camera-idle listener that calls initilizeMapIcon to draw drivers around the map center. Book
 * fetches an estimate, and Confirm posts the booking and starts secondTask, which polls every 30
 * seconds and either opens TaxiActivity on acceptance or cancels and offers Retry on timeout,
 * while a broadcast can end the wait in the same two ways.
 */
package com.garsabex.ecomlanka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garsabex.ecomlanka.app.MyApplication;
import com.garsabex.ecomlanka.common.PlaceAutocompleteAdapter;
import com.garsabex.ecomlanka.helper.LocationManager_check;
import com.garsabex.ecomlanka.helper.SessionManagement;
import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the callback target for the Google API client connection, the async map
 * load and place selection, so onConnected, onMapReady, onPlaceSelected and onError all land on
 * this instance and share its fields.
 */
public class HomeFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
        PlaceSelectionListener {

    static private final String KEY_ID = "book_id";
    static private final String KEY_TIME = "book_time";

    private static List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";
    private static String BOOKING_ID_PHP = "booking_id";
    private static String HIRE_ID_PHP = "hire_id";

    final int PLACES =0;
    final int PLACES_DETAILS = 1;


    private Button btnBook;
    private Button btnBookLatter;
    private Button btnTuk;
    private Button btnNano;
    private Button btnBike;
    private Button btnBudget;
    private Button btnCar;
    private Button btnVan;
    private Button btnBuddy;
    private Button btnBus;
    private Button btnLorry;
    private Button noTaxi;
    private Button btnPackage;
    private Button bookConfirm;
    private Button bookReset;
    private Button bookCancel;
    private Button hireCall;
    private Button hireCancel;
    private Button hotCall;
    TextView estimate;
    private TextView sent_to;
    private TextView viewed;

    private TextView txtPickup;
    private TextView txtDestination;

    /**
     * Zoom level used by every camera zoom in this class; the handlers read it but nothing here
     * changes it.
     */
    private float previousZoomLevel = 16.0f;
    /**
     * Last driver array parsed by initilizeMapIcon; each successful reload with taxis replaces it.
     */
    JSONArray drivers = null;

    private GoogleMap mMap;
    GoogleMap mGoogleMap;
    private MapFragment mapFragment;
    View mapView;
    private Toolbar mToolbar;

    private ProgressDialog pDialog;
    private ProgressBar pDialogBar;

    ConnectionDetector connectiondetector;

    /**
     * Cached copy of the session's trip status, "0" when no trip is in progress. It is refreshed
     * from the session in onCreateView, the my-location handler, setUpMap and the camera-idle
     * listener, and the pickup click handler reads this cached copy rather than the session.
     */
    private String trip_status ="0";
    /**
     * Wall-clock millis taken when the server accepted the last booking; secondTask subtracts it
     * from the current time to get elapsed seconds.
     */
    long starttime = 0;

    /**
     * Date and time parts of the pickup moment, filled once in onCreateView from the current time
     * plus 20 minutes; mMonth keeps Calendar's zero-based month.
     */
    int mYear;
    int mMonth;
    int mDay;
    int hour;
    int minute;

    /**
     * Coordinates of the destination picked through autocomplete; they stay 0.0 until a drop place
     * is chosen and are only sent with the fare-estimate request.
     */
    private double drop_lat;
    private double drop_lng;

    Location mylastLocation;
    /**
     * Elapsed-realtime value of the last accepted Confirm tap, used to drop taps that arrive
     * within one second of it.
     */
    private long cLastClickTime;
    private long bLastClickTime;

    LatLng latLng;

    SupportMapFragment mFragment;
    Marker currLocationMarker;
    LinearLayout vactSelecter,confirmSet, btnBookSet, btnCancelSet,iv_marker,notaxi;
    RelativeLayout  whereto, dispatching_panel;
    ScrollView fareDetails;

    /* these are fare details */
    TextView rate_amt5,rate_amt4,rate_amt3,rate_amt2,rate_amt1;
    TextView rate_text5,rate_text4,rate_text3,rate_text2,rate_text1;

    /**
     * Id of the current booking as a string; it is copied into bookCancel's tag, which is what
     * cancel, polling and Retry actually read.
     */
    String bookingId="0";

    LinearLayout plswait, soon_layout, call_layout ,vehicle_controls, top_bar_title, respond_bar;
    ProgressBar pending_progress;
    SessionManagement session;
    /**
     * Timer driving secondTask. A cancelled Timer cannot schedule again, so the Confirm success
     * path builds a new one before scheduling, while the broadcast, cancel, timeout and
     * onDestroyView paths only cancel it.
     */
    Timer timer = new Timer();
    /**
     * Length of the current waiting window in seconds: 92 for a first booking, 180 for a retry.
     */
    int uptosec;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    private LocationManager_check locationManagerCheck;

    public HomeFragment() {
    }


    /**
     * Handles the hire-result broadcast while the fragment is resumed. catInt 31 leads to
     * TaxiActivity, the same step secondTask takes on a successful poll, and 32 leads to the Retry
     * state, the same as secondTask's timeout.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garsabex.ecomlanka.displayhire")) {

                // Integer.parseInt throws NumberFormatException if any of these extras is missing
                // or not numeric, so the sender must supply all of them as digit strings.
                int bID = Integer.parseInt(intent.getStringExtra(HIRE_ID_PHP));
                int bTime = Integer.parseInt(intent.getStringExtra(HIRE_ID_PHP));
                int catInt = Integer.parseInt(intent.getStringExtra("catInt"));


                // The result arrived by broadcast, so the countdown and its polling stop before
                // either branch changes the screen.
                timer.cancel();
                timer.purge();

                // Hide the dispatch panel and replace the container with TaxiActivity, passing the
                // ids as arguments; addToBackStack lets Back return to this fragment.
                if(catInt == 31){
                    dispatching_panel.setVisibility(View.GONE);
                    Fragment fragment = new TaxiActivity();

                    Bundle bundle = new Bundle();
                    bundle.putInt("bID", bID);
                    bundle.putInt("bTime", bTime);
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container_body, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                // Reset trip status so map moves reload drivers again, and bring the confirm row
                // back labelled "Retry". That label makes the next Confirm send booking_hire_retry
                // with the old booking id and a 180-second window.
                if(catInt == 32){
                    session.setTripStatus("0");

                    bookConfirm.setText("Retry");
                    confirmSet.setVisibility(View.VISIBLE);
                    btnBookSet.setVisibility(View.GONE);
                    vehicle_controls.setVisibility(View.GONE);
                    top_bar_title.setVisibility(View.GONE);
                    respond_bar.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage(R.string.respond_Label);
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }
            }
            // Runs for every broadcast this receiver gets, not only the matched action; for an
            // ordered broadcast it stops delivery to lower-priority receivers.
            abortBroadcast();
        }
    };

    /**
     * Inflates the layout and binds every view, then restores any booking already in progress from
     * the server. After that it wires all click handlers and builds the Google API client, while
     * map setup waits for onViewCreated and onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        UserFunctions userFunction = new UserFunctions();

        // The same field is replaced on every secondTask tick; both uses read the locally stored
        // user's name and mobile.
        db = new DatabaseHandler(getActivity());

        connectiondetector = new ConnectionDetector(getActivity());

        bookCancel = (Button) rootView.findViewById(R.id.bookCancel);
        txtPickup = (TextView) rootView.findViewById(R.id.pickupText);
        txtDestination =(TextView) rootView.findViewById(R.id.destinationText);
        btnBook =(Button) rootView.findViewById(R.id.book);
        btnBookLatter =(Button) rootView.findViewById(R.id.bookLatter);
        bookConfirm =(Button) rootView.findViewById(R.id.bookConfirm);
        bookReset =(Button) rootView.findViewById(R.id.bookReset);
        noTaxi =(Button) rootView.findViewById(R.id.noTaxi);

        btnTuk =(Button) rootView.findViewById(R.id.btn_tuk);
        btnNano =(Button) rootView.findViewById(R.id.btn_nano);
        btnBike =(Button) rootView.findViewById(R.id.btn_bike);
        btnBudget =(Button) rootView.findViewById(R.id.btn_budget);
        btnCar =(Button) rootView.findViewById(R.id.btn_car);
        btnVan =(Button) rootView.findViewById(R.id.btn_van);
        btnBuddy =(Button) rootView.findViewById(R.id.btn_buddy);
        btnBus =(Button) rootView.findViewById(R.id.btn_bus);
        btnLorry =(Button) rootView.findViewById(R.id.btn_lorry);
        btnPackage =(Button) rootView.findViewById(R.id.btn_package);
        hotCall = (Button) rootView.findViewById(R.id.book_call);

        dispatching_panel = (RelativeLayout) rootView.findViewById(R.id.dispatching_panel);

        iv_marker = (LinearLayout) rootView.findViewById(R.id.iv_marker);

        confirmSet = (LinearLayout) rootView.findViewById(R.id.row7);
        fareDetails = (ScrollView) rootView.findViewById(R.id.row20);
        vactSelecter = (LinearLayout)rootView.findViewById(R.id.vactSelecter);
        btnBookSet = (LinearLayout)rootView.findViewById(R.id.row3);
        btnCancelSet = (LinearLayout)rootView.findViewById(R.id.row4);

        notaxi = (LinearLayout)rootView.findViewById(R.id.row5);
        plswait = (LinearLayout)rootView.findViewById(R.id.row6);
        soon_layout = (LinearLayout)rootView.findViewById(R.id.row8);
        call_layout = (LinearLayout)rootView.findViewById(R.id.row9);
        vehicle_controls = (LinearLayout)rootView.findViewById(R.id.layer_vehicle_controls);
        pending_progress = (ProgressBar)rootView.findViewById(R.id.pending_progress);
        top_bar_title = (LinearLayout) rootView.findViewById(R.id.top_bar_title);
        respond_bar = (LinearLayout) rootView.findViewById(R.id.respond_bar);

        pDialogBar = (ProgressBar) rootView.findViewById(R.id.progressBar2);
        sent_to = (TextView) rootView.findViewById(R.id.sent_to_count);
        viewed = (TextView) rootView.findViewById(R.id.viewed_count);

        whereto = (RelativeLayout) rootView.findViewById(R.id.whereto);

        rate_amt5 = (TextView) rootView.findViewById(R.id.rate_amt5);
        rate_amt4 = (TextView) rootView.findViewById(R.id.rate_amt4);
        rate_amt3 = (TextView) rootView.findViewById(R.id.rate_amt3);
        rate_amt2 = (TextView) rootView.findViewById(R.id.rate_amt2);
        rate_amt1 = (TextView) rootView.findViewById(R.id.rate_amt1);
        rate_text5 = (TextView) rootView.findViewById(R.id.rate_text5);
        rate_text4 = (TextView) rootView.findViewById(R.id.rate_text4);
        rate_text3 = (TextView) rootView.findViewById(R.id.rate_text3);
        rate_text2 = (TextView) rootView.findViewById(R.id.rate_text2);
        rate_text1 = (TextView) rootView.findViewById(R.id.rate_text1);
        estimate = (TextView) rootView.findViewById(R.id.estimate);


        FloatingActionButton myLocation = (FloatingActionButton) rootView.findViewById(R.id.layout_btn_my_location);

        session = new SessionManagement(getActivity());
        dispatching_panel.setVisibility(View.GONE);
        btnCancelSet.setVisibility(View.GONE);

        // get user data from the local database
        HashMap<String, String> user = db.getUserDetailsV2();
        // name
        final String cName = user.get("name");
        // mobile
        final String cMobile = user.get("mobile");


        /* check book status */
        JSONObject json = userFunction.bookStatus(cMobile);
        // bookStatus runs before any handler is wired, so a booking left over from an earlier
        // session is shown on first draw. org.json's getString and getInt throw JSONException for
        // a missing key, and the catch below swallows it, leaving the default idle screen.
        try {
            if (json.getString("book_status") != null) {
                String resStatus = json.getString("book_status");
                final int bID = json.getInt("book_id");
                final int bTime = json.getInt("book_time");

                // Status 11 shows the dispatching panel with its cancel button and stores the id
                // in the cancel button's tag so Cancel can use it. No countdown timer is started
                // on this path.
                if(Integer.parseInt(resStatus)==11){

                    bookingId = String.valueOf(bID);
                    bookCancel.setTag(bookingId);

                    vehicle_controls.setVisibility(View.GONE);
                    dispatching_panel.setVisibility(View.VISIBLE);
                    btnCancelSet.setVisibility(View.VISIBLE);
                    top_bar_title.setVisibility(View.VISIBLE);
                    btnBookSet.setVisibility(View.GONE);
                    confirmSet.setVisibility(View.GONE);
                    fareDetails.setVisibility(View.GONE);

                }else if(Integer.parseInt(resStatus)==12) {
                    // Status 12 jumps straight to TaxiActivity; unlike the other navigations, this
                    // commit adds nothing to the back stack, so Back does not return here.
                    Fragment fragment = new TaxiActivity();
                    if (fragment != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("bID", bID);
                        bundle.putInt("bTime", bTime);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_body, fragment);
                        fragmentTransaction.commit();
                    }
                }

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        /* check book status */

        /* Location Manager Start */

        locationManagerCheck = new LocationManager_check(getActivity());
        if(!locationManagerCheck.isLocationServiceAvailable()){
            locationManagerCheck.createLocationServiceError(getActivity());
        }

        /* Location Manager End */

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garsabex.ecomlanka.displayhire");


        // Recenters the map on the fused provider's last known location. The pickup text is set to
        // a progress message first and keeps it if neither location permission is granted or no
        // last location exists.
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtPickup.setText("Fetching Location....");

                if ( ActivityCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {
                    mMap.setMyLocationEnabled(true);

                    // getLastLocation needs mGoogleApiClient to be connected, which holds between
                    // onStart and onStop; it returns null when no fix is cached.
                    Location myLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                    if (myLastLocation != null) {

                        txtPickup.setText("Fetching My Location....");

                        double mylatitude = myLastLocation.getLatitude();
                        double mylongitude = myLastLocation.getLongitude();

                        LatLng latLng = new LatLng(mylatitude, mylongitude);

                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(previousZoomLevel));

                        // get trip status
                        trip_status = session.getTripStatus();
                        // Drivers are reloaded only while no trip is in progress; during a trip
                        // the camera still moves but the markers stay.
                        if(Integer.parseInt(trip_status)==0) {
                             initilizeMapIcon(mylatitude, mylongitude);
                        }

                    }else{
                        txtPickup.setText("Fetching location..");
                    }
                }

            }
        });
        // get trip status
        trip_status = session.getTripStatus();

        // Opens full-screen place autocomplete for the pickup; the result comes back in
        // onActivityResult under REQUEST_SELECT_PLACE. Taps do nothing once trip_status is not
        // "0".
        txtPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pickup can only be changed while no trip is in progress
                if(Integer.parseInt(trip_status)==0) {
                    try {
                        Intent intent =
                                new PlaceAutocomplete
                                        .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                        .setBoundsBias(BOUNDS_SRI_LANKA)
                                        .build(getActivity());
                        // Starting from the fragment rather than the activity routes the result to
                        // this fragment's onActivityResult.
                        startActivityForResult(intent, REQUEST_SELECT_PLACE);
                    } catch (GooglePlayServicesRepairableException
                            | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // Destination search has no trip-status guard; its result comes back under
        // REQUEST_DROP_PLACE, which also stores drop_lat and drop_lng.
        txtDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent =
                            new PlaceAutocomplete
                                    .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .setBoundsBias(BOUNDS_SRI_LANKA)
                                    .build(getActivity());
                    startActivityForResult(intent, REQUEST_DROP_PLACE);
                } catch (GooglePlayServicesRepairableException
                        | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }

        });

        // pickup time: now plus 20 minutes
        final Calendar c = Calendar.getInstance();
        // Calendar.add rolls higher fields over as needed, so 23:50 on the last day of a month
        // becomes 00:10 on the first day of the next.
        c.add(Calendar.MINUTE, 20);
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, with January as 0, hence the +1 when pDate is formatted.
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // format pickup date and time
        final String pDate = mYear + "-" + LPad("" + (mMonth+1), "0", 2) + "-" + LPad("" + mDay, "0", 2);
        // pDate and pTime are computed once here and captured by the Confirm handler, so every
        // booking made from this view uses the time taken when the view was created. Example:
        // month index 2, day 5 and 9:07 give "-03-05" in the date and "09:07" as the time.
        final String pTime = LPad("" + hour, "0", 2) + ":" + LPad("" + minute, "0", 2);




        // Each category button follows the same order. It stores the category code in btnBook's
        // tag and clears markers, then refreshicon resets all icons and shows the book row. The
        // handler then highlights its own button and reloads drivers of that category around the
        // map center; calling refreshicon later would undo the highlight. Codes are bike 2, tuk 3,
        // budget 4, van 5, bus 6, car 7, lorry 8, buddy 9, nano 11 and package 13.
        btnBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("2");
                mMap.clear();
                refreshicon();
                btnBike.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_bike_yellow);
                refreshmap();
            }
        });

        btnTuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("3");
                mMap.clear();
                refreshicon();
                btnTuk.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_tuk_yellow);
                refreshmap();
            }
        });

        btnNano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("11");
                mMap.clear();
                refreshicon();
                btnNano.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_mini_yellow);
                refreshmap();

            }
        });

        btnBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("4");
                mMap.clear();
                refreshicon();
                btnBudget.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_budget_yellow);
                refreshmap();
            }
        });

        btnCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("7");
                mMap.clear();
                refreshicon();
                btnCar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_car_yellow);
                refreshmap();
            }
        });

        btnVan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("5");
                mMap.clear();
                refreshicon();
                btnVan.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_van_yellow);
                refreshmap();
            }
        });

        btnBuddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("9");
                mMap.clear();
                refreshicon();

                // Buddy, bus, lorry and package hide the book row after refreshicon has shown it
                // and show the call layout instead.
                btnBookSet.setVisibility(View.GONE);
                call_layout.setVisibility(View.VISIBLE);
                btnBuddy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_buddy_yellow);
                refreshmap();
            }
        });

        btnBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("6");
                mMap.clear();
                refreshicon();

                btnBookSet.setVisibility(View.GONE);
                call_layout.setVisibility(View.VISIBLE);
                btnBus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_bus_yellow);
                refreshmap();
            }
        });

        btnLorry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("8");
                mMap.clear();
                refreshicon();
                btnBookSet.setVisibility(View.GONE);
                call_layout.setVisibility(View.VISIBLE);
                btnLorry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_lorry_yellow);
                refreshmap();
            }
        });

        btnPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBook.setTag("13");
                mMap.clear();
                refreshicon();
                btnPackage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.package_filled_4);
                refreshmap();
                // Here the rows are swapped after refreshmap; refreshmap touches neither row, so
                // the result matches the other call-layout categories.
                btnBookSet.setVisibility(View.GONE);
                call_layout.setVisibility(View.VISIBLE);
            }
        });

        // Places a phone call with ACTION_CALL, which needs CALL_PHONE. Without that permission it
        // is requested with request code 0, and this tap does not dial.
        hotCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact = "0000000000";
                String url = "tel:"+contact;
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 0);
                }
            }
        });

        // Hands a scheduled booking to bookTimeActivity with these extras: the map center as
        // pickup coordinates, the pickup and destination texts, the selected category tag, and the
        // stored user's name and mobile.
        btnBookLatter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LatLng centerOfMap = mMap.getCameraPosition().target;
                final double clat = centerOfMap.latitude;
                final double clng = centerOfMap.longitude;

                String lat = String.valueOf(clat);
                String lng = String.valueOf(clng);

                String drop = txtDestination.getText().toString();
                String pick = txtPickup.getText().toString();

                String vcat = (String)btnBook.getTag();


                // The destination field still shows its placeholder string or is blank, so the
                // activity is not started.
                if (drop.equals(getString(R.string.destination)) ) {
                    Toast.makeText(getActivity(), "Please Enter Drop Location and Try Again! ", Toast.LENGTH_LONG).show();
                }
                else if (drop.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Drop Location and Try Again! ", Toast.LENGTH_LONG).show();
                }
                else{

                    Intent bookTime = new Intent(getActivity(),bookTimeActivity.class);
                    bookTime.putExtra("lat", lat);
                    bookTime.putExtra("lng", lng);
                    bookTime.putExtra("drop", drop);
                    bookTime.putExtra("vcat", vcat);
                    bookTime.putExtra("cname", cName);
                    bookTime.putExtra("cmobile", cMobile);
                    bookTime.putExtra("pick", pick);

                    startActivity(bookTime);
                }


            }
        });


        // Requests a fare estimate for the selected category between the map center and the chosen
        // drop point, then shows the confirm row. It also sets trip status to "1" without waiting
        // for the reply, so map moves stop reloading drivers and pickup search is locked until
        // Reset, cancel or timeout.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String drop = txtDestination.getText().toString();



                // Rejects the placeholder text and blank input before anything is sent.
                if (drop.equals("Enter Destination") ) {
                    Toast.makeText(getActivity(), "Please Enter Drop Location and Try Again! ", Toast.LENGTH_LONG).show();
                }
                else if (drop.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Drop Location and Try Again! ", Toast.LENGTH_LONG).show();
                }
                else{



                    bookConfirm.setText(R.string.confirm);

                    // The camera target, not a device fix, is taken as the pickup point.
                    final LatLng centerOfMap = mMap.getCameraPosition().target;
                    final double clat = centerOfMap.latitude;
                    final double clng = centerOfMap.longitude;

                    final String lat = String.valueOf(clat);
                    final String lng = String.valueOf(clng);

                    // The category is read now and captured for getParams, so changing the
                    // selection after this tap does not alter the queued request.
                    final String rvcat = (String)btnBook.getTag();

                    // Post params to be sent to the server

                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            "http://www.ride-server.example/api/androidnew/index_beeta.php", new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d(MyApplication.TAG, response);

                            try {
                                JSONObject responseObj = new JSONObject(response);
                                // Parsing json object response
                                // response will be a json object
                                String BookingDone = responseObj.getString(KEY_SUCCESS);


                                // A success of "1" fills the five rate rows and the estimate; any
                                // other value hides the fare panel. parseInt throws
                                // NumberFormatException on a non-numeric value, which the
                                // JSONException catch does not cover.
                                if(Integer.parseInt(BookingDone)==1) {
                                    fareDetails.setVisibility(View.VISIBLE);
                                    rate_amt1.setText(responseObj.getString("int_rs"));
                                    rate_amt2.setText(responseObj.getString("km_rs"));
                                    rate_amt3.setText(responseObj.getString("wait_rs"));
                                    rate_amt4.setText(responseObj.getString("night_rate"));
                                    rate_amt5.setText(responseObj.getString("min_pay"));

                                    estimate.setText(responseObj.getString("estimate"));

                                    // Example: int_km "1" gives "First km" and "After 1 km (per
                                    // 1km)"; int_km "3" gives "First 3 km" and "After 3 km (per
                                    // 1km)".
                                    if(Integer.parseInt(responseObj.getString("int_km"))==1){
                                        rate_text1.setText("First km");
                                    }else {
                                        String text1 =  "First " +responseObj.getString("int_km") + " km";
                                        rate_text1.setText(text1);
                                    }

                                    String text2 =  "After " +responseObj.getString("int_km") + " km (per 1km)";
                                    rate_text2.setText(text2);

                                }else{
                                    fareDetails.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Please try again.",
                                        Toast.LENGTH_LONG).show();

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(MyApplication.TAG, "Error: " + error.getMessage());
                            Toast.makeText(getActivity(), "Please try again.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }) {

                        // Volley calls getParams when it builds the POST body, so drop_lat and
                        // drop_lng hold whatever the last destination pick stored.
                        @Override
                        protected Map<String, String> getParams() {
                            // Posting params
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("tag", "meter_estimate");
                            params.put("vcat", rvcat);
                            params.put("lat", lat);
                            params.put("lng", lng);

                            params.put("dlat", String.valueOf(drop_lat));
                            params.put("dlng", String.valueOf(drop_lng));

                            Log.e(MyApplication.TAG, "Posting params: " + params.toString());

                            return params;
                        }
                    };

                    // Adding request to request queue
                    MyApplication.getInstance().addToRequestQueue(strReq);

                    // These rows switch before the server answers, so the confirm row appears even
                    // if the estimate request later fails.
                    confirmSet.setVisibility(View.VISIBLE);
                    btnBookSet.setVisibility(View.GONE);
                    vehicle_controls.setVisibility(View.GONE);
                    // set session data..
                    session.setTripStatus("1");
                }
            }
        });

        // Returns to category selection by hiding the confirm, fare and cancel rows. It also sets
        // trip status back to "0" so map moves reload drivers again, and restores the default
        // button labels.
        bookReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSet.setVisibility(View.GONE);
                fareDetails.setVisibility(View.GONE);
                btnCancelSet.setVisibility(View.GONE);
                btnBookSet.setVisibility(View.VISIBLE);
                vehicle_controls.setVisibility(View.VISIBLE);
                dispatching_panel.setVisibility(View.GONE);

                session.setTripStatus("0");
                resetButtonText();

            }
        });

        bookCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The booking id comes from the tag set by the status check or a successful
                // confirm.
                String bookingId = bookCancel.getTag().toString();

                cancelBooking(bookingId);

            }
        });


        // Posts the actual booking. On success it shows the dispatching panel, records the start
        // time and runs secondTask every second to count down and poll for a driver.
        bookConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - cLastClickTime < 1000){
                    return;
                }
                // Example: with taps at 5000 ms and 5600 ms of elapsed realtime, the second is
                // dropped since 600 < 1000, while a tap at 6100 ms passes. elapsedRealtime is
                // unaffected by wall-clock changes.
                cLastClickTime = SystemClock.elapsedRealtime();


                final LatLng centerOfMap = mMap.getCameraPosition().target;
                final double clat = centerOfMap.latitude;
                final double clng = centerOfMap.longitude;

                final String lat = String.valueOf(clat);
                final String lng = String.valueOf(clng);

                final String drop = txtDestination.getText().toString();
                final String pick = txtPickup.getText().toString();

                final String vcat = (String)btnBook.getTag();

                // Only a blank destination is rejected here; the placeholder check happens in the
                // Book handler that shows this row.
                if (drop.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Drop Location and Try Again! ", Toast.LENGTH_LONG).show();
                }
                else {
                    // Post params to be sent to the server

                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            "https://www.ride-server.example/api/androidnew/index_beeta.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(MyApplication.TAG, response);

                            try {
                                JSONObject responseObj = new JSONObject(response);
                                // Parsing json object response
                                // response will be a json object
                                String BookingDone = responseObj.getString(KEY_SUCCESS);

                                if (Integer.parseInt(BookingDone) == 1) {

                                    // Storing the id in the cancel button's tag is what lets
                                    // Cancel, secondTask's polling and a later Retry refer to this
                                    // booking.
                                    bookingId = responseObj.getString(BOOKING_ID_PHP);
                                    bookCancel.setTag(bookingId);

                                    dispatching_panel.setVisibility(View.VISIBLE);
                                    btnCancelSet.setVisibility(View.VISIBLE);
                                    top_bar_title.setVisibility(View.VISIBLE);
                                    btnBookSet.setVisibility(View.GONE);
                                    confirmSet.setVisibility(View.GONE);
                                    fareDetails.setVisibility(View.GONE);

                                    // get start time
                                    starttime = System.currentTimeMillis();
                                    // A Timer cannot be reused after cancel(), which the
                                    // broadcast, cancel and timeout paths call, so a fresh one is
                                    // created for each accepted booking.
                                    timer = new Timer();
                                    // The window is chosen from the button label: "Retry", set by
                                    // the timeout or a catInt 32 broadcast, gives 180 seconds, and
                                    // anything else gives 92.
                                    uptosec = 92;
                                    if(bookConfirm.getText().toString().equals("Retry")){
                                        uptosec = 180;
                                    }
                                    // The first run comes after one second, then one per second.
                                    // secondTask computes remaining time from starttime rather
                                    // than counting runs, so late ticks do not stretch the window.
                                    timer.schedule(new secondTask(), 1000, 1000);

                                } else {
                                    // Error in retrieve Booking Status
                                    Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();

                                }

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Please try again.",
                                        Toast.LENGTH_LONG).show();

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(MyApplication.TAG, "Error: " + error.getMessage());
                            Toast.makeText(getActivity(), "Please try again.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                            // Posting params
                            Map<String, String> params = new HashMap<String, String>();
                            // A retry sends booking_hire_retry plus bli, the previous booking id
                            // from bookCancel's tag, while a fresh booking sends an empty bli. The
                            // label is read when Volley builds the body, not at tap time.
                            String tag = "booking_hire";
                            String bli = "";

                            if(bookConfirm.getText().toString().equals("Retry")){
                                tag = "booking_hire_retry";
                                bli = (String) bookCancel.getTag();
                            }

                            params.put("tag", tag);
                            params.put("tittle", "");
                            params.put("cname", cName);
                            params.put("xname", cName);
                            params.put("taxi", vcat);
                            params.put("lat", lat);
                            params.put("lng", lng);
                            params.put("drop", drop);
                            params.put("mobile", cMobile);
                            //time
                            params.put("pdate", pDate);
                            params.put("ptime", pTime);
                            params.put("pickup", pick);
                            params.put("bli", bli);

                            Log.e(MyApplication.TAG, "Posting params: " + params.toString());

                            return params;
                        }
                    };

                    // Adding request to request queue
                    MyApplication.getInstance().addToRequestQueue(strReq);
                }
            }
        });


        // Client for places and fused location; onStart connects it, onStop disconnects it, and
        // this fragment receives its connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(LocationServices.API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // Optional arguments preset the pickup. When pickup is present, lat and lng must be
        // parseable doubles: onConnected and initilizeMapIcon parse them with Double.parseDouble
        // and use them instead of the device location or map center.
        Bundle bundle = this.getArguments();
        if (bundle != null) {

            mypickup = bundle.getString("pickup");
            mylat = bundle.getString("lat");
            mylng = bundle.getString("lng");
        }


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map is a child fragment of this layout, so it is found through the child fragment
        // manager; onMapReady receives it asynchronously.
        SupportMapFragment fragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview));
        fragment.getMapAsync(this);
    }

    /**
     * Registering here and unregistering in onPause keeps the receiver active only while the
     * fragment is resumed. The two calls must stay paired because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garsabex.ecomlanka.displayhire");

        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Stops the countdown so secondTask no longer runs once this view is being torn down.
     */
    @Override
    public void onDestroyView() {
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garsabex.ecomlanka.displayhire");
        }
    }


    /**
     * Stores the map for every handler that touches mMap. The camera-idle listener is installed
     * before setUpMap moves the camera, so that first move already triggers a driver reload.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(getOnCameraIdleListener());

        setUpMap();
    }

    /**
     * Restores the outline icon on every category button and swaps the call layout back to the
     * book row; category click handlers call it before highlighting their own button.
     */
    public void refreshicon(){
        call_layout.setVisibility(View.GONE);
        btnBookSet.setVisibility(View.VISIBLE);

        btnBike.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_bike);
        btnTuk.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_tuk);
        btnNano.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_mini);
        btnBudget.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_budget);
        btnCar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_car);
        btnVan.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_van);
        btnBuddy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_buddy);
        btnLorry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_lorry);
        btnBus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.app_bus);
        btnPackage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.package_line_4);
    }

    /**
     * Reloads drivers for the current category around the map center rather than the device
     * location.
     */
    public void refreshmap(){

        final LatLng centerOfMap = mMap.getCameraPosition().target;
        double lat = centerOfMap.latitude;
        double lng = centerOfMap.longitude;

        initilizeMapIcon(lat, lng);
    }

    /**
     * Cancels a booking on the server and restores the category selection screen. An id that is
     * blank after trimming skips the request; it only stops the timer and swaps the cancel row for
     * the book row.
     */
    public void cancelBooking(final String bookingId) {

        if(bookingId.trim().equals("")){
            timer.cancel();
            timer.purge();
            btnCancelSet.setVisibility(View.GONE);
            btnBookSet.setVisibility(View.VISIBLE);
        }else {
            // Post params to be sent to the server

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "http://www.ride-server.example/api/androidnew/index_beeta.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(MyApplication.TAG, response);

                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // Parsing json object response
                        // response will be a json object
                        String res = responseObj.getString(KEY_SUCCESS);

                        // Only a success of "1" stops the countdown and restores the selection
                        // panels; any other reply leaves the dispatching screen up with a toast.
                        if (Integer.parseInt(res) == 1) {

                            timer.cancel();
                            timer.purge();
                            btnCancelSet.setVisibility(View.GONE);
                            btnBookSet.setVisibility(View.VISIBLE);
                            vehicle_controls.setVisibility(View.VISIBLE);
                            dispatching_panel.setVisibility(View.GONE);

                        } else {

                            Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {

                        Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(MyApplication.TAG, "Error: " + error.getMessage());
                    Toast.makeText(getActivity(), "Please Try Again!",
                            Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting params
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tag", "cancel");
                    params.put("bookingId", bookingId);

                    Log.e(MyApplication.TAG, "Posting params: " + params.toString());

                    return params;
                }
            };

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(strReq);
        }

    }

    private static final String LOG_TAG = "PlaceSelectionListener";
    /**
     * Request codes that tell onActivityResult whether an autocomplete result is a pickup (1000)
     * or a drop (1001).
     */
    private static final int REQUEST_SELECT_PLACE = 1000;

    /**
     * JSON keys in the driver-search response.
     */
    private static final String TAG_TAXIS = "taxis";
    private static final String TAG_DRIVERS = "drivers";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_DIS = "distance";

    /**
     * Southwest and northeast corners passed to setBoundsBias, which favours autocomplete results
     * inside the box without excluding others.
     */
    private static final LatLngBounds BOUNDS_SRI_LANKA = new LatLngBounds(
            new LatLng(6.0450625, 79.1861236), new LatLng(9.7443435, 81.8997467));

    private static final int REQUEST_DROP_PLACE = 1001;

    private PlaceAutocompleteAdapter mAdapter;

    /**
     * Callback called when a place has been selected from the PlaceAutocomplete search field.
     */
    @Override
    public void onPlaceSelected(Place place) {
        Log.i(LOG_TAG, "Place Selected: " + place.getName());

        // Display attributions if required.
        if (!TextUtils.isEmpty(place.getAttributions())) {
            // Html.fromHtml renders the attribution markup as styled text in the pickup field.
            txtPickup.setText(Html.fromHtml(place.getAttributions().toString()));

        }
    }

    /**
     * Callback called when Place selection fails.
     */
    @Override
    public void onError(Status status) {
        Log.e(LOG_TAG, "onError: Status = " + status.toString());

        Toast.makeText(getActivity(), "Place selection failed: " + status.getStatusMessage(),
                Toast.LENGTH_SHORT).show();
    }



    /**
     * Routes autocomplete results by request code. A pickup moves the camera to the place and sets
     * the label to the formatted name and address. A drop sets its label and stores drop_lat and
     * drop_lng for the estimate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_PLACE) {

            if (resultCode == Activity.RESULT_OK) {

                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                onPlaceSelected(place);

                // The camera move later fires the idle listener. While trip status is "0", it
                // reloads drivers there and may overwrite the pickup label with a geocoded feature
                // name.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), previousZoomLevel));
                // This formatted text replaces any attribution text onPlaceSelected just wrote.
                txtPickup.setText(getString(R.string.formatted_place_data, place.getName(), place.getAddress()));

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                onError(status);
            }
        }

        if (requestCode == REQUEST_DROP_PLACE) {

            if (resultCode == Activity.RESULT_OK) {

                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                // When the place carries attributions, onPlaceSelected writes them into the pickup
                // field, not the destination field.
                onPlaceSelected(place);

                txtDestination.setText(getString(R.string.formatted_place_data, place.getName(), place.getAddress()));
                txtDestination.setTextColor(Color.BLACK);

                // Kept as doubles for the estimate request; the booking request sends the
                // destination text instead.
                drop_lat = place.getLatLng().latitude;
                drop_lng = place.getLatLng().longitude;

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                onError(status);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Once the API client connects, centers the map on the preset pickup from the arguments, or
     * else on the fused last location, then builds a location request. Nothing happens when
     * neither location permission is granted.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if ( ActivityCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {

            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            // A preset pickup wins over the device location; its coordinates come from the lat and
            // lng argument strings.
            if(mypickup != null){
                txtPickup.setText(mypickup);

                Double mlatitude = Double.parseDouble(mylat);
                Double mlongitude = Double.parseDouble(mylng);

                LatLng m = new LatLng(mlatitude, mlongitude);

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(m, previousZoomLevel);
                mMap.animateCamera(cameraUpdate);

            }else if (mLastLocation != null) {

                LatLng m = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                CameraUpdate zoom = CameraUpdateFactory.zoomTo(previousZoomLevel);

                mMap.moveCamera(CameraUpdateFactory.newLatLng(m));
                mMap.animateCamera(zoom);
            }

            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000); // Update location every 5 seconds
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Connecting here is what makes getLastLocation usable in the handlers; onStop disconnects to
     * pair it.
     */
    @Override
    public void onStart(){
        super.onStart();

        mGoogleApiClient.connect();
    }

    @Override
    public void onStop(){
        super.onStop();

        mGoogleApiClient.disconnect();
    }


    // left-pads schar with spad until it is len characters long
    private static String LPad(String schar, String spad, int len){
        String sret = schar;
        // Prepends spad once per missing character, so LPad("7", "0", 2) gives "07" while "12"
        // comes back unchanged. Strings longer than len are not cut, so "123" stays "123".
        for (int i=sret.length(); i < len; i++){
            sret = spad + sret;
        }
        return sret;
    }


    /**
     * Pickup preset from the fragment arguments. When mypickup is non-null, onConnected and every
     * initilizeMapIcon call use these values in place of the device location and map center.
     */
    private String mypickup;
    private String mylat,mylng;

    /**
     * Called from onMapReady. With a location permission, it enables the my-location layer and
     * centers on the platform LocationManager's last GPS fix, loading drivers there when no trip
     * is in progress. With no cached fix, the camera stays where it is.
     */
    private void setUpMap() {

        if ( ActivityCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission( getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {

            mMap.setMyLocationEnabled(true);

            LocationManager myLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            myLocationManager.getBestProvider(criteria, true);

            // Reads the cached fix of the "gps" provider, which is null if that provider has not
            // produced one.
            Location myLocation = myLocationManager.getLastKnownLocation("gps");

            if(myLocation != null) {

                double latitude = myLocation.getLatitude();
                double longitude = myLocation.getLongitude();

                LatLng latLng = new LatLng(latitude, longitude);

                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(previousZoomLevel));

                // get trip status
                trip_status = session.getTripStatus();
                if (Integer.parseInt(trip_status) == 0) {

                    initilizeMapIcon(latitude, longitude);

                }
            }
        }

    }

    /**
     * Restores the default category labels, overwriting any wait time that setButtonText put on a
     * button.
     */
    private void resetButtonText(){


        btnTuk.setText("3Wheeler");
        btnNano.setText("Mini Rs.45");
        btnCar.setText("Car");
        btnBike.setText("Bike");
        btnBudget.setText("Mini Rs.50");
        btnVan.setText("Van");
        btnBus.setText("Bus");
        btnBuddy.setText("Buddy Lorry");
        btnLorry.setText("Lorry");

    }

    /**
     * Writes the server's wait-time text onto the selected category's button. Only codes 2, 3, 4,
     * 7 and 11 are matched, so other categories keep their label. parseInt throws if the tag is
     * not numeric.
     */
    private void setButtonText(String dtext){

        String taxi = btnBook.getTag().toString();

        if(Integer.parseInt(taxi)==3){
            btnTuk.setText(dtext);

        }
        if(Integer.parseInt(taxi)==4){
            btnBudget.setText(dtext);
        }
        if(Integer.parseInt(taxi)==7){
            btnCar.setText(dtext);
        }
        if(Integer.parseInt(taxi)==11){
            btnNano.setText(dtext);
        }
        if(Integer.parseInt(taxi)==2){
            btnBike.setText(dtext);
        }
    }

    /**
     * Redraws the map for the selected category. It clears markers and labels and fills the pickup
     * label, then asks the server for drivers within radius 1.3 of the point and draws each as a
     * rotated marker. When a preset pickup exists, its coordinates replace the arguments.
     */
    private void initilizeMapIcon(double latitude, double longitude){

        // Clearing first keeps markers of a previous category or position from piling up, and
        // resetButtonText removes the old wait time before a new one is set.
        mMap.clear();
        resetButtonText();

        final Context appContext = getActivity();

        Geocoder geocoder; List<Address> addresses;
        geocoder = new Geocoder(appContext, Locale.ENGLISH);

        // With a preset pickup the label and point come from the arguments, so panning the map
        // does not move the search point.
        if(mypickup != null){
            txtPickup.setText(mypickup);

            latitude = Double.parseDouble(mylat);
            longitude = Double.parseDouble(mylng);

        }else {
            try {
                // Geocoder.getFromLocation blocks until the lookup completes and can return an
                // empty list; an IOException is treated like no result, leaving the pickup label
                // unchanged.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                addresses = null;
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {

                // Only the first match is used, and only its feature name goes into the label.
                Address address = addresses.get(0);
                String featureName = address.getFeatureName();

                txtPickup.setText(featureName);
            }
        }

        // The category is read once and captured, so the response handler and getParams use this
        // value even if the selection changes while the request is in flight.
        String taxi = btnBook.getTag().toString();
        // Creating volley request obj
        String url = "http://www.ride-server.example/api/androidnew/taxi.php?taxi="+taxi+"&lat="+latitude+"&lng="+longitude+"&radius=1.3";

        // Post params to be sent to the server

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(MyApplication.TAG, response);
                /*----------Method to Parse JSON Response String----------*/
                try {
                    // The reply is read for success, taxis as a count string, ditime, and a
                    // drivers array whose entries carry lat, lng, bear and distance.
                    JSONObject responseObj = new JSONObject(response);
                    // Parsing json object response
                    // response will be a json object
                    String res = responseObj.getString(KEY_SUCCESS);

                    // tuk_top is the fallback icon. Each == check compares the captured tag with a
                    // string literal by reference and, on a match, replaces the icon. 8 and 9
                    // share lorry_top, 4 and 11 share mini_top, and 13 has no entry.
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.tuk_top);


                    if(taxi=="2"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.bike_top);
                    }
                    if(taxi=="3"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.tuk_top);
                    }
                    if(taxi=="4"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.mini_top);
                    }
                    if(taxi=="5"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.van_top);
                    }
                    if(taxi=="6"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.bus_top);
                    }
                    if(taxi=="7"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
                    }
                    if(taxi=="8"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.lorry_top);
                    }
                    if(taxi=="9"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.lorry_top);
                    }
                    if(taxi=="11"){
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.mini_top);
                    }
                    if(Integer.parseInt(res)==1){


                        // A success with zero taxis is handled like a failure: the book button is
                        // hidden and the no-taxi button shown.
                        if(Integer.parseInt(responseObj.getString("taxis"))>0) {

                            String ditime = responseObj.getString("ditime");

                            btnBook.setVisibility(View.VISIBLE);
                            noTaxi.setVisibility(View.GONE);


                            drivers = responseObj.getJSONArray(TAG_DRIVERS);
                            // ditime is shown on the selected category's button through
                            // setButtonText.
                            setButtonText(ditime);

                            for (int i = 0; i < drivers.length(); i++) {

                                JSONObject c = drivers.getJSONObject(i);
                                double dlat = c.getDouble(TAG_LAT);
                                double dlng = c.getDouble(TAG_LNG);
                                double bear = c.getDouble("bear");
                                // getString throws JSONException when distance is absent, so every
                                // entry must include it even though the value is not kept.
                                c.getString(TAG_DIS);

                                // Anchor 0.5, 0.5 centers the icon on the driver's position, so
                                // rotation turns it in place. flat(true) keeps it lying on the
                                // map, so the bearing stays relative to north as the map rotates.
                                // Example: bear 90 turns the icon a quarter turn clockwise.
                                MarkerOptions marker = new MarkerOptions().position(new LatLng(dlat, dlng)).icon(icon).anchor(0.5f, 0.5f).rotation((float) bear).flat(true);
                                mMap.addMarker(marker);
                            }

                        } else{
                            // no drivers
                            btnBook.setVisibility(View.GONE);
                            noTaxi.setVisibility(View.VISIBLE);
                            resetButtonText();
                        }
                    }else{
                        // no drivers
                        btnBook.setVisibility(View.GONE);
                        noTaxi.setVisibility(View.VISIBLE);
                        resetButtonText();
                    }


                } catch (JSONException e) {
                    Toast.makeText(appContext, "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(MyApplication.TAG, "Error: " + error.getMessage());
                // The failure message depends on ConnectionDetector's current reading, separating
                // lost connectivity from other request errors.
                if (connectiondetector.isConnectingToInternet()) {
                    Toast.makeText(appContext, "Oh! something went wrong. Please try again.",
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(appContext, "No internet connection.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // The category is sent both in the query string and as the POST field tag.
                params.put("tag", taxi);


                Log.e(MyApplication.TAG, "Posting params: " + params.toString());

                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Builds the listener that onMapReady installs. Each time the camera stops, including after
     * moves made by code, it reloads drivers at the new center if no trip is in progress and hides
     * the keyboard from the pickup field.
     */
    public GoogleMap.OnCameraIdleListener getOnCameraIdleListener() {

        GoogleMap.OnCameraIdleListener idleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // get trip status
                trip_status = session.getTripStatus();
                // The session is read afresh here, so a "1" written by Book takes effect on the
                // next camera stop.
                if(Integer.parseInt(trip_status)==0) {

                    final LatLng centerOfMap = mMap.getCameraPosition().target;

                    final double clat = centerOfMap.latitude;
                    final double clng = centerOfMap.longitude;

                    initilizeMapIcon(clat,clng);
                    txtPickup.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtPickup.getWindowToken(), 0);

                }
            }
        };

        return idleListener;
    }

    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }


    /**
     * Shared by onCreateView and secondTask; each tick of secondTask replaces it with a new
     * handler.
     */
    private DatabaseHandler db;
    /**
     * One countdown tick. The part before runOnUiThread runs on the Timer's background thread and
     * only reads the stored mobile and the booking id. Everything that touches views or queues
     * requests is posted to the main thread.
     */
    class secondTask extends TimerTask {

        @Override
        public void run() {


            db = new DatabaseHandler(getActivity());
            HashMap<String, String> user = db.getUserDetailsV2();
            final String cMobile = user.get("mobile");

            // After a confirmed booking this tag holds the server's booking id, set in the Confirm
            // success handler.
            final String bookingId = bookCancel.getTag().toString();

            // View changes must happen on the main thread, so the countdown step is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    long millis = System.currentTimeMillis() - starttime;

                    // Remaining seconds come from the wall clock, not from the tick count.
                    // Example: with uptosec 92, 31500 ms elapsed gives 92 - 31 = 61 seconds.
                    int seconds = (int) (uptosec - (millis / 1000));
                    int minutes = seconds / 60;
                    // A poll is sent when the remaining seconds are a positive multiple of 30:
                    // with 92 that is at 90, 60 and 30, and with 180 at 150, 120, 90, 60 and 30.
                    // Because remaining time is derived from elapsed time, a late tick can skip or
                    // repeat a value.
                    int bar = seconds % 30;

                    Log.d(MyApplication.TAG, String.valueOf(bar));

                    if(seconds>0) {
                        if (bar == 0) {

                            // Post params to be sent to the server

                            StringRequest strReq = new StringRequest(Request.Method.POST,
                                    UserFunctions.loginURL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(MyApplication.TAG, response);

                                    /*----------Method to Parse JSON Response String----------*/
                                    try {
                                        JSONObject responseObj = new JSONObject(response);
                                        // Parsing json object response
                                        // response will be a json object
                                        String res = responseObj.getString(KEY_SUCCESS);

                                        // getInt throws JSONException when the hire id key is
                                        // absent, so such a reply goes to the catch below even
                                        // when success is not 1.
                                        int bID = responseObj.getInt(HIRE_ID_PHP);
                                        int bTime = responseObj.getInt(HIRE_ID_PHP);

                                        // On success, stop the countdown, hide the dispatch panel
                                        // and open TaxiActivity with the ids, on the back stack
                                        // like the broadcast path.
                                        if (Integer.parseInt(res) == 1) {

                                            timer.cancel();
                                            timer.purge();
                                            dispatching_panel.setVisibility(View.GONE);
                                            Fragment fragment = new TaxiActivity();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("bID", bID);
                                            bundle.putInt("bTime", bTime);
                                            fragment.setArguments(bundle);
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.replace(R.id.container_body, fragment);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }

                                    } catch (JSONException e) {
                                        Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }


                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(MyApplication.TAG, "Error: " + error.getMessage());
                                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }) {

                                @Override
                                protected Map<String, String> getParams() {
                                    // Posting params
                                    Map<String, String> params = new HashMap<String, String>();
                                    // The poll sends the booking id and stored mobile under tag
                                    // checknewv2; a success of 1 in the reply is treated as
                                    // acceptance.
                                    params.put("tag", "checknewv2");

                                    params.put("bookingId", bookingId);
                                    params.put("mobile", cMobile);


                                    Log.e(MyApplication.TAG, "Posting params: " + params.toString());

                                    return params;
                                }
                            };

                            // Adding request to request queue
                            MyApplication.getInstance().addToRequestQueue(strReq);

                        }
                    }

                    // The timeout runs only on the tick where remaining seconds is exactly 0. The
                    // timer stops, the booking is cancelled on the server and trip status returns
                    // to "0". The confirm row then reappears labelled Retry, with the no-response
                    // dialog.
                    if (minutes == 0 && seconds == 0) {

                        timer.cancel();
                        timer.purge();

                        /* cancel request */
                        String bookingId = bookCancel.getTag().toString();

                        // cancelBooking's reply arrives after the Retry layout below is set; on
                        // success it makes the book row and vehicle controls visible again over
                        // that layout.
                        cancelBooking(bookingId);

                        session.setTripStatus("0");

                        // The Retry label is what switches the next Confirm to booking_hire_retry
                        // and the 180-second window.
                        bookConfirm.setText("Retry");
                        confirmSet.setVisibility(View.VISIBLE);
                        btnBookSet.setVisibility(View.GONE);
                        vehicle_controls.setVisibility(View.GONE);
                        top_bar_title.setVisibility(View.GONE);
                        respond_bar.setVisibility(View.VISIBLE);
                        // display alert
                        // building the alert..
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage(R.string.respond_Label);
                        builder1.setCancelable(true);
                        builder1.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                        AlertDialog alert11 = builder1.create();
                        alert11.show();


                    }

                }
            });
        }
    }
}
