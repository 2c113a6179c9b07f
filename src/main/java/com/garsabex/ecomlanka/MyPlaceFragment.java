/*
 * Lists the signed-in user's saved places and hands a chosen place to another screen. onCreateView
 * reads the stored mobile number, fetches the address list with JSONParser, turns each entry into
 * a row map and binds the rows to the list. A tap opens HomeFragment with the place as pickup, and
 * a long press opens PlaceFragment. Both pass the same five bundle keys and replace the fragment
 * in container_body.
 */
package com.garsabex.ecomlanka;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.JSONParser;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlaceFragment extends Fragment {
    UserFunctions userFunctions;
    private DatabaseHandler db;
    private	ListView myLocation;
    JSONArray contacts = null;

    TextView listCount;
    /**
     * Each TAG_ constant is both the JSON key of a place entry and the row map key bound by the
     * adapter.
     */
    private static final String TAG_ID = "loc_id";
    private static final String TAG_CAT = "loc_cat";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_ADDRESS = "address";

    private static final String TAG_KEY = "success";
    private static final String TAG_DELETE = "deleteid";
    /**
     * The place array sits under the "hires" key of the response.
     */
    private static final String TAG_CONTACTS = "hires";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.booking_location, container, false);
        myLocation = (ListView) rootView.findViewById(R.id.list);

        userFunctions = new UserFunctions();
        db = new DatabaseHandler(getActivity());
		HashMap<String, String> user = db.getUserDetailsV2();

        String phone = user.get("mobile");
        // The phone number goes into the query string of the address request.
        String url = "http://www.rides.example/api/android/myaddress.php?mobile=" + phone;


        //Hashmap  for ListView

        ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();

        JSONParser jParser = new JSONParser();
        // The result is returned directly, so onCreateView waits for the fetch before it builds
        // the list.
        JSONObject json = jParser.getJSONFromUrlAll(url);
		
		try {
			String resUser = json.getString(TAG_KEY);
			
			// Only success 1 fills rows; any other value leaves the list empty and shows no
			// message.
			if(Integer.parseInt(resUser) == 1){
				
				contacts = json.getJSONArray(TAG_CONTACTS);
				for(int i = 0; i < contacts.length(); i++){
					JSONObject c = contacts.getJSONObject(i);
					
					String id = c.getString(TAG_ID);
					String cat = c.getString(TAG_CAT);
					String lat = c.getString(TAG_LAT);
					String address = c.getString(TAG_ADDRESS);
                    String lng = c.getString(TAG_LNG);
					
					
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					
					// adding each child node to HashMap key => value
					map.put(TAG_ID, id);
					map.put(TAG_CAT, cat);
					map.put(TAG_LAT, lat);
					map.put(TAG_ADDRESS, address);
                    map.put(TAG_LNG, lng);
					
					// adding HashList to ArrayList
					contactList.add(map);
				}
			
			}
		}catch(JSONException e){
			// The adapter below is still built from the rows parsed before the error, so a failure
			// part way through gives a partial list.
			e.printStackTrace();
			Toast.makeText(getActivity(), "Please Try Again!", Toast.LENGTH_LONG).show();
		}

        // Binds loc_cat, lng, address, lat and loc_id to locCat, lng, address, lat and locId in
        // each list_address row.
        ListAdapter adapter = new SimpleAdapter(getActivity(), contactList,
                R.layout.list_address, new String[]{TAG_CAT,
                TAG_LNG, TAG_ADDRESS, TAG_LAT,TAG_ID}, new int[]{ R.id.locCat,
                R.id.lng, R.id.address, R.id.lat,R.id.locId});

        myLocation.setAdapter(adapter);

        // Selecting a saved place opens the home screen with it as the pickup
        myLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Values are read back from the row's views, so they are the strings the adapter
                // displayed.
                String locid = ((TextView) view.findViewById(R.id.locId)).getText().toString();
                String loccat = ((TextView) view.findViewById(R.id.locCat)).getText().toString();
                String lat = ((TextView) view.findViewById(R.id.lat)).getText().toString();
                String lng = ((TextView) view.findViewById(R.id.lng)).getText().toString();
                String address = ((TextView) view.findViewById(R.id.address)).getText().toString();

                Fragment fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("locid", locid);
                bundle.putString("loccat", loccat);
                bundle.putString("lat", lat);
                bundle.putString("lng", lng);
                bundle.putString("pickup", address);
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                // Replacing the body fragment leaves this list; the arguments are HomeFragment's
                // only link to the chosen place.
                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).commit();
            }
        });

        // A long press opens the saved place itself: book from it or remove it
        myLocation.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter returns the row's own map, so the long press reads the values
                // straight from the parsed data rather than from views.
                HashMap<String, String> place = (HashMap<String, String>) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("locid", place.get(TAG_ID));
                bundle.putString("loccat", place.get(TAG_CAT));
                bundle.putString("lat", place.get(TAG_LAT));
                bundle.putString("lng", place.get(TAG_LNG));
                bundle.putString("pickup", place.get(TAG_ADDRESS));
                Fragment fragment = new PlaceFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
                // Returning true consumes the long press, so the short click handler does not also
                // fire.
                return true;
            }
        });

        return rootView;
    }
}
