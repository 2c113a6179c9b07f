/*
 * Lets the user edit the stored profile and starts re-activation when the mobile number changes.
 * onCreateView fills the form from DatabaseHandler, and the save listener checks the mobile number
 * and name, collecting messages in formMsg. If there are no errors and the number is unchanged, it
 * marks the local user active, sends the update to the server through UserFunctions and opens
 * MainActivity. If the number is new, it requests a code with loginCode and the label from
 * getDeviceID, stores the number as inactive and opens ActivationActivity.
 */
package com.garsabex.ecomlanka;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.garsabex.ecomlanka.library.DatabaseHandler;
import com.garsabex.ecomlanka.library.UserFunctions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosFragment extends Fragment {
    TextView loginHeader;
    EditText inputMobile;
    EditText inputName;
	EditText inputEmail;
	EditText inputReferral;
	LinearLayout msgLayout;
	TextView error_text;
	Button registerSave;
    Button registerReset;
	TableRow labelRaw;
    /**
     * First three characters of the entered number; set only when its trimmed length is exactly
     * 10.
     */
    String prePhone;
	/**
	 * Collects every check message from one save; empty means all checks passed.
	 */
	String formMsg;
    /**
     * Keys read from the loginCode response.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";
    UserFunctions userFunctions;
	private DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        db = new DatabaseHandler(getActivity());
		HashMap<String, String> user = db.getUserDetailsV2();
        String cName = user.get("name");
        String cEmail = user.get("email");
		// The stored number is kept so a save can tell whether the user changed it.
		final String cMobile = user.get("mobile");

    	View rootView = inflater.inflate(R.layout.profile, container, false);

		inputName = (EditText) rootView.findViewById(R.id.nameEditText);
		inputMobile = (EditText) rootView.findViewById(R.id.mobileEditText);
		inputEmail = (EditText) rootView.findViewById(R.id.emailEditText);
		inputReferral = (EditText) rootView.findViewById(R.id.referralEditText);
		registerSave = (Button) rootView.findViewById(R.id.Save);

		msgLayout = (LinearLayout) rootView.findViewById(R.id.error_cell);
		error_text = (TextView) rootView
				.findViewById(R.id.error_text);
		
		msgLayout.setVisibility(View.GONE);
		inputMobile.setText(cMobile);
		inputName.setText(cName);
        inputEmail.setText(cEmail);

        registerSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				userFunctions = new UserFunctions();

				// The message area is shown on each save, before any check, so it always reflects
				// this attempt.
				msgLayout.setVisibility(View.VISIBLE);
				String phone = inputMobile.getText().toString();
                String name = inputName.getText().toString();
                String email = inputEmail.getText().toString();
				String regexStr = "^[0-9]{10}$";
				
				// Both are reset on each click, so an earlier attempt's messages or prefix do not
				// carry over.
				formMsg = "";
				prePhone = null;
				
			        // Length is measured on the trimmed text but the prefix is cut from the raw
			        // text; for "0712345678" prePhone becomes "071".
			        if(phone.trim().length()==10){
			            prePhone = phone.substring(0, Math.min(phone.length(), 3));
			        }
			        
					// The number checks stop at the first failure: too short, then a prefix
					// outside the seven accepted ones, then a non-digit character. An 11-digit
					// entry fails the prefix check because prePhone stays null.
					if(phone.trim().length()<10){
							formMsg = "Enter 10 Digit Mobile Number. " + "\n";
							Toast.makeText(getActivity(),
                                    "Enter 10 Digit Mobile Number.", Toast.LENGTH_SHORT)
		                    .show();
					}else if(prePhone == null || (!prePhone.equals("070") && !prePhone.equals("071") && !prePhone.equals("072") && !prePhone.equals("075") && !prePhone.equals("076") && !prePhone.equals("077") && !prePhone.equals("078")) ){
							formMsg += "Enter Valied Mobile Number. " + "\n";
		                     Toast.makeText(getActivity(),
                                     "Enter Valied Mobile Number.", Toast.LENGTH_SHORT)
		                     .show();
					}else if(!phone.matches(regexStr)){
							formMsg += "Enter Valied Mobile Number. " + "\n";
		                     Toast.makeText(getActivity(),
                                     "Enter Valied Mobile Number.", Toast.LENGTH_SHORT)
		                     .show();
					}

                    // The name check runs whatever the number checks found, so both messages can
                    // appear together.
                    if(name.trim().length()<3){
                        formMsg += "Enter Your Name. " + "\n";
                        Toast.makeText(getActivity(),
                                "Enter Your Name.", Toast.LENGTH_SHORT)
                                .show();
                    }
					if(formMsg.trim().length()==0){

						TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

						UserFunctions userFunction = new UserFunctions();

						// The device label is sent with the code request.
						String device_id = getDeviceID(tm);
						
						// A changed number goes through a code request and activation; the same
						// number is saved directly.
						if(!phone.equals(cMobile)) {
 								// On this path the user is stored with active "0"; the
 								// unchanged-number path stores "1".
 								String active = "0";
								JSONObject jsonCode = userFunction.loginCode(phone, device_id);
								try{
									if(jsonCode.getString(KEY_SUCCESS) != null) {
										String success = jsonCode.getString(KEY_SUCCESS);
										// Only success 1 saves the new number locally and moves to
										// activation; otherwise the server's error_msg is shown
										// and nothing is stored.
										if(Integer.parseInt(success) == 1){

											DatabaseHandler db = new DatabaseHandler(getActivity());
											// The new number is written locally only after the
											// server accepted the code request.
											db.updateMobile(phone);
											db.updateUser(name, email, phone, active);
											
											error_text.setText("Your Activation Code Sent to " + phone);
											error_text.setTextColor(Color.GREEN);
												
											Intent i = new Intent(getActivity(), ActivationActivity.class);
											startActivity(i);
										}else{
								            String errorMsg = jsonCode.getString(KEY_ERROR_MSG);
											error_text.setText(errorMsg);
										}
									}
								}catch(JSONException e){
									e.printStackTrace();
									// A response that lacks success, or lacks error_msg on
									// failure, lands here.
									error_text.setText("Please Try Again!");
								}	
							
						}else{
								String active = "1";
								DatabaseHandler db = new DatabaseHandler(getActivity());
								db.updateUser(name, email, phone, active);
								// The local copy is written first, then the same name, email and
								// number are sent to the server.
								userFunction.updateUserV2(phone, name, email);

							error_text.setText("Updated.");
							error_text.setTextColor(Color.GREEN);
							
							Intent i = new Intent(getActivity(), MainActivity.class);
						    startActivity(i);
						}
					}else{
						// If any check failed, all collected messages are shown, one per line.
						error_text.setText(formMsg);
					}
			}
		});

        return rootView;
    }

    /**
     * Builds a label from the phone type and device id; a null id becomes "not available", so a
     * GSM phone with no id gives "GSM: IMEI=not available".
     */
    String getDeviceID(TelephonyManager phonyManager){

        String id = phonyManager.getDeviceId();
        if (id == null){
            id = "not available";
        }

        int phoneType = phonyManager.getPhoneType();
        switch(phoneType){
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE: "+id;

            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM: IMEI="+id;

            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA: MEID/ESN="+id;

            default:
                // Phone types other than none, GSM and CDMA fall back to an UNKNOWN label.
                return "UNKNOWN: ID="+id;
        }
    }
}
