/*
 * Sends requests to a remote API and reads local state on the device. Each request method builds
 * an ordered list of name/value pairs that starts with a "tag" pair. It passes that list, with one
 * of two URL fields, to a shared JSONParser and returns the parser's JSONObject unchanged. The
 * boolean and string helpers each build a new DatabaseHandler from the supplied Context and read
 * or clear its stored data. activateUserV2 joins the two paths by copying stored user details into
 * its request. Nothing is kept between calls except the parser and the static URL and tag fields.
 */
package com.garsabex.ecomlanka.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	
	/**
	 * Created once in the constructor and reused by every request method, so all requests made
	 * through one instance go through the same parser object.
	 */
	private JSONParser jsonParser;

	//URL of the PHP API
	public static String loginURL = "https://www.booking-service.example/api/androidnew/index_alpa.php";
	/**
	 * Holds the same string as loginURL, so methods that use registerURL reach the same endpoint
	 * as those that use loginURL; changing only one field would split the requests between two
	 * addresses.
	 */
	public static String registerURL = "https://www.booking-service.example/api/androidnew/index_alpa.php";
	
	/**
	 * Each tag field is sent under the key "tag" as the first pair of a request. These fields are
	 * static and not final, so every instance shares them, and reassigning one changes all later
	 * requests that read it.
	 */
	public static String login_tag = "login";
	public static String device_tag = "device";
	public static String register_tag = "register";
	public static String booking_tag = "booking_hire";
	public static String register_tag_new = "booking";
	public static String code_tag = "code";
	public static String driver_code_tag = "driver_code";
	public static String activate_tag = "activation";
	public static String cancel_tag = "cancel";
	public static String restart_tag = "restart";
	public static String active_driver_tag = "active_driver";
	public static String location_tag = "location";
	public static String update_tag = "update";
	public static String bookStatus_tag = "bookStatus";
	public static String ratting_tag = "ratting";
	
	//constructor
	public UserFunctions(){
		// Every request method dereferences jsonParser, so it must be set before any of them runs.
		jsonParser = new JSONParser();
	}
	
	//Function to Login User
	public JSONObject loginUser(String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The tag pair goes in before the method's own pairs; every request method in this class
		// keeps this tag-first order.
		params.add(new BasicNameValuePair("tag", login_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		//getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		return json;
	}
	
	//Function to get Booking Status
		public JSONObject bookStatus(String mobile){
			//Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Uses loginURL rather than registerURL; both hold the same value, so the request
			// reaches the same place.
			params.add(new BasicNameValuePair("tag", bookStatus_tag));
			params.add(new BasicNameValuePair("mobile", mobile));
			//getting JSON Object
			JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
			return json;
		}
	
	public JSONObject registerDevice(String mobile, String deviceId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", device_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		// The device id is sent under the key "deviceid", while loginCode and loginCodeDriver send
		// theirs as "device_id"; keep each spelling as it is when editing.
		params.add(new BasicNameValuePair("deviceid", deviceId));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}
	
	public JSONObject loginCode(String mobile, String device_id){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// loginCode and loginCodeDriver build identical lists and differ only in the tag: code_tag
		// here, driver_code_tag there.
		params.add(new BasicNameValuePair("tag", code_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("device_id", device_id));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}
	
	/**
	 * All three values are passed through as strings; the rating is not checked for range or
	 * format here.
	 */
	public JSONObject hireRatting(String ratting, String hireId, String comment){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", ratting_tag));
		params.add(new BasicNameValuePair("ratting", ratting));
		params.add(new BasicNameValuePair("hireid", hireId));
		params.add(new BasicNameValuePair("comment", comment));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}
	
	public JSONObject loginCodeDriver(String mobile, String device_id){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", driver_code_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("device_id", device_id));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}
	
	public JSONObject driverLocation(String mobile, String code, double latitude, double longitude){
		// Double.toString gives the shortest decimal form, for example 6.9271 becomes "6.9271".
		// Magnitudes below 0.001 switch to exponent form, so 0.0001 becomes "1.0E-4".
		String lat = Double.toString(latitude);
		String lng = Double.toString(longitude);
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", location_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lng", lng));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}
	
	//First time Code Activate.
	public JSONObject activateUser(String mobile, String code, String regId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends only the values passed in; activateUserV2 uses the same tag but adds stored
		// profile fields.
		params.add(new BasicNameValuePair("tag", activate_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("regId", regId));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		//return json
		return json;
	}
	
	/**
	 * Reads name, email and referral through getUserDetailsV2 before building the request. A key
	 * missing from the returned map yields null for that value, and it is still added as a pair.
	 */
	public JSONObject activateUserV2(String mobile, String code, String regId, Context context){
		DatabaseHandler db = new DatabaseHandler(context);		
		HashMap<String,String> user = new HashMap<String, String>();
		user = db.getUserDetailsV2();		
		String cName = user.get("name");
		String cEmail = user.get("email");
		String cReferral = user.get("referral");
		
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", activate_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("name", cName));
		params.add(new BasicNameValuePair("email", cEmail));
		params.add(new BasicNameValuePair("referral", cReferral));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		//return json
		return json;
	}
	
	/**
	 * Unlike activateUserV2, name and email come from the arguments, not from the local database.
	 */
	public JSONObject updateUserV2(String mobile, String name, String email){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", update_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		//return json
		return json;
	}
	
	/**
	 * cancelBooking sends cancel_tag with only the booking id, while cancelHire sends a literal
	 * "cancelHire" tag plus a reason.
	 */
	public JSONObject cancelBooking(String bookingId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", cancel_tag));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject restartBooking(String bookingId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", restart_tag));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject checkBooking(String bookingId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This tag is a string literal, not one of the static fields, so reassigning those fields
		// does not change this request; the same holds for every other method that uses a literal
		// tag.
		params.add(new BasicNameValuePair("tag", "check"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject checkBookingNew(String bookingId, String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Differs from checkBooking in its tag and in the extra mobile pair.
		params.add(new BasicNameValuePair("tag", "checknewv2"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject detailsBooking(String bookingId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the id under "bookingId", whereas detailsOfHire and detailsOfNewHire send theirs
		// under "hire_id".
		params.add(new BasicNameValuePair("tag", "hire_details"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	//Hire Details
	public JSONObject detailsOfHire(String hire_id, String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "old_hire_details"));
		params.add(new BasicNameValuePair("hire_id", hire_id));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject detailsOfNewHire(String hire_id, String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Identical to detailsOfHire except for the tag value.
		params.add(new BasicNameValuePair("tag", "new_hire_details"));
		params.add(new BasicNameValuePair("hire_id", hire_id));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject bookingDetails(String bookingId, String code){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends a code next to the booking id; placeBooking and resetBooking send the booking id
		// alone.
		params.add(new BasicNameValuePair("tag", "booking_details"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject placeBooking(String bookingId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "details"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject resetBooking(String bookingId){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "reset"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject cancelHire(String bookingId, String reason){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "cancelHire"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		params.add(new BasicNameValuePair("reason", reason));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * The amount is passed through as a string with no formatting or checks in this method.
	 */
	public JSONObject endHire(String hireId, String amount, String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "endHire"));
		params.add(new BasicNameValuePair("hire_id", hireId));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * The pairs are added in the order dc, packadge, amount, mobile, which differs from the
	 * parameter order mobile, amount, dc, packadge, so callers must pass arguments by position,
	 * not by the order of the request.
	 */
	public JSONObject bankPayment(String mobile, String amount,String dc, String packadge){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "bankPayment"));
		params.add(new BasicNameValuePair("dc", dc));
		params.add(new BasicNameValuePair("packadge", packadge));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * lat and lng are boxed Doubles that are unboxed for Double.toString, so a null value throws
	 * NullPointerException before any request is built.
	 */
	public JSONObject houseNumberUpdate(Double lat, Double lng, String hire_id, String houseNo){
		String latitude = Double.toString(lat);
		String longitude = Double.toString(lng);
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "houseNumber"));
		params.add(new BasicNameValuePair("lat", latitude));
		params.add(new BasicNameValuePair("lng", longitude));
		params.add(new BasicNameValuePair("hire_id", hire_id));
		params.add(new BasicNameValuePair("houseNo", houseNo));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject reloadPayment(String mobile, String amount,String rnumber, String packadge){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The rnumber argument is sent under the key "number".
		params.add(new BasicNameValuePair("tag", "reload"));
		params.add(new BasicNameValuePair("number", rnumber));
		params.add(new BasicNameValuePair("packadge", packadge));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * acceptHire and rejectHire build identical lists apart from the tag.
	 */
	public JSONObject acceptHire(String bookingId, String tbl, String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "acceptHire"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		params.add(new BasicNameValuePair("tbl", tbl));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject rejectHire(String bookingId, String tbl, String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "rejectHire"));
		params.add(new BasicNameValuePair("bookingId", bookingId));
		params.add(new BasicNameValuePair("tbl", tbl));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * The phone argument is sent under the key "mobile" and added last. lat and lng arrive here as
	 * strings, unlike driverLocation, which converts doubles.
	 */
	public JSONObject registerUser(String tittle, String phone,
			String cname, String xname, String taxi, String lat, String lng, String drop){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", register_tag));
		params.add(new BasicNameValuePair("tittle", tittle));
		params.add(new BasicNameValuePair("cname", cname));
		params.add(new BasicNameValuePair("xname", xname));
		params.add(new BasicNameValuePair("taxi", taxi));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lng", lng));
		params.add(new BasicNameValuePair("drop", drop));
		params.add(new BasicNameValuePair("mobile", phone));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
		
	/**
	 * Uses booking_tag and adds pdate, ptime and pickup after the fields that registerUser also
	 * sends.
	 */
	public JSONObject registerHire(String tittle, String phone,
			String cname, String xname, String taxi, String lat, String lng, 
			String drop, String pdate, String ptime, String pickup){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", booking_tag));
		params.add(new BasicNameValuePair("tittle", tittle));
		params.add(new BasicNameValuePair("cname", cname));
		params.add(new BasicNameValuePair("xname", xname));
		params.add(new BasicNameValuePair("taxi", taxi));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lng", lng));
		params.add(new BasicNameValuePair("drop", drop));
		params.add(new BasicNameValuePair("mobile", phone));
		params.add(new BasicNameValuePair("pdate", pdate));
		params.add(new BasicNameValuePair("ptime", ptime));
		params.add(new BasicNameValuePair("pickup", pickup));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
		
	/**
	 * Uses register_tag_new and adds locid and loccat before pdate and ptime; there is no pickup
	 * pair here.
	 */
	public JSONObject registerUserNew(String tittle, String phone,
			String cname, String xname, String taxi, String lat, String lng, String drop,
			String locid, String loccat, String pdate, String ptime){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", register_tag_new));
		params.add(new BasicNameValuePair("tittle", tittle));
		params.add(new BasicNameValuePair("cname", cname));
		params.add(new BasicNameValuePair("xname", xname));
		params.add(new BasicNameValuePair("taxi", taxi));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lng", lng));
		params.add(new BasicNameValuePair("drop", drop));
		params.add(new BasicNameValuePair("mobile", phone));
		params.add(new BasicNameValuePair("locid", locid));
		params.add(new BasicNameValuePair("loccat", loccat));
		params.add(new BasicNameValuePair("pdate", pdate));
		params.add(new BasicNameValuePair("ptime", ptime));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject checkX(String phone){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "xcus"));
		params.add(new BasicNameValuePair("mobile", phone));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject removeAddress(String phone, String locid, String loccat){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The locid and loccat keys match the ones registerUserNew sends.
		params.add(new BasicNameValuePair("tag", "hideAddress"));
		params.add(new BasicNameValuePair("mobile", phone));
		params.add(new BasicNameValuePair("locid", locid));
		params.add(new BasicNameValuePair("loccat", loccat));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject registerDriver(String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", active_driver_tag));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * Sends only the mobile number, under a literal "current_status" tag.
	 */
	public JSONObject DriverStatus(String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "current_status"));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject pointsStatus(String mobile){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "cusPoints"));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * rpoints is sent as the caller's string, with no numeric check in this method.
	 */
	public JSONObject pointsRedeem(String mobile, String dcode, String rpoints){
		//Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "redeemPoints"));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("dcode", dcode));
		params.add(new BasicNameValuePair("rpoints", rpoints));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	//Function  get Registration Status
	public boolean isUserRegistered(Context context){
		// A new DatabaseHandler is built from the context on every call. The result is true only
		// for a positive count, so zero or any negative value gives false.
		DatabaseHandler db = new DatabaseHandler(context);
		int count = db.getRowCountRegister();
		if(count > 0){
			return true;
		}
		return false;
    }
	
	//Function  get Login Status
	public boolean isUserLoggedIn(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		// Counts with getRowCount, not getRowCountRegister as isUserRegistered does, so the two
		// checks can disagree.
		int count = db.getRowCount();
		if(count > 0)
			return true;
		return false;
    }
	
	public boolean isStatusIn(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		int count = db.getStatusCount();
		if(count > 0){
			return true;
		}
		return false;
    }
	
	public boolean isUserActivated(Context context, String mobile){
		DatabaseHandler db = new DatabaseHandler(context);
		// The count is filtered by the mobile argument, so the result depends on which number is
		// passed.
		int count = db.getRowCountActive(mobile);
		if(count > 0){
			return true;
		}
		return false;
    }
	
	public String isUserActivatedMobile(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		// Returns the handler's string as is, not a boolean.
		String mobile = db.getMobile();
		return mobile;
    }
	
	public String isUserType(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		String type = db.getType();
		return type;
    }
	
	/**
	 * The returned map is whatever getStatusDetails produces.
	 */
	public HashMap<String,String> getStatus(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		HashMap<String,String> status = new HashMap<String, String>();
		status = db.getStatusDetails();
		return status;
    }
	
	//Function to logout user
	public boolean logoutUser(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		// The method returns true once resetTables returns; a failure can only show up as an
		// exception from the handler.
		db.resetTables();
		return true;
	}
	
	public boolean clearTemp(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		// Only resetMobile is called here, not resetTables as in logoutUser.
		db.resetMobile();
		return true;
	}
	
	public boolean checkMobile(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		// True for any positive count from getTempCount, false for zero or less.
		int count = db.getTempCount();
		if(count > 0){
			return true;
		} else {
			return false;
		}
	}
	
	public String getTempMobile(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		// A leading "0" is prepended to whatever getTempMobileNo returns, so "123" becomes "0123".
		String mobile = "0" + db.getTempMobileNo();
		return mobile;
	}
}
