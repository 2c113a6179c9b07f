/*
 * Registers the user from a form. It checks the mobile number and name locally, then asks the
 * backend through UserFunctions.loginCode for an activation code. On success it stores the details
 * in the local database with active "0" and moves on to ActivationActivity. Validation errors and
 * backend error messages both land in error_text, and the backend call is made directly inside the
 * click handler.
 */
package com.garsabex.ecomlanka;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";
    EditText inputName, inputMobile, inputEmail, inputReferral;
    TextView error_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        inputName = (EditText) findViewById(R.id.nameEditText);
        inputMobile = (EditText) findViewById(R.id.mobileEditText);
        inputEmail = (EditText) findViewById(R.id.emailEditText);
        inputReferral = (EditText) findViewById(R.id.referralEditText);
        error_text = (TextView) findViewById(R.id.error_text);
        Button registerSave = (Button) findViewById(R.id.Save);

        registerSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String phone = inputMobile.getText().toString().trim();
                String name = inputName.getText().toString().trim();
                String email = inputEmail.getText().toString().trim();
                String referral = inputReferral.getText().toString().trim();

                String formMsg = "";
                // Length is checked first, so a short number gets just one message. A number of 10
                // or more characters must then match the whole pattern: 07, a third digit from 0,
                // 1, 2, 5, 6, 7 or 8, then exactly seven digits. An 11-digit number therefore
                // fails here.
                if (phone.length() < 10) {
                    formMsg = "Enter 10 Digit Mobile Number. \n";
                } else if (!phone.matches("^07[0125678][0-9]{7}$")) {
                    formMsg = "Enter Valied Mobile Number. \n";
                }
                // Appended rather than assigned, so a bad number and a bad name show together; a
                // name under three characters after trimming fails.
                if (name.length() < 3) {
                    formMsg += "Enter Your Name. \n";
                }
                // Any message stops the request; the toast shows it without the trailing newline.
                if (formMsg.length() > 0) {
                    error_text.setText(formMsg);
                    Toast.makeText(getApplicationContext(), formMsg.trim(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Kept when READ_PHONE_STATE isn't granted; this screen never asks for that
                // permission itself.
                String device_id = "not available";
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    device_id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
                JSONObject json = new UserFunctions().loginCode(phone, device_id);
                try {
                    // success is read as a string and parsed. A response without that key, such as
                    // an empty object, throws JSONException and ends in the catch below.
                    if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        // Stores the user with active "0"; HttpService rewrites it with "1" once
                        // the code is verified. updateMobile then replaces the temp row with the
                        // number minus its leading zero.
                        db.updateUser(name, email, phone, "0");
                        db.updateReferral(referral);
                        db.updateMobile(phone);

                        Intent i = new Intent(getApplicationContext(), ActivationActivity.class);
                        startActivity(i);
                        // finish takes the form off the back stack, so Back from activation
                        // doesn't return here.
                        finish();
                    } else {
                        // Shows the backend's error_msg; if that key is missing too, the catch
                        // shows the generic text instead.
                        error_text.setText(json.getString(KEY_ERROR_MSG));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error_text.setText("Please Try Again!");
                }
            }
        });
    }
}
