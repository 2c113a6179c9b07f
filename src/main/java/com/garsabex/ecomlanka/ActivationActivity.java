/*
 * Drives the phone-number activation screen. It first sends the user elsewhere when already logged
 * in (MainActivity) or not yet registered (RegistrationActivity), then shows the stored temporary
 * mobile number and offers two actions. Verify passes the typed code to HttpService as the "otp"
 * extra and shows no result itself. Resend asks the server for a new code with the phone number
 * and a device label, then writes the reply into the message line. Resend needs READ_PHONE_STATE;
 * when it is missing, the permission is requested and the user must tap again once it is granted.
 */
package com.garsabex.ecomlanka;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsabex.ecomlanka.helper.PrefManager;
import com.garsabex.ecomlanka.library.UserFunctions;
import com.garsabex.ecomlanka.receiver.SmsReceiver;
import com.garsabex.ecomlanka.service.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationActivity extends AppCompatActivity {

    /**
     * JSON keys read from the resend reply: success holds "1" when a code was sent, and error_msg
     * is read only when it does not.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";
    EditText code_field,mobile_cell;
    TextView error_text;
    Button verify_button,resend_button;
    UserFunctions userFunctions;
    private PrefManager pref;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; the switch there has
     * no default, so a mismatch would make the result be silently ignored.
     */
    private static final int READ_PHONE_STATE_CODE = 108;

    private static List<BroadcastReceiver> receivers = new ArrayList<>();

    // SMS receiver registered in onResume, kept so onPause can unregister the same instance
    private BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activation);

        userFunctions = new UserFunctions();
        // CLEAR_TOP with NEW_TASK is needed because the start is made from the application context
        // rather than from this activity.
        if(userFunctions.isUserLoggedIn(getApplicationContext())){
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        if(!userFunctions.isUserRegistered(getApplicationContext())){
            Intent i = new Intent(getApplicationContext(), RegistrationActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        userFunctions = new UserFunctions();
        pref = new PrefManager(ActivationActivity.this);
        // Temporary mobile number kept by UserFunctions. It prefills mobile_cell and is the number
        // the resend listener sends, even if the field is later edited.
        final String phone = userFunctions.getTempMobile(getApplicationContext());

        code_field = (EditText)findViewById(R.id.code_field);
        mobile_cell = (EditText)findViewById(R.id.mobile_cell) ;
        verify_button = (Button) findViewById(R.id.verify_button);
        resend_button = (Button) findViewById(R.id.resend_button);
        error_text = (TextView) findViewById(R.id.code_error_text);
        error_text.setVisibility(View.GONE);

        mobile_cell.setText(phone);

        verify_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userFunctions = new UserFunctions();
                error_text.setVisibility(View.VISIBLE);

                String code = code_field.getText().toString();




                // logoutUser runs before the service starts. The code then travels only in the
                // "otp" extra, and HttpService handles the verification asynchronously, outside
                // this listener.
                userFunctions.logoutUser(getApplicationContext());
                Log.d("Button", "Login");
                Intent httpIntent = new Intent(getApplicationContext(), HttpService.class);
                httpIntent.putExtra("otp", code);

                getApplicationContext().startService(httpIntent);

            }
        });

        resend_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userFunctions = new UserFunctions();
                error_text.setVisibility(View.VISIBLE);
                // Building the device label requires READ_PHONE_STATE. Without it, the click only
                // triggers the permission request and nothing is sent.
                if (isReadPhoneState()) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String device_id = getDeviceID(telephonyManager);
                    UserFunctions userFunction = new UserFunctions();
                    Log.d("Button", "Login");
                    // loginCode returns the parsed server reply inside this click handler. A
                    // success value of "1" shows the sent message; any other value shows the
                    // server's error_msg.
                    JSONObject json = userFunction.loginCode(phone, device_id);
                    try {
                        if (json.getString(KEY_SUCCESS) != null) {
                            error_text.setVisibility(View.VISIBLE);
                            String res = json.getString(KEY_SUCCESS);
                            if (Integer.parseInt(res) == 1) {
                                error_text.setText("Activation Code Sent.");
                            } else {
                                String errorMsg = json.getString(KEY_ERROR_MSG);
                                error_text.setVisibility(View.VISIBLE);
                                error_text.setText(errorMsg);

                            }
                        }
                    } catch (JSONException e) {
                        // A reply lacking the success key, or lacking error_msg when success is
                        // not "1", makes org.json throw here, and the generic retry text replaces
                        // the message.
                        e.printStackTrace();
                        error_text.setText("Please Try Again!");
                    }

                } else {
                    requestPhoneStatePermission();
                }
            }
        });

    }

    /**
     * Builds the label sent with the resend request: the raw id, or "not available" when
     * getDeviceId gives null, prefixed by the radio type. For example, a GSM phone with id 123
     * yields "GSM: IMEI=123", and a CDMA phone with no id yields "CDMA: MEID/ESN=not available".
     */
    String getDeviceID(TelephonyManager phonyManager) {

        String id = phonyManager.getDeviceId();
        if (id == null) {
            id = "not available";
        }

        int phoneType = phonyManager.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE: " + id;

            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM: IMEI=" + id;

            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA: MEID/ESN=" + id;

            default:
                return "UNKNOWN: ID=" + id;
        }
    }

    /**
     * A fresh SmsReceiver is registered each time the activity comes to the foreground, so
     * incoming SMS are handled only while this screen is resumed.
     */
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        BroadcastReceiver receiver = new SmsReceiver();
        registerReceiver(receiver, intentFilter);
        smsReceiver = receiver;


    }

    public void onPause() {
        super.onPause();
        // Any exception from unregisterReceiver is swallowed, so a pause with no receiver
        // currently registered does not crash the activity.
        try {
            unregisterReceiver(smsReceiver);

        } catch(Exception e) {
        }
    }

    private boolean isReadPhoneState(){

        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }

    private void requestPhoneStatePermission(){

        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivationActivity.this, Manifest.permission.READ_PHONE_STATE)){

        }
        // The answer to the system dialog arrives asynchronously in onRequestPermissionsResult
        // under READ_PHONE_STATE_CODE.
        ActivityCompat.requestPermissions(ActivationActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case READ_PHONE_STATE_CODE:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial. In both cases only a toast appears, and resend must be tapped again.
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){

                    Toast.makeText(this, "Permission granted now you can read the storage",Toast.LENGTH_LONG).show();
                }else{

                    Toast.makeText(this, "Oops you just denied the permission",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
