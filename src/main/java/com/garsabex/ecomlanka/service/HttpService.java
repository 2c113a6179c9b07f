/*
 * Takes an activation code from its intent and pairs it with the pending mobile from
 * UserFunctions.getTempMobile and the stored token. It then asks the backend to activate the user.
 * On success it marks the stored user active "1", clears the pending number and starts
 * MainActivity as a fresh task; on rejection it shows the backend's message. IntentService handles
 * the intents one at a time on its worker thread.
 */
package com.garsabex.ecomlanka.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garsabex.ecomlanka.MainActivity;
import com.garsabex.ecomlanka.helper.PrefManager;
import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Verifies the activation code ("otp") with the backend
public class HttpService extends IntentService {

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";

    public HttpService() {
        super(HttpService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String otp = intent.getStringExtra("otp");
        UserFunctions userFunctions = new UserFunctions();
        String mobile = userFunctions.getTempMobile(getApplicationContext());
        String token = new PrefManager(getApplicationContext()).getToken();

        JSONObject json = userFunctions.activateUserV2(mobile, otp, token, getApplicationContext());
        // A response without success ends in the catch, and the user sees nothing.
        try {
            if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                HashMap<String, String> user = db.getUserDetailsV2();
                // Rewrites the existing row, keeping name and email, with active "1", which
                // getRowCount then counts as logged in.
                db.updateUser(user.get("name"), user.get("email"), mobile, "1");
                userFunctions.clearTemp(getApplicationContext());

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK is required to start an activity from a service; CLEAR_TASK removes the
                // activities already in that task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                final String errorMsg = json.getString(KEY_ERROR_MSG);
                // A toast needs a Looper thread, and the worker thread has none, so the toast is
                // posted to the main one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
