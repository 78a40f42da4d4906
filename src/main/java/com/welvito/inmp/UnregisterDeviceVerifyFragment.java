/*
 * Asks for a parent's username and password before a device can be unregistered, and offers a
 * password reset. The verify button needs both fields to be non-empty; it copies them into fields
 * and starts VerifyParent. VerifyParent posts them with the stored registration ID, and on a true
 * "success" it swaps in UnregisterDeviceConfirmationFragment with the same user type. The reset
 * button shows ResetPasswordFragment instead. userType picks the container for either swap:
 * "PARENT" uses parentFragmentContainer, "CHILD" uses childFragmentContainer, and any other value
 * leaves the screen unchanged. Each swap is added to the back stack, so Back returns to this form.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvito.inm.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UnregisterDeviceVerifyFragment extends Fragment{
	
	private static final String URL_VERIFY_PARENT = "https://api.app.example/api_v2/verifyParent.php";
	
	TextView unregisterDeviceVerifyTitleLabel;
	EditText unregisterDeviceVerifyUsernameTextInput;
	EditText unregisterDeviceVerifyPasswordTextInput;
	
	Button unregisterDeviceVerifyBtn;
	Button resetBtn;

	/**
	 * Set once in onCreate from the arguments; both click listeners and onPostExecute branch on
	 * it.
	 */
	String userType;
	/**
	 * Filled on the UI thread just before VerifyParent starts and read by its doInBackground; the
	 * values stay in these fields after the request.
	 */
	String userNameString;
	String passwordString;
	
	JSONParser jsonParser = new JSONParser();
	/**
	 * Null until the first reply is parsed; onPostExecute reads null as a failed check.
	 */
	Boolean successfulVerifyBoolean;
	
	   
    /**
     * The user type goes into the arguments bundle, which the framework restores on recreation;
     * onCreate reads it back under "user_type".
     */
    public static UnregisterDeviceVerifyFragment newInstance(String userType)
    {
        //pass in the userType to verify which interface will be displayed.
        Bundle args = new Bundle();
        args.putString("user_type", userType);
    	
    	UnregisterDeviceVerifyFragment unregisterDeviceVerifyFragment = new UnregisterDeviceVerifyFragment();
    	unregisterDeviceVerifyFragment.setArguments(args);
    	return unregisterDeviceVerifyFragment;
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //verify the userType
        userType = getArguments().getString("user_type");
        // Renames the host activity each time this fragment is created.
        getActivity().setTitle("Settings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
    {   
		View view = inflater.inflate(R.layout.fragment_unregister_device_verify, parent, false);
		
		unregisterDeviceVerifyTitleLabel = (TextView) view.findViewById(R.id.unregisterDeviceVerifyTitleLabel);
		unregisterDeviceVerifyUsernameTextInput = (EditText) view.findViewById(R.id.unregisterDeviceVerifyUsernameTextInput);
		unregisterDeviceVerifyPasswordTextInput = (EditText) view.findViewById(R.id.unregisterDeviceVerifyPasswordTextInput);
		
		unregisterDeviceVerifyBtn = (Button) view.findViewById(R.id.unregisterDeviceVerifyBtn);
		unregisterDeviceVerifyBtn.setOnClickListener(unregisterDeviceVerifyBtnClickListener);
		
		resetBtn = (Button) view.findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(resetBtnClickListener);
		
        return view;
    }
    
	// Opens the password reset screen
	private View.OnClickListener resetBtnClickListener = new View.OnClickListener(){

		@SuppressLint("NewApi")
		public void onClick(View v) {
			
			ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.newInstance();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			
			// matches needs the whole string to fit the pattern, so this is an exact comparison
			// with "PARENT"; a type that matches neither branch makes the button do nothing.
			if(userType.matches("PARENT")){					
				// addToBackStack lets Back remove the reset screen and show this form again.
				fragmentManager.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.parentFragmentContainer, resetPasswordFragment)
					.addToBackStack(null)
					.commit();
			}
			else if(userType.matches("CHILD")){
				fragmentManager.beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.replace(R.id.childFragmentContainer, resetPasswordFragment)
				.addToBackStack(null)
				.commit();
			}
		}
	}; 
	    
	private View.OnClickListener unregisterDeviceVerifyBtnClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void onClick(View v) {
        	// isEmpty only checks for length zero, so a field holding just a space counts as
        	// filled; if either field is empty, only the toast shows and no request is sent.
        	if((!unregisterDeviceVerifyUsernameTextInput.getText().toString().isEmpty()) && (!unregisterDeviceVerifyPasswordTextInput.getText().toString().isEmpty()) ){
        		
        		userNameString = unregisterDeviceVerifyUsernameTextInput.getText().toString();
        		passwordString = unregisterDeviceVerifyPasswordTextInput.getText().toString();
        		//check if the password belongs to the parent
        		new VerifyParent().execute();

        		
        	}else{
        		Toast.makeText(getActivity(), "Fill out both fields", Toast.LENGTH_SHORT).show();
        	}
        }
    };
    
	class VerifyParent extends AsyncTask<String, String, String>{
		
		/**
		* Verifies the parent credentials on the server in the background
		* 
		*/
		@Override
		protected String doInBackground(String... args) {
        	
            // The registration ID comes from the singleton at run time, so the server sees the ID
            // that is stored when the task runs.
            String regID = HouseholdUserSingleton.singleton(getActivity()).getDeviceID();

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("registration_id", regID)); 
    		// The form has a single name field, so the same typed value goes under both the email
    		// key and the household username key.
    		params.add(new BasicNameValuePair("email_address", userNameString));
    		params.add(new BasicNameValuePair("household_username", userNameString));
    		params.add(new BasicNameValuePair("password", passwordString));
    		JSONObject json = jsonParser.makeHttpRequest(URL_VERIFY_PARENT, params);
    		try {
    			// A reply without "success" is treated below as a mismatch.
    			successfulVerifyBoolean = json.getBoolean("success");	
    		} catch (JSONException e) {
    			e.printStackTrace();
    			// A reply that cannot be parsed ends up as false, which shows the mismatch toast.
    			successfulVerifyBoolean = false;
    		}
    		
            return null;

		} // end of doInBackgroud() function
		
		/**
		* After completing background task show the unregister confirmation
		* 
		**/
		protected void onPostExecute(String msg) {
			// Boolean.TRUE.equals also reads a null result as a mismatch, so only a parsed true
			// opens the confirmation.
			if(Boolean.TRUE.equals(successfulVerifyBoolean)){					
				if(userType.matches("PARENT")){
					//show the unregister confirmation in the parent container
					UnregisterDeviceConfirmationFragment unregisterDeviceConfirmationFragment = UnregisterDeviceConfirmationFragment.newInstance(userType);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
						.replace(R.id.parentFragmentContainer,unregisterDeviceConfirmationFragment)
						.addToBackStack(null)
						.commit();
				}
				else if(userType.matches("CHILD")){
					//show the unregister confirmation in the child container
					UnregisterDeviceConfirmationFragment unregisterDeviceConfirmationFragment = UnregisterDeviceConfirmationFragment.newInstance(userType);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
						.replace(R.id.childFragmentContainer,unregisterDeviceConfirmationFragment)
						.addToBackStack(null)
						.commit();
				}						
			}
			else{
				//username and password don't match
				Toast.makeText(getActivity(), "Username and password don't match...Try Again.", Toast.LENGTH_SHORT).show();
			}
		}//end onPostExecute
	}//end class
}
