/*
 * Keeps the signed-up user in a local SQLite database with two tables. login holds name, email,
 * mobile, referral and the active flag; temp holds the mobile awaiting activation. Writers update
 * every login row, or insert one when none exists, and replace temp's contents outright, while
 * readers take the first or the largest value. As a result each table behaves as one record. Every
 * method opens the database, does its single job and closes it again.
 */
package com.garsabex.ecomlanka.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which drops both tables and loses the stored user.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "ecomlanka";

	// the user's record; active "1" once the mobile is activated
	private static final String TABLE_LOGIN = "login";
	// the mobile waiting for its activation code, kept without its leading zero
	private static final String TABLE_TEMP = "temp";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (name TEXT, email TEXT, mobile TEXT, referral TEXT, active TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_TEMP + " (mobile TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP);
		onCreate(db);
	}

	public void updateUser(String name, String email, String mobile, String active) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("email", email);
		values.put("mobile", mobile);
		values.put("active", active);
		SQLiteDatabase db = this.getWritableDatabase();
		// The update has no where clause; a row is inserted only when none was updated, so
		// repeated registrations keep one login row.
		if (db.update(TABLE_LOGIN, values, null, null) == 0) {
			db.insert(TABLE_LOGIN, null, values);
		}
		db.close();
	}

	public void updateReferral(String referral) {
		ContentValues values = new ContentValues();
		values.put("referral", referral);
		SQLiteDatabase db = this.getWritableDatabase();
		// Changes nothing when no login row exists yet, so it must follow updateUser, as in
		// RegistrationActivity.
		db.update(TABLE_LOGIN, values, null, null);
		db.close();
	}

	public HashMap<String, String> getUserDetailsV2() {
		HashMap<String, String> user = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Takes the first row; on an empty table the map stays empty and every get returns null.
		Cursor cursor = db.rawQuery("SELECT name, email, mobile, referral FROM " + TABLE_LOGIN, null);
		if (cursor.moveToFirst()) {
			user.put("name", cursor.getString(0));
			user.put("email", cursor.getString(1));
			user.put("mobile", cursor.getString(2));
			user.put("referral", cursor.getString(3));
		}
		cursor.close();
		db.close();
		return user;
	}

	public int getRowCountRegister() {
		return count(TABLE_LOGIN, null, null);
	}

	public int getRowCount() {
		// Counts rows whose active is the text '1', which HttpService writes after activation.
		return count(TABLE_LOGIN, "active = '1'", null);
	}

	public int getRowCountActive(String mobile) {
		return count(TABLE_LOGIN, "active = '1' AND mobile = ?", new String[]{mobile});
	}

	public int getStatusCount() {
		return getRowCount();
	}

	public String getMobile() {
		return getDetail("mobile");
	}

	public String getType() {
		return getDetail("active");
	}

	public HashMap<String, String> getStatusDetails() {
		HashMap<String, String> status = new HashMap<String, String>();
		status.put("mobile", getMobile());
		status.put("active", getType());
		return status;
	}

	// logs the user out; the details stay for the next activation
	public void resetTables() {
		ContentValues values = new ContentValues();
		values.put("active", "0");
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_LOGIN, values, null, null);
		db.close();
	}

	public void updateMobile(String mobile) {
		ContentValues values = new ContentValues();
		// The leading zero is dropped: a ten-digit number starting 07 is stored as the nine digits
		// after the zero.
		values.put("mobile", mobile.startsWith("0") ? mobile.substring(1) : mobile);
		SQLiteDatabase db = this.getWritableDatabase();
		// Cleared first so temp holds only the latest number.
		db.delete(TABLE_TEMP, null, null);
		db.insert(TABLE_TEMP, null, values);
		db.close();
	}

	public int getTempCount() {
		return count(TABLE_TEMP, null, null);
	}

	public String getTempMobileNo() {
		SQLiteDatabase db = this.getReadableDatabase();
		// MAX over the table's one row returns that row's value, and IFNULL gives an empty string
		// instead of null when temp is empty.
		String mobile = DatabaseUtils.stringForQuery(db, "SELECT IFNULL(MAX(mobile), '') FROM " + TABLE_TEMP, null);
		db.close();
		return mobile;
	}

	public void resetMobile() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TEMP, null, null);
		db.close();
	}

	private String getDetail(String column) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The column name is pasted into the SQL, so only the fixed names passed by getMobile and
		// getType come through here.
		String value = DatabaseUtils.stringForQuery(db, "SELECT IFNULL(MAX(" + column + "), '') FROM " + TABLE_LOGIN, null);
		db.close();
		return value;
	}

	private int count(String table, String selection, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		// queryNumEntries returns a long, which is narrowed to int.
		int count = (int) DatabaseUtils.queryNumEntries(db, table, selection, args);
		db.close();
		return count;
	}
}
