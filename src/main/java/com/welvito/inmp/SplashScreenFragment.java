package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvito.inm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen: plays two logo fades, registers the device with GCM, asks the server whether the
 * registration is known, then opens the matching activity.
 */
public class SplashScreenFragment extends Fragment{
	
	private static final String URL_CHECK_REGISTRATION = "https://api.app.example/api_v2/checkRegistration.php";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_DEVICE_USER_TYPE = "device_user_type";
	public static final String PROPERTY_FIRST_NAME = "first_name";
	public static final String PROPERTY_LAST_NAME = "last_name";
	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static ImageView img1, img2;
	public String drupalTest;
	ArrayList<HashMap<String, String>> pulledChildrenList = new ArrayList<HashMap<String, String>>();
	
	String deviceID;
	String householdID;
	String userID;
	String userType;
	String firstName;
	String lastName;
	Context context;
	GoogleCloudMessaging gcm;
	JSONParser jsonParser = new JSONParser();
	Boolean successfulCheckBoolean = false;
	Boolean deviceRegisteredBoolean = false;
	Boolean successfulFetchBoolean = false;	
	ProgressDialog mDialog;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
    public static SplashScreenFragment newInstance() {  	
    	return new SplashScreenFragment();
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance across rotation, so the fields the tasks write are not lost partway
        // through startup.
        setRetainInstance(true);
    }
    
