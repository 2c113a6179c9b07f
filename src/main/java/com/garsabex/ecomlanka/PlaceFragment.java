/*
 * Runs a booking screen built around a map: it loads nearby drivers as markers, suggests pickup
 * places and drop cities, and sends, polls and cancels a ride request. The chosen vehicle category
 * lives in the book button's tag; the vehicle buttons set it, and both marker loading and booking
 * read it. Moving the camera reloads markers around the new map centre. A successful booking
 * stores its id in the cancel button's tag and starts a Timer whose task counts down five minutes.
 * Every twenty seconds the task asks the server about the booking and swaps in the hire screen
 * once the booking is taken.
 */
package com.garsabex.ecomlanka;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garsabex.ecomlanka.common.PlaceAutocompleteAdapter;
import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.JSONParser;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{

    // geo bounds for place lookups
    private static final LatLngBounds BOUNDS_SRI_LANKA = new LatLngBounds(
            new LatLng(6.04506250, 79.18612360), new LatLng(9.74434350, 81.89974670));

    final int PLACES = 0;
    final int PLACES_DETAILS = 1;
    /**
     * Zoom level used for every camera move here; nothing shown changes it, so each move lands at
     * zoom 14.
     */
    private float previousZoomLevel = 14;

    /**
     * Driver array from the most recent marker load, replaced on each successful response.
     */
    JSONArray drivers = null;

    // views
    private AutoCompleteTextView txtPickup;
    private AutoCompleteTextView txtDestination;
    private TextView sent_to;
    private TextView viewed;
    private Button btnBook;
    private Button btnBookLatter;
    private Button btnDelete;
    private Button bookCancel;
    private Button hireCall;
    private Button hireCancel;
    private Button btnTuk, btnNano, btnCar;

    int mYear;
    int mMonth;
    int mDay;
    LinearLayout btnCancelSet;
    LinearLayout btnBookSet;
    RelativeLayout dispatching_panel;
    LinearLayout vactSelecter;
    private DatabaseHandler db;
    ProgressBar pending_progress;
    // place details
    private static String plat;
    /**
     * The place-detail fields here and below are static, so they are shared across all instances
     * of this fragment.
     */
    private static String plng;
    private static String ploccat;
    private static String plocid;
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";
    private static String BOOKING_ID_PHP = "booking_id";
    /**
     * Wall-clock time in milliseconds when the current booking succeeded; the countdown task
     * measures elapsed time from it.
     */
    long starttime = 0;
    String bookingId = "0";
    int hour;
    int minute;
    /**
     * A cancelled Timer cannot take new tasks, so booking makes a new Timer each time instead of
     * reusing this one.
     */
    Timer timer = new Timer();

    private static final String TAG_TAXIS = "taxis";
    private static final String TAG_DRIVERS = "drivers";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_DIS = "distance";


    /**
     * Handles a pickup suggestion tap: it hides the keyboard, asks the Places API for the chosen
     * place, and geocodes the suggestion's text to move the camera there. The camera move then
     * fires the camera-change listener, which reloads the driver markers around the new centre.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            txtPickup.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtPickup.getWindowToken(), 0);
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            // The Places request is asynchronous, and its callback runs later; the geocode below
            // runs at once on this thread.
            final String placeId = String.valueOf(item.placeId);
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            double[] coords = getGeocodeFromAddress(item.description.toString());
            // The geocoder helper returns (0, 0) when it finds nothing or fails, so that pair
            // means "no result" and the camera stays put.
            if (coords[0] != 0 || coords[1] != 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coords[0],coords[1]), previousZoomLevel));
            }
        }
    };

    /**
     * Receives the place lookup result and releases the buffer on both the failure and success
     * paths, since a PlaceBuffer holds resources until it is released.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }
            places.get(0);
            places.getAttributions();

            places.release();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_map, container, false);
        // Map setup is asynchronous; markers appear only after the map is ready and location
        // permission is granted.
        setUpMapIfNeeded();
        // load the city list for the destination suggestions
        String url = "http://www.ride-booking.example/budget/hire/location.php";
        JSONParser jParser = new JSONParser();
        // Fetches the city list synchronously while the view is being built, so view creation
        // waits for this request to finish.
        String json = jParser.getJSONFromUrlCity(url);
        // Any failure in parsing or in the response format is caught and logged, which leaves the
        // destination field without suggestions while the rest of the view still builds.
        try {
            JSONArray cityArray = new JSONArray(json);
            String[] citys = new String[cityArray.length()];
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject jobj = cityArray.getJSONObject(i);
                citys[i] = jobj.getString("value");
            }
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < citys.length; i++) {
                list.add(citys[i]);
            }
            // Sorted in natural String order, so the dropdown lists cities alphabetically
            // regardless of server order.
            Collections.sort(list);
            ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, list);
            // This is the same view as txtDestination, found again below.
            AutoCompleteTextView actCity = (AutoCompleteTextView) rootView.findViewById(R.id.destinationText);
            actCity.setAdapter(adapterCity);
        } catch (Exception e) {
            Log.e("Fail 3", e.toString());
        }
        txtPickup = (AutoCompleteTextView) rootView.findViewById(R.id.pickupText);
        txtDestination = (AutoCompleteTextView) rootView.findViewById(R.id.destinationText);
        mAdapter = new PlaceAutocompleteAdapter(getActivity());
        txtPickup.setAdapter(mAdapter);
        txtPickup.setOnItemClickListener(mAutocompleteClickListener);
        btnBook = (Button) rootView.findViewById(R.id.book);
        btnBookLatter = (Button) rootView.findViewById(R.id.bookLatter);
        bookCancel = (Button) rootView.findViewById(R.id.bookCancel);
        btnDelete = (Button) rootView.findViewById(R.id.bookd);
        btnTuk = (Button) rootView.findViewById(R.id.btn_tuk);
        btnNano = (Button) rootView.findViewById(R.id.btn_nano);
        btnCar = (Button) rootView.findViewById(R.id.btn_car);
        dispatching_panel = (RelativeLayout) rootView.findViewById(R.id.dispatching_panel);
        vactSelecter = (LinearLayout) rootView.findViewById(R.id.vactSelecter);
        btnBookSet = (LinearLayout) rootView.findViewById(R.id.row3);
        btnCancelSet = (LinearLayout) rootView.findViewById(R.id.row4);
        pending_progress = (ProgressBar) rootView.findViewById(R.id.pending_progress);
        sent_to = (TextView)rootView.findViewById(R.id.sent_to_count);
        viewed = (TextView)rootView.findViewById(R.id.viewed_count);
        // Puts the cursor after any existing text in the destination field.
        txtDestination.setSelection(txtDestination.getText().length());
        db = new DatabaseHandler(getActivity());
        // The stored user's name and mobile are captured once here and reused by every booking,
        // booking-later and delete request made from this view.
        HashMap<String, String> user = db.getUserDetailsV2();
        final String cName = user.get("name");
        final String cMobile = user.get("mobile");
        final UserFunctions userFunction = new UserFunctions();
        // The pickup time is set to 20 minutes ahead and fixed when the view is created, not when
        // Book is pressed. For example, a view built at 23:50 on 31 Dec gives 00:10 on 1 Jan of
        // the next year.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 20);
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based, hence +1. LPad turns "3" into "03", so March 5 gives a
        // date like 2024-03-05. A four-digit year is left as is.
        final String  pDate = LPad("" + mYear, "0", 2) + "-" + LPad("" + (mMonth + 1), "0", 2) + "-" + LPad("" + mDay, "0", 2);
        final String  pTime = LPad("" + hour, "0", 2) + ":" + LPad("" + minute, "0", 2);
        // Starts in the pre-booking state, with only the vehicle selector and booking buttons
        // shown.
        dispatching_panel.setVisibility(View.GONE);
        btnCancelSet.setVisibility(View.GONE);
        // The client is built here and connected in onStart. Fragments create their view before
        // onStart, so the client exists by the time connect runs.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(LocationServices.API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Each vehicle button stores its category code in the book button's tag: "3" for three
        // wheeler, "4" for budget car, "7" for standard car. It highlights its own icon in yellow,
        // reloads markers for that category around the current map centre, and sets its label.
        btnTuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBook.setTag("3");
                btnTuk.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_wheel_yellow);
                btnNano.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_nano_black);
                btnCar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_car_black);
                refreshmap();
                btnTuk.setText("Three Wheeler");
            }
        });
        btnNano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBook.setTag("4");
                btnTuk.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_wheel_blck);
                btnNano.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_nano_yellow);
                btnCar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_car_black);
                refreshmap();
                btnNano.setText("Budget Car");
            }
        });
        btnCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBook.setTag("7");
                btnTuk.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_wheel_blck);
                btnNano.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_nano_black);
                btnCar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vcat_car_yellow);
                refreshmap();
                btnCar.setText("Standard Car");
            }
        });
        final Bundle bundle = getArguments();
        // Book Later makes no server call. It gives the booking details to the time-picking
        // screen, which takes over the booking. Lat and lng come from the fragment arguments, not
        // the camera target.
        btnBookLatter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng target = mMap.getCameraPosition().target;
                final String plocid = bundle.getString("locid");
                final String ploccat = bundle.getString("loccat");
                final String clat = bundle.getString("lat");
                final String clng = bundle.getString("lng");
                // String.valueOf on a null String returns the text "null", so a missing argument
                // is passed on as that literal text.
                final String lat = String.valueOf(clat);
                final String lng = String.valueOf(clng);
                final String drop = txtDestination.getText().toString();
                final String pick = txtPickup.getText().toString();
                final String vcat = (String) btnBook.getTag();
                // A blank or whitespace-only drop location stops the request with a toast.
                if(drop.trim().length() == 0){
                    Toast.makeText(getActivity(), "Please Enter Drop Location and Try Again! ", Toast.LENGTH_LONG).show();
                }else {
                    Intent bookTime = new Intent(getActivity(), placeBookTimeActivity.class);
                    bookTime.putExtra("lat", lat);
                    bookTime.putExtra("lng", lng);
                    bookTime.putExtra("drop", drop);
                    bookTime.putExtra("vcat", vcat);
                    bookTime.putExtra("cname", cName);
                    bookTime.putExtra("cmobile", cMobile);
                    bookTime.putExtra("plocid", plocid);
                    bookTime.putExtra("ploccat", ploccat);
                    bookTime.putExtra("pick", pick);
                    startActivity(bookTime);
                }

            }
        });
        // Book sends the request right away, using the pickup date and time computed when the view
        // was built. On success the view switches to the dispatching state and polling starts.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String plocid = bundle.getString("locid");
                final String ploccat = bundle.getString("loccat");
                LatLng target = mMap.getCameraPosition().target;
                final String clat = bundle.getString("lat");
                final String clng = bundle.getString("lng");
                final String lat = String.valueOf(clat);
                final String lng = String.valueOf(clng);
                final String drop = txtDestination.getText().toString();
                final String pick = txtPickup.getText().toString();
                final String vcat = (String) btnBook.getTag();

                if(drop.trim().length() == 0){
                    Toast.makeText(getActivity(), "Please Enter Drop Location and Try Again! ", Toast.LENGTH_LONG).show();
                }else {
                    // The request runs synchronously on the UI thread, and the click handler waits
                    // for its response.
                    JSONObject json = userFunction.registerUserNew("", cMobile, cName, cName, vcat, lat, lng, drop, plocid, ploccat, pDate, pTime);
                    try {
                        if (json.getString(KEY_SUCCESS) != null) {
                            String BookingDone = json.getString(KEY_SUCCESS);
                            // success must parse as an int. The value 1 means booked; any other
                            // number shows a retry toast, and a non-numeric value throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            if (Integer.parseInt(BookingDone) == 1) {
                                bookingId = json.getString(BOOKING_ID_PHP);
                                // The cancel button's tag carries the booking id. Both the cancel
                                // handler and the polling task read it from there.
                                bookCancel.setTag(bookingId);
                                vactSelecter.setVisibility(View.GONE);
                                dispatching_panel.setVisibility(View.VISIBLE);
                                btnCancelSet.setVisibility(View.VISIBLE);
                                btnBookSet.setVisibility(View.GONE);
                                // Sets the countdown origin just before scheduling. The task then
                                // runs immediately and every 500 ms after that.
                                starttime = System.currentTimeMillis();
                                timer = new Timer();
                                timer.schedule(new secondTask(), 0, 500);
                            } else {
                                Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Asks for confirmation, then asks the server to remove the saved place named by the
        // arguments' locid and loccat. Only failure is reported; success changes nothing on
        // screen.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to remove this place from your list?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String plocid = bundle.getString("locid");
                                String ploccat = bundle.getString("loccat");
                                JSONObject json = userFunction.removeAddress(cMobile, plocid, ploccat);
                                try {
                                    if (json.getString(KEY_SUCCESS) != null) {
                                        String BookingDone = json.getString(KEY_SUCCESS);
                                        if (Integer.parseInt(BookingDone) != 1) {
                                            Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // An empty booking id in the tag means there is nothing to cancel on the server, so the
        // handler only stops polling and restores the booking buttons. Otherwise the view returns
        // to its pre-booking state only after the server confirms the cancellation with success 1.
        bookCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bookingId = bookCancel.getTag().toString();

                if(bookingId.trim().equals("")){
                    timer.cancel();
                    timer.purge();
                    btnCancelSet.setVisibility(View.GONE);
                    btnBookSet.setVisibility(View.VISIBLE);
                }else{
                    JSONObject jsonCancel = userFunction.cancelBooking(bookingId);
                    try {
                        if (jsonCancel.getString(KEY_SUCCESS) != null) {
                            String res = jsonCancel.getString(KEY_SUCCESS);
                            if (Integer.parseInt(res) == 1) {
                                timer.cancel();
                                timer.purge();
                                btnCancelSet.setVisibility(View.GONE);
                                btnBookSet.setVisibility(View.VISIBLE);
                                vactSelecter.setVisibility(View.VISIBLE);
                                dispatching_panel.setVisibility(View.GONE);
                            }else{
                                Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


        return  rootView;

    }

    /**
     * Returns {lat, lng} for the best match, or {0, 0} when there is no match or geocoding throws.
     * The lookup is retried once on an empty result. It is a blocking call on the caller's thread.
     */
    private double[] getGeocodeFromAddress(String addressString) {

        double[] coords = new double[2];

        Geocoder geocoder = new Geocoder(getActivity());
        try {
            List<Address> geoResults = geocoder.getFromLocationName(addressString, 1);

            if (geoResults.size() == 0) {
                geoResults = geocoder.getFromLocationName(addressString, 1);
            }
            if (geoResults.size() > 0) {
                Address addr = geoResults.get(0);

                coords[0] = addr.getLatitude();

                coords[1] = addr.getLongitude();
            }

        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        return coords;
    }

    /**
     * Creates a Spanned object that contains the place's details.
     * @param res The resources of the application
     * @param name The place's name
     * @param address The place's address
     * @param phoneNumber The place's phone number
     * @param websiteUri The place's website
     * @return The formatted details
     */
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                              CharSequence address, CharSequence phoneNumber, Uri websiteUri) {

        return Html.fromHtml(res.getString(R.string.place_details, name, id, address, phoneNumber,
                websiteUri));

    }

    /**
     * Shows the numeric error code from the failed connection. No retry or resolution is
     * attempted.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getActivity(),
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the map again on every resume, so setUpMap runs again and the camera recentres
        // on the argument location or the default point.
        setUpMapIfNeeded();
    }

    @Override
    public void onDestroyView() {
        // Stops any running countdown so the task does not touch views that are being destroyed.
        timer.cancel();
        mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapview));
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The child map fragment is removed only while it is resumed; otherwise it is left in
        // place.
        if (mapFragment.isResumed()) {
            ft.remove(mapFragment);
            ft.commit();
        }
        super.onDestroyView();
    }

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;

    /**
     * The map arrives through a callback, so mMap stays null until onMapReady runs. Code that uses
     * mMap, such as the vehicle buttons and Book, assumes the map is ready.
     */
    private void setUpMapIfNeeded() {
        mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapview));
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap=googleMap;
                setUpMap();
            }
        });

    }

    private void setUpMap() {
        // Without fine or coarse location permission this does nothing: no camera move, no camera
        // listener and no markers.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            Bundle bundle = getArguments();
            // With arguments, lat and lng must be numeric strings, because Double.parseDouble
            // throws otherwise. The pickup text is filled from the pickup key. Without arguments,
            // a fixed default point is used and the pickup field is left alone.
            if(bundle != null){
                String plat = bundle.getString("lat");
                String plng = bundle.getString("lng");
                String address = bundle.getString("pickup");
                double latitude = Double.parseDouble(plat);
                double longitude = Double.parseDouble(plng);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), previousZoomLevel));
                // The listener is set after the animation call, and camera changes then reload
                // markers and hide the keyboard.
                mMap.setOnCameraChangeListener(getCameraChangeListener());
                txtPickup.setText(address);
                initilizeMapIcon(latitude,longitude);
            }else{
                double latitude = 6.854995;
                double longitude = 79.882217;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), previousZoomLevel));
                mMap.setOnCameraChangeListener(getCameraChangeListener());
                initilizeMapIcon(latitude,longitude);
            }
        }
    }
    /**
     * Reloads markers for the current category around the current map centre without moving the
     * camera.
     */
    public void refreshmap(){
        LatLng center = mMap.getCameraPosition().target;
        double lat = center.latitude;
        double lng = center.longitude;
        initilizeMapIcon(lat,lng);
    }
    /**
     * Each camera change reloads drivers around the new centre with a network request, so panning
     * triggers one fetch per change event.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener()
    {
        return new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition position)
            {
                Log.d("Zoom", "Zoom: " + position.zoom);
                LatLng center = mMap.getCameraPosition().target;
                double lat = center.latitude;
                double lng = center.longitude;
                initilizeMapIcon(lat,lng);
                txtPickup.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPickup.getWindowToken(), 0);
            }
        };
    }
    /**
     * Clears every map marker, then draws one marker per driver the server returns near the given
     * point for the selected category. The book button's tag must already hold a category, because
     * a null tag makes toString throw.
     */
    private void initilizeMapIcon(double latitude,double longitude){
        mMap.clear();
        Context appContext = getActivity();
        Geocoder geocoder = new Geocoder(appContext, Locale.ENGLISH);
        String taxi = btnBook.getTag().toString();
        // The three-wheeler icon is the default, so a tag other than "3", "4" or "7" still gets
        // drawn with it.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.wheell);
            if("3".equals(taxi)){
                icon = BitmapDescriptorFactory.fromResource(R.drawable.wheell);
            }
            if("4".equals(taxi)){
                icon = BitmapDescriptorFactory.fromResource(R.drawable.nanol);
            }
            if("7".equals(taxi)){
                icon = BitmapDescriptorFactory.fromResource(R.drawable.carl);
            }
        JSONParser jParser = new JSONParser();
        // The radius is fixed at 1.3 in whatever unit the server uses. The category and
        // coordinates are put into the query as they are, using Java's default number formatting.
        String url = "http://www.ride-booking.example/api/android/taxi.php?taxi="+taxi+"&lat="+latitude+"&lng="+longitude+"&radius=1.3";
        JSONObject jsonTaxi = jParser.getJSONFromUrlAll(url);
        try {
            String resTaxi = jsonTaxi.getString(KEY_SUCCESS);
            // The driver array is read only when success is 1. A taxis count of 0 shows a toast,
            // and the loop still runs over whatever array is returned.
            if (Integer.parseInt(resTaxi) == 1) {
                String taxis = jsonTaxi.getString(TAG_TAXIS);
                if (Integer.parseInt(taxis) == 0) {
                    Toast.makeText(getActivity(), "Sorry! Currenty No Taxis Available Arround You.", Toast.LENGTH_SHORT).show();
                }
                drivers = jsonTaxi.getJSONArray(TAG_DRIVERS);
                for (int i = 0; i < drivers.length(); i++) {
                    // Each driver entry must have numeric lat and lng; a bad entry throws
                    // JSONException and stops drawing the rest.
                    JSONObject c = drivers.getJSONObject(i);
                    double dlat = c.getDouble(TAG_LAT);
                    double dlng = c.getDouble(TAG_LNG);
                    String ddis = c.getString(TAG_DIS);
                    MarkerOptions marker = new MarkerOptions().position(new LatLng(dlat,dlng));
                    marker.icon(icon);
                    mMap.addMarker(marker);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Connection callbacks are registered but do nothing, so Places calls depend only on the
     * client being connected at the time.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the fragment is
        // started.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Timer task for a pending booking. It reads the user and the booking id on the timer thread,
     * then does all the view work and the status request on the UI thread.
     */
    class secondTask extends TimerTask {

        @Override
        public void run() {
            // Creates a new database handler on each tick and replaces the fragment's db field
            // with it.
            db = new DatabaseHandler(getActivity());
            HashMap<String, String> users = db.getUserDetailsV2();
            final String cMobile = users.get("mobile");
            final String bookingId = bookCancel.getTag().toString();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long millis = System.currentTimeMillis() - starttime;
                    // Counts down from 300 seconds. For example, 45,000 ms elapsed gives seconds =
                    // 255, minutes = 4, progress cp = 85, and after the modulo seconds = 15, bar =
                    // 15, so there is no poll.
                    int seconds = (int) (300 - (millis / 1000));
                    int minutes = seconds / 60;
                    int cp = seconds * 100 / 300;
                    pending_progress.setProgress(cp);
                    seconds = seconds % 60;
                    // bar is 0 when seconds within the minute is 0, 20 or 40, so polling happens
                    // about every 20 seconds, including on the first tick (300 % 60 = 0). Because
                    // ticks come every 500 ms and seconds are truncated, two ticks can fall in the
                    // same matching second.
                    int bar = seconds % 20;

                    if(bar == 0){
                        // Checking the booking status
                        UserFunctions userFunction = new UserFunctions();
                        JSONObject json = userFunction.checkBookingNew(bookingId, cMobile);
                        Log.d("tag", json.toString());
                        try {
                            // Shows the server's message and success value together in the sent-to
                            // label.
                            if (json.getString(KEY_SUCCESS) != null) {
                                String hres = json.getString(KEY_SUCCESS);
                                String sent = json.getString(KEY_ERROR_MSG);
                                sent_to.setText(sent + " : " + hres);
                                String hire_id = json.getString("hire_id");
                                // Success 1 means a hire was assigned. Polling stops and the
                                // TaxiActivity fragment replaces the main container, receiving
                                // hire_id under both bID and bTime. hire_id must parse as an int.
                                if (Integer.parseInt(hres) == 1) {
                                    timer.cancel();
                                    timer.purge();
                                    Fragment fragment = new TaxiActivity();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("bID", Integer.parseInt(hire_id));
                                    bundle.putInt("bTime", Integer.parseInt(hire_id));
                                    fragment.setArguments(bundle);
                                    FragmentManager fragmentManager = getFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.container_body, fragment)
                                            .commit();
                                    vactSelecter.setVisibility(View.GONE);
                                    dispatching_panel.setVisibility(View.GONE);
                                    btnCancelSet.setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(getActivity(), "Please wait!! " + hire_id, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }



                    // When exactly 300 s have elapsed, minutes and seconds are both 0, so the
                    // countdown stops. The panels are left as they are.
                    if (minutes == 0 && seconds == 0) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            });
        }
    }

    /**
     * Left-pads by adding inchar to the front until the length reaches max. For example, LPad("7",
     * "0", 2) returns "07". A string that is already max long or longer, like "2024", comes back
     * unchanged.
     */
    private static String LPad(String Rstring, String inchar, int max) {
        String sret = Rstring;
        for (int i = sret.length(); i < max; i++ )  {
            sret = inchar + sret;
        }
        return sret;
    }
}
