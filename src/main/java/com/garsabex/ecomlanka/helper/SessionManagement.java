/*
 * Keeps a driver's login session and the state of a running hire in their own private
 * SharedPreferences file, named differently from the one PrefManager opens, so equal key strings
 * in the two classes do not collide. createLogin writes the login values and createLogout blanks
 * them; location, vehicle category, trip status and the night flag each have a setter that commits
 * at once. getHireDetails gathers many hire and waiting keys into one map, and several of them,
 * such as the totals and waiting amounts, are never written by any method of this class, so they
 * read as null unless something else stores them in the same file.
 */
package com.garsabex.ecomlanka.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class SessionManagement {
	// Shared Preferences
	SharedPreferences pref;
	
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	
	// Context
	Context _context;
	
	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	// Sharedpref file name
	private static final String PREF_NAME = "GarsaBexPref";
	
	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLogged";
	
	/**
	 * The same "mobile" string PrefManager uses, but in a different preferences file, so the two
	 * values are stored separately.
	 */
	private static final String KEY_MOBILE = "mobile";

    private static final String KEY_DID = "did";
	
	private static final String KEY_TOKEN = "token";

    private static final String IS_HIRE ="IsHireOn";

    private static final String KEY_WAITING_OFF ="noWaiting";

    private static final String IS_NIGHT ="IsNightRate";

    /**
     * Written as a pair by updateLastLocation and also returned inside getHireDetails.
     */
    public static final String KEY_CUR_LAT = "cur_lat";
    public static final String KEY_CUR_LNG = "cur_lng";

    public static final int DAY_START = 5;
    public static final int DAY_END = 22;

    public static final String KEY_VCAT = "vcat";
    public static final String KEY_START_RATE = "rate";
    public static final String KEY_HIRE_ID = "hireId";
    public static final String KEY_SPEED = "taxiSpeed";


    //waiting
    public static final String KEY_TOTAL_WAITING = "TotalWaiting";
    public static final String KEY_HIRE_WAITING = "HireWaiting";
    public static final String KEY_HIRE_W_AMOUNT = "HireWaitingAmount";
    public static final String KEY_WAITING_SEC = "WaitingSec";
    public static final String KEY_WAITING_NIGHT = "HireWaitingNight";

    //hire
    public static final String KEY_HIRE_TOTAL = "HireTotal";
    public static final String KEY_HIRE_AMOUNT = "HireAmount";
    public static final String KEY_HIRE_KM = "HireKm";
    public static final String KEY_HIRE_KM_NIGHT = "HireKmNight";

    // trip
    public static final String KEY_TRIP = "trip";


	// Constructor
	public SessionManagement(Context context){
		this._context = context;
		// All instances share the file named by PREF_NAME, so committed values are visible through
		// any SessionManagement object.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

    /**
     * Built once per instance with a fixed GMT+5:30 zone; its time is the moment of construction
     * and does not advance afterwards.
     */
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
	
	/**
	 * Create login session
	 * */
	public void createLogin(String id, String mobile, String did, String token){
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		
		// Storing mobile in pref
		editor.putString(KEY_MOBILE, mobile);

        // Stored exactly as passed; createLogout later removes it along with the mobile and token.
        editor.putString(KEY_DID, did);
		
		// Storing token in pref
		editor.putString(KEY_TOKEN, token);

		
		// commit changes
		editor.commit();
	}

    /**
     * Passing null to putString removes each key, so later reads fall back to their defaults; trip
     * status, vehicle category, location and the night flag survive logout.
     */
    public void createLogout(){
        // Storing login value as FALSE
        editor.putBoolean(IS_LOGIN, false);

        // Clearing stored session values
        editor.putString(KEY_MOBILE, null);

        editor.putString(KEY_DID, null);

        editor.putString(KEY_TOKEN, null);


        // commit changes
        editor.commit();
    }

    /**
     * Latitude and longitude share one commit, so a reader never sees a new latitude paired with
     * an old longitude.
     */
    public void updateLastLocation(String lat, String lng){
        editor.putString(KEY_CUR_LAT,lat);
        editor.putString(KEY_CUR_LNG,lng);
        editor.commit();
    }

    /**
     * Returns a new map on each call with fifteen entries, each null if its key was never stored;
     * changes to the map are not written back.
     */
    public HashMap<String, String> getHireDetails() {
        HashMap<String, String> hire = new HashMap<String, String>();
        hire.put(KEY_VCAT, pref.getString(KEY_VCAT, null));
        hire.put(KEY_HIRE_TOTAL, pref.getString(KEY_HIRE_TOTAL, null));
        hire.put(KEY_HIRE_AMOUNT, pref.getString(KEY_HIRE_AMOUNT, null));
        hire.put(KEY_HIRE_KM, pref.getString(KEY_HIRE_KM, null));

        hire.put(KEY_TOTAL_WAITING, pref.getString(KEY_TOTAL_WAITING, null));
        hire.put(KEY_HIRE_WAITING, pref.getString(KEY_HIRE_WAITING, null));
        hire.put(KEY_HIRE_W_AMOUNT, pref.getString(KEY_HIRE_W_AMOUNT, null));
        hire.put(KEY_WAITING_SEC, pref.getString(KEY_WAITING_SEC, null));
        hire.put(KEY_SPEED, pref.getString(KEY_SPEED, null));

        hire.put(KEY_HIRE_KM_NIGHT, pref.getString(KEY_HIRE_KM_NIGHT, null));
        hire.put(KEY_WAITING_NIGHT, pref.getString(KEY_WAITING_NIGHT, null));
        hire.put(KEY_START_RATE, pref.getString(KEY_START_RATE, null));
        hire.put(KEY_HIRE_ID, pref.getString(KEY_HIRE_ID, null));
        hire.put(KEY_CUR_LAT, pref.getString(KEY_CUR_LAT, null));
        hire.put(KEY_CUR_LNG, pref.getString(KEY_CUR_LNG, null));

        return hire;
    }

    public void setTripStatus(String trip){
        editor.putString(KEY_TRIP,trip);
        // commit changes
        editor.commit();
    }

    public String getTripStatus(){
      String tripS = pref.getString(KEY_TRIP,null);
        // Falls back to "0" both when the key was never set and after setTripStatus(null) has
        // removed it, so callers never get null.
        if (tripS == null){
            tripS  = "0";
        }
        return tripS;
    }

    public void setVcat(String vcat){
        editor.putString(KEY_VCAT,vcat);
        // commit changes
        editor.commit();
    }

    public String getVcat(){
        return pref.getString(KEY_VCAT,null);
    }


    public void setIsNight(boolean is){
        editor.putBoolean(IS_NIGHT,is);
        // commit changes
        editor.commit();
    }

    /**
     * Defaults to false until setIsNight has been called.
     */
    public boolean getisNight(){
        return pref.getBoolean(IS_NIGHT,false);
    }
}
