/*
 * Lets a verified user confirm removing this device's registration, or back out. The unregister
 * button, on a child device, first sets the parent-verified flag in DevicePolicySingleton and
 * drops the device admin, then starts UnregisterDevice. That task posts the stored registration ID
 * to the server, clears the local household record and opens UnregisteredDeviceActivity only when
 * the reply holds a true "success". The cancel button pops the back stack to return to the
 * previous screen. The user type must come through newInstance, because onCreate reads it from the
 * arguments.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.welvito.inm.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UnregisterDeviceConfirmationFragment extends Fragment{
	
	String userType;
	
	Button unregisterDeviceConfirmationUnregisterBtn;
	Button unregisterDeviceConfirmationCancelBtn;
	
	JSONParser jsonParser = new JSONParser();
	/**
	 * Stays null until a reply is parsed; onPostExecute treats null the same as false.
	 */
	Boolean successfulUnregisterBoolean;
	
	private static final String URL_UNREGISTER_DEVICE = "https://api.app.example/api_v2/unregisterDevice.php";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Written on the background thread in doInBackground and read afterwards in onPostExecute,
	 * which hands it to the next activity.
	 */
	String regID;
	   
    /**
     * The user type is kept in the arguments bundle, which the framework restores when it
     * recreates the fragment; onCreate reads it back under the same "user_type" key.
     */
    public static UnregisterDeviceConfirmationFragment newInstance(String userType)
    {
        //pass in the userType to verify which interface will be displayed.
    	Bundle args = new Bundle();
        args.putString("user_type", userType);
    	
    	UnregisterDeviceConfirmationFragment unregisterDeviceConfirmationFragment = new UnregisterDeviceConfirmationFragment();
    	unregisterDeviceConfirmationFragment.setArguments(args);
    	
    	return unregisterDeviceConfirmationFragment;
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //verify the userType
        userType = getArguments().getString("user_type");
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
    {   
		View view = inflater.inflate(R.layout.fragment_unregister_device_confirmation, parent, false);
				
		unregisterDeviceConfirmationUnregisterBtn = (Button) view.findViewById(R.id.unregisterDeviceConfirmationUnregisterBtn);
		unregisterDeviceConfirmationUnregisterBtn.setOnClickListener(unregisterDeviceConfirmationUnregisterBtnClickListener);
		unregisterDeviceConfirmationCancelBtn = (Button) view.findViewById(R.id.unregisterDeviceConfirmationCancelBtn);
		unregisterDeviceConfirmationCancelBtn.setOnClickListener(unregisterDeviceConfirmationCancelBtnClickListener);
		
        return view;
    }
    
    private View.OnClickListener unregisterDeviceConfirmationUnregisterBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// matches needs the whole string to fit the pattern, so with this literal it is an
        	// exact comparison; any other user type skips the device admin step and goes straight
        	// to the server call.
        	if(userType.matches("CHILD"))
        	{
	        	DevicePolicySingleton.get(getActivity()).parentVerifyed= true;
	        	DevicePolicyManager dpm = DevicePolicySingleton.get(getActivity()).getDevicePolicyManager();
        		dpm.removeActiveAdmin(DevicePolicySingleton.get(getActivity()).getDevicePolicyAdmin());
        	}

        	//call the database to remove the registration id from the database
        	new UnregisterDevice().execute();

        }
    };
    
    private View.OnClickListener unregisterDeviceConfirmationCancelBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	//pop the fragment from the backStack
    		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        	fragmentManager.popBackStack();
        }
    };
    
	class UnregisterDevice extends AsyncTask<String, String, String>{
		
		/**
		* Removes the registration on the server in the background
		* 
		*/
		@Override
		protected String doInBackground(String... args) {
        	
        	// The ID is read from the singleton when the task runs, not taken from an earlier
        	// value of the field.
        	regID = HouseholdUserSingleton.singleton(getActivity()).getDeviceID();

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair(PROPERTY_REG_ID, regID)); 		
    		// getting JSON Object 
    		JSONObject json = jsonParser.makeHttpRequest(URL_UNREGISTER_DEVICE, params);
    		try {
    			// Only the "success" key of the reply is read; the rest of the answer is ignored.
    			successfulUnregisterBoolean = json.getBoolean("success");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
            return null;

		} // end of doInBackgroud() function
		
		/**
		* After completing background task move to the unregistered screen
		* 
		**/
		protected void onPostExecute(String msg) {
			
			// The local registration is cleared before the result is checked, so it is cleared
			// even when the server call did not succeed.
			HouseholdUserSingleton.singleton(getActivity()).unregisterDevice();
			
	    	// Boolean.TRUE.equals is false for both null and false, so a reply that could not be
	    	// parsed shows the error toast and stays on this screen.
	    	if(Boolean.TRUE.equals(successfulUnregisterBoolean)){
	        	Intent i = new Intent(getActivity(), UnregisteredDeviceActivity.class);
	        	// The ID that was just removed goes to the next activity under the same key that
	        	// the server request uses.
	        	i.putExtra("registration_id",regID);
	        	startActivity(i);
	        	getActivity().finish();
	    	}
	    	else{
	    		//problems with unregistration
	    		Toast.makeText(getActivity(), "Something went wrong...Try Again Later.", Toast.LENGTH_SHORT).show();
	    	}	
		}//end onPostExecute
	
		@SuppressLint("NewApi")
		private String getRegistrationId() {
	    	SharedPreferences prefs = getGCMPreferences();
	        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	        if (registrationId.isEmpty()) {
	            return "";
	        }
	        return registrationId;
	    }
		
		
	}//end class
    
    private SharedPreferences getGCMPreferences() {
        return getActivity().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }
}//end class