    @Override
    public void onPause() {   
    	super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {   
		View view = inflater.inflate(R.layout.fragment_splash_screen, parent, false);
		img1= (ImageView) view.findViewById(R.id.mtvLogo);
		img2= (ImageView) view.findViewById(R.id.imgLogo);
		//show the animation
		logoAnimation1();
		
        return view;
    }
    
	/**
	*
	* Executes the logo animation for the fragment. 
	* 
	*/
    private void logoAnimation1(){
    	    	
		//make this image visible
		img1.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		  
	   // fade in condition first
	   Animation animation1 = FadeIn(1000); //set the fade in time 
	   animation1.setStartOffset(0);
	   set.addAnimation(animation1);
	  
	   //fade out condition later
	   Animation animation2 = FadeOut(1000); //set the fade out time 
	   // The fade-out starts at 3000 ms, after the 1000 ms fade-in, so img1 is fully shown from
	   // 1000 to 3000 ms and has faded out by 4000 ms.
	   animation2.setStartOffset(3000);
	   set.addAnimation(animation2);
	  
	   //hide the image once the animation is completed
	   set.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
		   // Without fillAfter the view returns to full alpha when the set ends, so it must be
		   // hidden here or it would pop back into view.
		   img1.setVisibility(View.GONE);
		   //start the next animation
		   logoAnimation2();
		  }
	  });
	  img1.startAnimation(set);
    }
    
    private void logoAnimation2(){
    	
 		//make this image visible
 		img2.setVisibility(View.VISIBLE);
 		AnimationSet set = new AnimationSet(true);
 		  
 	   // fade in only, the image stays on screen
 	   Animation animation1 = FadeIn(1000); //set the fade in time 
 	   animation1.setStartOffset(0);
 	   set.addAnimation(animation1);
 	   
 	   //start the setup once the image has faded in
 	   set.setAnimationListener(new Animation.AnimationListener() {
 		public void onAnimationStart(Animation animation) {}
 		public void onAnimationRepeat(Animation animation) {}
 		public void onAnimationEnd(Animation animation) {
 		  // Posting lets onAnimationEnd return before setup starts. The handler belongs to the
 		  // thread that built the fragment, so the runnable runs there.
 		  handler.postDelayed(startSetUpRunnable, 0);
 		  }
 	  });
 	  img2.startAnimation(set);
     }
    
   /**
	* 
	* Fade In Animation 
	* 
	*/
 	private Animation FadeIn(int t) {
		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(t); 
		fade.setInterpolator(new AccelerateInterpolator()); 
		return fade;
	}

   /**
	* 
	* Fade Out Animation 
	* 
	*/
	private Animation FadeOut(int t) {
		Animation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(t); 
		fade.setInterpolator(new AccelerateInterpolator()); 
		return fade;
	}
    
	@SuppressLint("NewApi")
	private final Handler handler = new Handler();
	private final Runnable startSetUpRunnable = new Runnable() {
		public void run() {			
			// The application context is used for the Play Services check and GCM so they do not
			// hold on to the activity.
			context = getActivity().getApplicationContext();
			//proceed with device registration.
	        // Check device for Play Services APK. If check succeeds, proceed with
	        //  GCM registration.
	        if (checkPlayServices()) {
	            gcm = GoogleCloudMessaging.getInstance(context);
	            // The stored ID is read first. If GCM registration throws, this value is the one
	            // sent to the server.
	            deviceID = HouseholdUserSingleton.singleton(getActivity()).getDeviceID();
	    		new FetchDeviceID().execute();
	        }
			}
        };
     
     
	/**
	 * Runs first. Its onPostExecute always starts CheckRegistration, whether or not GCM
	 * registration succeeded.
	 */
	class FetchDeviceID extends AsyncTask<String, String, String>{
		
		/**
		* Registers the device with GCM in the background
		* 
		*/
		@Override
		protected String doInBackground(String... args) {
		   	Log.v("FIRST_THREAD", "CALLED");
		     try {
		    	 if (gcm == null) {
		             gcm = GoogleCloudMessaging.getInstance(context);
		         }
		    	 
		        // This is a network call, so it runs in the background. On IOException, deviceID
		        // keeps the stored value and the singleton is not updated.
		        deviceID = gcm.register(SENDER_ID);
		        HouseholdUserSingleton.singleton(context).setDeviceID(deviceID);

		     } catch (IOException ex) {
		        ex.printStackTrace();
		         }
		     return null;
		} // end of doInBackgroud() function
		
		/**
		* After registering, check the registration on the server
		* 
		**/
		protected void onPostExecute(String msg) {
			new CheckRegistration().execute();
		}//end onPostExecute
	}//end class FetchDeviceID
	
	/**
	 * doInBackground sets the flag fields; onPostExecute reads them on the main thread once it has
	 * finished.
	 */
	class CheckRegistration extends AsyncTask<String, String, String>{
		
		/**
		* Checks the device registration on the server in the background
		* 
		*/
		@Override
		protected String doInBackground(String... args) {
         	Log.v("SECOND_THREAD", "CALLED");
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair(PROPERTY_REG_ID, deviceID)); 		
    		// getting JSON Object 
    		JSONObject json = jsonParser.makeHttpRequest(URL_CHECK_REGISTRATION, params);
    		try {
    			successfulCheckBoolean = json.getBoolean("success");
    			if(successfulCheckBoolean){
    				// device_registered is read only when success is true, and the profile fields
    				// only when both are true.
    				deviceRegisteredBoolean = json.getBoolean("device_registered");
    				if(deviceRegisteredBoolean){
    					// If any key is missing, parsing stops at that key and the check counts as
    					// failed. No singleton setter runs, because all reads come before the setters.
    					householdID = json.getString("household_id");
    					userID = json.getString("user_id");
    					userType = json.getString("user_type");
    					firstName = json.getString("first_name");
    					lastName = json.getString("last_name");
    					HouseholdUserSingleton.singleton(context).setHouseholdID(householdID);
    					HouseholdUserSingleton.singleton(context).setUserID(userID);
    					HouseholdUserSingleton.singleton(context).setUserTitle(userType);
    					HouseholdUserSingleton.singleton(context).setFirstName(firstName);
    					HouseholdUserSingleton.singleton(context).setLastName(lastName);
    				}
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			// An answer that can't be read fully counts as a failed check.
    			successfulCheckBoolean = false;
    			if (mDialog != null) {
    				mDialog.dismiss();
    			}
    		}
    		
            return null;


		} // end of doInBackgroud() function
		
		/**
		* After completing background task move to the matching screen
		* 
		**/
		protected void onPostExecute(String msg) {
				if(successfulCheckBoolean){
					if(deviceRegisteredBoolean){
						// matches() takes a regex that must cover the whole string. These literals
						// have no metacharacters, so each test is an exact comparison. A
						// registered type other than these four starts no activity, and the splash
						// stays on screen.
						if(userType.matches("MOM")||userType.matches("DAD")||userType.matches("Account Holder")){
							//move to parent UI activity
							Intent i = new Intent(getActivity(), ParentActivity.class);
							i.putExtra("children_list",pulledChildrenList);
				        	startActivity(i);
				        	getActivity().finish();						
						}else if(userType.matches("CHILD")){
							//move to child  UI Activity
				        	Intent i = new Intent(getActivity(), ChildActivity.class);
				        	startActivity(i);
				        	getActivity().finish();							
						}
					}
					else{
						//move to unregistered device UI activity
			        	Intent i = new Intent(getActivity(), UnregisteredDeviceActivity.class);
			        	startActivity(i);
			        	getActivity().finish();
					}
				}
				else{
					//move to unregistered device UI activity
		        	Intent i = new Intent(getActivity(), UnregisteredDeviceActivity.class);
		        	startActivity(i);
		        	getActivity().finish();
				}
		}//end onPostExecute
	}//end class
	/**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Both branches return false, so the caller skips registration. A recoverable error shows
        // a dialog with PLAY_SERVICES_RESOLUTION_REQUEST as its request code; any other error
        // closes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                getActivity().finish();
            }
            return false;
        }
        return true;
    }
	
	
    private SharedPreferences getGCMPreferences() {
        return getActivity().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }
}//end class
