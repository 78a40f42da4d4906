/*
 * Registers this device as the household's "Account Holder" parent. onCreate reads the household
 * and device IDs from HouseholdUserSingleton. The submit listener checks that both name fields are
 * filled, copies them into fields and starts RegisterNewParentDevice. That task posts the names,
 * IDs, phone number and device name to the server off the UI thread and stores the returned user
 * details in the singleton. onPostExecute then opens ParentActivity or shows an error Toast, and
 * the cancel button returns to UnregisteredDeviceActivity.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvito.inm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceAsParentFragment extends Fragment {
	TextView registerNewParentLabel;
	EditText newParentFirstNameTextInput;
	EditText newParentLastNameTextInput;
	
	RadioGroup newParentSelectionGroup;
	RadioButton newParentSelectionButton;

	Button submitNewParentBtn;
	Button cancelBtn;
	
	ArrayList<HashMap<String, String>> parentsList;
    Context context;
    
	ListView currentParentsListView;
	
	String firstName;
	String lastName;
	String phone;
	String userID;
	String userType;
	String deviceID;
	String householdID;

	private static final String URL_REGISTER_NEW_PARENT_DEVICE = "https://api.app-backend.example/api_v2/registerNewParentDevice.php";
	JSONParser jsonParser = new JSONParser();
	/**
	 * Written by the task's background step and read afterwards by onPostExecute, which runs on
	 * the UI thread; the JSONException path also sets it false.
	 */
	Boolean successfulRegistrationBoolean = false;
	Boolean successfulFetchBoolean = false;
	/**
	 * Passed unchanged as the "children_list" extra to ParentActivity after a successful
	 * registration.
	 */
	ArrayList<HashMap<String, String>> pulledChildrenList = new ArrayList<HashMap<String, String>>();
	ArrayAdapter<String> adapter = null;
	String[] values;
	
	//action to take upon clicking the cancel button
	private View.OnClickListener cancelBtnClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(getActivity(), UnregisteredDeviceActivity.class);
	    	startActivity(i);
	    	getActivity().finish();
			
		}
	};
	
	
	//action to take upon clicking the submit "new parent" button
		private View.OnClickListener submitNewParentClickListener = new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Only empty fields are rejected, because the text is not trimmed, so a name made
				// only of spaces passes this check.
				if(newParentFirstNameTextInput.getText().toString().isEmpty() || newParentLastNameTextInput.getText().toString().isEmpty()){
					Toast.makeText(getActivity(), "Complete the entire form!", Toast.LENGTH_SHORT).show();
				}
				else{
					// The names are copied here on the UI thread because the background task reads
					// these fields and never touches the views.
					firstName = newParentFirstNameTextInput.getText().toString();
					lastName = newParentLastNameTextInput.getText().toString();
					new RegisterNewParentDevice().execute();
				}
				
			}
		};

    
	/**
	 * The arguments bundle carries the household ID, registration ID and parents list.
	 * putSerializable accepts the list because ArrayList and HashMap are both Serializable.
	 */
	public static RegisterDeviceAsParentFragment newInstance(String householdID, String registrationID, ArrayList<HashMap<String, String>> parentsList) {

        Bundle args = new Bundle();
        args.putString("household_id", householdID);
        args.putString("registration_id", registrationID);
        args.putSerializable("parents_list", parentsList);
        
    	RegisterDeviceAsParentFragment registerDeviceAsParentFragment = new RegisterDeviceAsParentFragment();
        registerDeviceAsParentFragment.setArguments(args);
    	
        return registerDeviceAsParentFragment;
    }

 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps these fields, and the running task's link to them, across
		// activity recreation such as rotation.
		setRetainInstance(true);
		
        // The application context is not tied to the hosting activity, so the background task can
        // still use it for system services and the singleton.
        context = getActivity().getApplicationContext();

        // Both IDs are read once, when the fragment is created, and are later sent as household_id
        // and registration_id.
        householdID = HouseholdUserSingleton.singleton(context).getHouseholdID();
        deviceID = HouseholdUserSingleton.singleton(context).getDeviceID();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_register_device_as_parent, parent, false);
		
		registerNewParentLabel = (TextView)v.findViewById(R.id.registerNewParentLabel);
		newParentFirstNameTextInput = (EditText)v.findViewById(R.id.newParentFirstNameTextInput);
		newParentLastNameTextInput = (EditText)v.findViewById(R.id.newParentLastNameTextInput);

		submitNewParentBtn = (Button)v.findViewById(R.id.submitNewParentBtn);
		submitNewParentBtn.setOnClickListener(submitNewParentClickListener);
		
		cancelBtn = (Button)v.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(cancelBtnClickListener);
		
		return v;
	}

	
    
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive: with manufacturer "HTC" and model "HTC One" this returns
        // "HTC One", while "samsung" with "SM-G900" gives "Samsung SM-G900".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    
    
    /**
     * A null or empty string gives "". Otherwise only the first character is uppercased, so "lge"
     * becomes "Lge" and the rest is left as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
              return "";
         }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
              return s;
         } else {
              return Character.toUpperCase(first) + s.substring(1);
         } 
    } 
	
	//async task to save a new user to the database associated with the household
		class RegisterNewParentDevice extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... args) {
		        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		        // getLine1Number can return null or an empty string when the SIM does not expose
		        // the number. The value is kept in a field so it can also be saved to the
		        // singleton.
		        phone = tMgr.getLine1Number();
		        
		        String phoneType = getDeviceName();
		        
		        // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("household_id", householdID));
                params.add(new BasicNameValuePair("registration_id", deviceID));
                params.add(new BasicNameValuePair("first_name", firstName));
                params.add(new BasicNameValuePair("last_name", lastName));
                // This fixed title matches the one stored through setUserTitle after a successful
                // reply.
                params.add(new BasicNameValuePair("title", "Account Holder"));
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("phone_type", phoneType));
                
                // getting JSON Object
                JSONObject json = jsonParser.makeHttpRequest(URL_REGISTER_NEW_PARENT_DEVICE, params);

                try {
					// A reply without a "success" key throws JSONException, which the catch below
					// treats as a failed registration.
					successfulRegistrationBoolean = json.getBoolean("success");
                        	
                	// A Toast and the next screen need the UI thread and the activity, so both are
                	// left to onPostExecute.
                	if( !successfulRegistrationBoolean ){
                		//the error message is shown on the UI thread in onPostExecute
                	}
                	else{
                		//store user details to singleton
            			HouseholdUserSingleton.singleton(context).setDeviceID(deviceID);
            			// A missing "user_id" throws here after the device ID has already been
            			// stored. The catch then marks the registration as failed.
            			HouseholdUserSingleton.singleton(context).setUserID(json.getString("user_id"));
    			        HouseholdUserSingleton.singleton(context).setFirstName(firstName);
    			        HouseholdUserSingleton.singleton(context).setLastName(lastName);
    			        HouseholdUserSingleton.singleton(context).setHouseholdID(householdID);
    			        HouseholdUserSingleton.singleton(context).setUserTitle("Account Holder");
    			        HouseholdUserSingleton.singleton(context).setPhone(phone);
                		
                	}
					
				} catch (JSONException e) {
					e.printStackTrace();
					successfulRegistrationBoolean = false;
				}
                
                // The result value is not used; the outcome reaches onPostExecute through
                // successfulRegistrationBoolean.
                return null;
			}

			@Override
			protected void onPostExecute(String msg) {
				// The fragment has no activity when the user left the screen while the request ran.
				if (getActivity() == null) {
					return;
				}
				if( !successfulRegistrationBoolean ){
            		Toast.makeText(getActivity(), "Something Went Wrong...Try Again.", Toast.LENGTH_SHORT).show();
            	}
				else{
	                // Launching Users parent starter screen
	                Intent i = new Intent(getActivity(), ParentActivity.class);
	                
					//pass the children list on to the parent starter screen
					i.putExtra("children_list", pulledChildrenList); 
					// The host activity is finished right after this, so pressing Back does not
					// return to the registration form.
					startActivity(i);
					
	                // close this activity
	                getActivity().finish();
				}

			}
		}//end of RegisterNewParentDevice class
}
