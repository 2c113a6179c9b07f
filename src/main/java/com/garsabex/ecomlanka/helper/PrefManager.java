/*
 * Persists the login profile, two parallel sets of fare-rate values, on/off flags, the messaging
 * token and hire identifiers in one private SharedPreferences file, through paired setters and
 * getters. The constructor opens the file and keeps a single Editor. Every write method stages its
 * values on that Editor and then calls commit(), which writes synchronously before returning.
 * Getters read straight from the preferences and return null or false for any key never written.
 * clearSession wipes the entire file, so rates, token, flags and hire values go along with the
 * login.
 */
package com.garsabex.ecomlanka.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class PrefManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "AndroidHive";

    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";

    /**
     * The stored key is the literal text on the right, not the constant's name; changing that text
     * would leave values already saved under the old key unreadable.
     */
    public static final String GO_ONLINE = "go_onlinr";
    public static final String TOKEN_CHANGE = "token_changed";

    private static final String KEY_NAME = "name";
    /**
     * Used only by setCusMobile/getCusMobile and kept apart from KEY_MOBILE, which holds the
     * logged-in user's own number.
     */
    public static final String KEY_CM = "cusMob"; //customer mobile
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_IS_ON = "on_off";
    private static final String KEY_EMAIL = "email";
    /**
     * KEY_MOBILE is written by createLogin and read by getUserDetails, while KEY_MOBILE_NUMBER is
     * a separate slot touched only by setMobileNumber/getMobileNumber; nothing here keeps the two
     * in step.
     */
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_API = "apikey";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_TOKEN = "fcmToken";
    public static final String KEY_LABEL = "label";
    public static final String KEY_HIRE_ID = "hire_id";
    public static final String KEY_HIRE = "hire";

    // company rate
    public static final String KEY_INT_KM = "int_km";
    /**
     * Company-rate keys: written together by createLogin and read back by getRateDetails and
     * getMinPay; values stay strings and are never parsed here.
     */
    public static final String KEY_INT_RS = "int_rs";
    public static final String KEY_WAIT_MIN = "wait_min";
    public static final String KEY_WAIT_RS = "wait_rs";
    public static final String KEY_KM_RS = "km_rs";
    public static final String KEY_MIN_PAY = "min_pay";
    public static final String KEY_NIGHT_RATE = "night_rate";


    // flat rate
    public static final String P_YES = "p";
    /**
     * Flat-rate counterparts, written by createRate and read by getFlatRateDetails; P_YES marks
     * whether they have been set.
     */
    public static final String P_INT_KM = "pint_km";
    public static final String P_INT_RS = "pint_rs";
    public static final String P_WAIT_MIN = "pwait_min";
    public static final String P_WAIT_RS = "pwait_rs";
    public static final String P_KM_RS = "pkm_rs";
    public static final String P_MIN_PAY = "pmin_pay";
    public static final String P_NIGHT_RATE = "pnight_rate";

    // Constructor
    public PrefManager(Context context) {
        this._context = context;
        // MODE_PRIVATE limits the file to this app, and every instance opens the same file by
        // PREF_NAME, so separate PrefManager objects see each other's committed values.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This one Editor is reused by every setter; since each setter commits straight after its
        // puts, nothing stays staged between calls.
        editor = pref.edit();
    }

    public void setIsWaitingForSms(boolean isWaiting) {
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, isWaiting);
        // commit() is synchronous, so the flag is already persisted when this method returns.
        editor.commit();
    }

    public boolean isWaitingForSms() {
        return pref.getBoolean(KEY_IS_WAITING_FOR_SMS, false);
    }

    public void setGoOnline(boolean goOnline) {
        editor.putBoolean(GO_ONLINE, goOnline);
        editor.commit();
    }

    public boolean isGoOnline() {
        return pref.getBoolean(GO_ONLINE, false);
    }

    public void setTokenChanged(boolean tokenChanged) {
        editor.putBoolean(TOKEN_CHANGE, tokenChanged);
        editor.commit();
    }

    public boolean isTokenChanged() {
        return pref.getBoolean(TOKEN_CHANGE, false);
    }

    public void setMobileNumber(String mobileNumber) {
        editor.putString(KEY_MOBILE_NUMBER, mobileNumber);
        editor.commit();
    }

    public String getMobileNumber() {
        // Null until setMobileNumber has been called, and again after clearSession.
        return pref.getString(KEY_MOBILE_NUMBER, null);
    }

    public String getApiKey() {
        // Only createLogin writes this key, so the result is null before login and after
        // clearSession.
        return pref.getString(KEY_API, null);
    }

    /**
     * Profile fields, company rates and the logged-in flag all go into one commit, so a reader
     * never sees the flag true without the rates beside it.
     */
    public void createLogin(String name, String email, String mobile,
                            String apikey, String int_km, String int_rs, String wait_min, String wait_rs, String km_rs, String night_rate, String min_pay) {
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_API, apikey);

        editor.putString(KEY_INT_KM , int_km);
        editor.putString(KEY_INT_RS , int_rs);
        editor.putString(KEY_WAIT_MIN, wait_min);
        editor.putString(KEY_WAIT_RS, wait_rs);
        editor.putString(KEY_KM_RS, km_rs);
        editor.putString(KEY_NIGHT_RATE, night_rate);
        // Storing login value as TRUE
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        // Put after the flag but before commit(), so it still lands in the same atomic write as
        // everything above.
        editor.putString(KEY_MIN_PAY, min_pay);

        // commit changes
        editor.commit();
    }

    /**
     * Sets P_YES to "1" in the same commit as the rates; setFlat can later overwrite P_YES on its
     * own, so getFlat reports whichever write came last.
     */
    public void createRate(String int_km, String int_rs, String wait_min, String wait_rs, String km_rs, String night_rate, String min_pay) {
        // Mark the flat rate as set
        editor.putString(P_YES, "1");
        editor.putString(P_INT_KM , int_km);
        editor.putString(P_INT_RS , int_rs);
        editor.putString(P_WAIT_MIN, wait_min);
        editor.putString(P_WAIT_RS, wait_rs);
        editor.putString(P_KM_RS, km_rs);
        editor.putString(P_NIGHT_RATE, night_rate);
        editor.putString(P_MIN_PAY, min_pay);

        // commit changes
        editor.commit();
    }

    public void createToken(String token) {
        // Logs a fixed message only; the token value itself is not written to the log.
        Log.d("FirebaseIIDServiceSave", "Refreshed token saved");
        editor.putString(KEY_TOKEN, token);
        // commit changes
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
    public boolean isOn() {
        return pref.getBoolean(KEY_IS_ON, false);
    }

    public void setIsOn(boolean isOn) {
        editor.putBoolean(KEY_IS_ON, isOn);
        // commit changes
        editor.commit();
    }

    public void clearSession() {
        // clear() drops every key in the file, not just login keys: rates, flat rates, token,
        // label and hire values are removed as well.
        editor.clear();
        editor.commit();
    }

    /**
     * KEY_NAME, KEY_EMAIL and KEY_MOBILE are private, so callers must look entries up by the
     * literal strings "name", "email" and "mobile"; any field never saved maps to null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        return user;
    }

    /**
     * Builds a fresh map keyed by the public KEY_* constants on each call, so editing the map does
     * not change what is stored; e.g. before any login all seven entries are null.
     */
    public HashMap<String, String> getRateDetails() {
        HashMap<String, String> rate = new HashMap<String, String>();
        rate.put(KEY_INT_KM, pref.getString(KEY_INT_KM, null));
        rate.put(KEY_INT_RS, pref.getString(KEY_INT_RS, null));
        rate.put(KEY_WAIT_MIN, pref.getString(KEY_WAIT_MIN, null));
        rate.put(KEY_WAIT_RS, pref.getString(KEY_WAIT_RS, null));
        rate.put(KEY_KM_RS, pref.getString(KEY_KM_RS, null));
        rate.put(KEY_NIGHT_RATE, pref.getString(KEY_NIGHT_RATE, null));
        rate.put(KEY_MIN_PAY, pref.getString(KEY_MIN_PAY, null));
        return rate;
    }
    /**
     * Reads the flat-rate values whether or not P_YES is set; check getFlat first to tell "never
     * set" from stored values.
     */
    public HashMap<String, String> getFlatRateDetails() {
        HashMap<String, String> rate = new HashMap<String, String>();
        rate.put(P_INT_KM, pref.getString(P_INT_KM, null));
        rate.put(P_INT_RS, pref.getString(P_INT_RS, null));
        rate.put(P_WAIT_MIN, pref.getString(P_WAIT_MIN, null));
        rate.put(P_WAIT_RS, pref.getString(P_WAIT_RS, null));
        rate.put(P_KM_RS, pref.getString(P_KM_RS, null));
        rate.put(P_NIGHT_RATE, pref.getString(P_NIGHT_RATE, null));
        rate.put(P_MIN_PAY, pref.getString(P_MIN_PAY, null));
        return rate;
    }

    /**
     * Returns "1" after createRate, whatever string setFlat last stored, or null if neither has
     * run since the last clear.
     */
    public String getFlat() {
        return pref.getString(P_YES, null);
    }

    public void setFlat(String id) {
        editor.putString(P_YES, id);
        editor.commit();
    }

    public String getMinPay() {
        // Same stored value that getRateDetails returns under KEY_MIN_PAY.
        return pref.getString(KEY_MIN_PAY, null);
    }

    public String getToken() {
        return pref.getString(KEY_TOKEN, null);
    }

    public String getLabel() {
        return pref.getString(KEY_LABEL, null);
    }

    public void setLabel(String label) {
        editor.putString(KEY_LABEL, label);
        editor.commit();
    }

    /**
     * KEY_HIRE_ID and KEY_HIRE are independent slots; setting one leaves the other untouched.
     */
    public void setHireId(String id) {
        editor.putString(KEY_HIRE_ID, id);
        editor.commit();
    }

    public String getHireId() {
        return pref.getString(KEY_HIRE_ID, null);
    }
    public void setHire(String id) {
        editor.putString(KEY_HIRE, id);
        editor.commit();
    }

    public String getHire() {
        return pref.getString(KEY_HIRE, null);
    }

    public void setCusMobile(String mobile) {
        editor.putString(KEY_CM, mobile);
        editor.commit();
    }

    public String getCusMobile() {
        return pref.getString(KEY_CM, null);
    }
}
