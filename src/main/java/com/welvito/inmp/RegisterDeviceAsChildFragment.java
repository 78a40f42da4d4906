package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvito.inm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device as a child in the household held by HouseholdUserSingleton. The flow is:
 * check the name form, get a GCM registration ID, ask for device-admin rights, and post the
 * registration to the server only after the user grants those rights.
 */
public class RegisterDeviceAsChildFragment extends Fragment {
	String title;
	TextView registerNewChildLabel;
	EditText newChildFirstNameTextInput;
	EditText newChildLastNameTextInput;
	Button submitNewChildBtn;
	Button cancelBtn;
	ArrayList<HashMap<String, String>> childrenList;
    Context context;
    
	ListView currentChildrenListView;
	
	String firstName;
	String lastName;
	String userID;
	String deviceID;
	String householdID;
	String currentOrNewChildString;

	private static final String URL_REGISTER_NEW_CHILD_DEVICE = "https://api.app-backend.example/api_v2/registerNewChildDevice.php";
	JSONParser jsonParser = new JSONParser();
	Boolean successfulRegistrationBoolean = false;
	ChildBlankDataAdaptor adapter = null;
	String[] values;
	ProgressDialog mDialog;
	
	//sender ID used to register the device with Google Cloud Messaging
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    GoogleCloudMessaging gcm;
	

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
	
	
	//action to take upon clicking the submit "new child" button
		private View.OnClickListener submitNewChildClickListener = new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				if(newChildFirstNameTextInput.getText().toString().isEmpty() || newChildLastNameTextInput.getText().toString().isEmpty()){
					Toast.makeText(getActivity(), "Complete the entire form!", Toast.LENGTH_SHORT).show();
				}else{
					//Display Progress Bar
					mDialog = new ProgressDialog(getActivity());
					mDialog.setMessage("Authenticating");
					// The dialog cannot be cancelled. It is dismissed in
					// RegisterNewChildDevice.onPostExecute, or when the GCM request or the
					// admin request fails.
					mDialog.setCancelable(false);
					mDialog.show();
					
					// gcm.register makes a network call, so it runs off the UI thread.
					new FetchDeviceID().execute();

				}
				
			}
		};

    
	/**
	 * The arguments are not kept. householdID is read from HouseholdUserSingleton in onCreate
	 * instead.
	 */
	public static RegisterDeviceAsChildFragment newInstance(String householdID, String registrationID, ArrayList<HashMap<String, String>> childrenList) {
		
        return new RegisterDeviceAsChildFragment();
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps deviceID, the names and currentOrNewChildString across
		// activity recreation while the admin screen is in front.
		setRetainInstance(true);
		
        // The application context outlives the activity and is the one passed to the singleton and
        // to GCM from background threads.
        context = getActivity().getApplicationContext();

        householdID = HouseholdUserSingleton.singleton(context).getHouseholdID();

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_register_device_as_child, parent, false);
		
		registerNewChildLabel = (TextView)v.findViewById(R.id.registerNewChildLabel);
		newChildFirstNameTextInput = (EditText)v.findViewById(R.id.newChildFirstNameTextInput);
		newChildLastNameTextInput = (EditText)v.findViewById(R.id.newChildLastNameTextInput);
		submitNewChildBtn = (Button)v.findViewById(R.id.submitNewChildBtn);
		submitNewChildBtn.setOnClickListener(submitNewChildClickListener);
		cancelBtn = (Button)v.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(cancelBtnClickListener);
		
		return v;
	}

	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Activity activity = getActivity();
		if(resultCode == Activity.RESULT_OK) {
		 switch(requestCode) {
		  // Request code 1 matches the startActivityForResult call in FetchDeviceID. Only
		  // RESULT_OK, meaning admin rights were granted, goes on to server registration, so
		  // declining leaves the device unregistered and closes the progress dialog.
		  case 1: //request code passed to startActivityForResult in FetchDeviceID
			  
			  	// Both branches start the same task. FetchDeviceID sets currentOrNewChildString to
			  	// "NEW" right after launching the admin request.
			  	if(currentOrNewChildString.matches("CURRENT")){
					new RegisterNewChildDevice().execute();
			  	}
			  	else if(currentOrNewChildString.matches("NEW")){
					new RegisterNewChildDevice().execute();
			  	}
			    
		   break;
		 } //end of switch
		} //end of if
		else if(requestCode == 1) {
			// Admin rights were declined, so the form is shown again for another try.
			mDialog.dismiss();
		}
		
	} //end of onActivityResult
	
	
	/**
	 * Returns the ID of the first visible, non-deleted group titled "ICE - emergency contacts", or
	 * null if there is none. Other groups with phones are collected by title. When a title
	 * repeats, the IDs are joined, e.g. "3" and "7" become "3,7", but these are never returned.
	 */
	public String getICEGroup( Context context) {
		  ArrayList<GroupData> groupList = new ArrayList<GroupData>();
		  String[] GROUP_PROJECTION = new String[] {
		    ContactsContract.Groups._ID,
		    ContactsContract.Groups.TITLE,
		    ContactsContract.Groups.SUMMARY_WITH_PHONES,
		  };

		  Cursor c = context.getContentResolver().query(
		    ContactsContract.Groups.CONTENT_SUMMARY_URI,
		    GROUP_PROJECTION,
		    ContactsContract.Groups.DELETED + "!='1' AND " + ContactsContract.Groups.GROUP_VISIBLE + "!='0' ",
		    null, null);

		  int IDX_ID = c.getColumnIndex(ContactsContract.Groups._ID);
		  int IDX_TITLE = c.getColumnIndex(ContactsContract.Groups.TITLE);
		  Map<String, GroupData> m = new HashMap<String, GroupData>();
		  String id = null;
		  
		  while(c.moveToNext()) {
		    GroupData g = new GroupData();

		    g.id = c.getString(IDX_ID);
		    g.title = c.getString(IDX_TITLE);

		    if( g.title.equals("ICE - emergency contacts") ){
		        id = g.id;//this is the  group id
		        c.close();
		    	return id;
		    }
		    int users = c.getInt(c.getColumnIndex(ContactsContract.Groups.SUMMARY_WITH_PHONES));
		    if (users > 0) {
		        GroupData g2 = m.get(g.title);
		      if (g2 == null) {
		        m.put(g.title, g);
		        groupList.add(g);
		      } else {
		        g2.id = g2.id + "," + g.id;
		      }
		    }
		  }
		  c.close();
		  return id;
		}
	
	/**
	 * Adds a visible group titled "INM" to the default account. Any failure is swallowed.
	 */
	private void createICEGroup() {
		  String[] accInfo = getDefaultAccountNameAndType();
		  try {
		    ContentResolver cr =getActivity().getContentResolver();
		    ContentValues cv = new ContentValues();
		    cv.put(ContactsContract.Groups.TITLE, "INM");
		    cv.put(ContactsContract.Groups.GROUP_VISIBLE, true);
		    cv.put(ContactsContract.Groups.ACCOUNT_NAME, accInfo[0]);
		    cv.put(ContactsContract.Groups.ACCOUNT_TYPE, accInfo[1]);
		    cr.insert(ContactsContract.Groups.CONTENT_URI, cv) ;  
		  } catch (Exception ignored) {
		  }
		}
	
	// return [name, type]
	private String[] getDefaultAccountNameAndType() {
	  String type = "";
	  String name = "";
	  long id = 0;
	  Uri uri = null;
	  ContentProviderResult[] rst = null;
	  ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
	  ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
	    .withValue(RawContacts.ACCOUNT_NAME, null)
	    .withValue(RawContacts.ACCOUNT_TYPE, null);
	  operationList.add(builder.build());
	  try {
	   rst = getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
	  } catch (Exception e) {
	   e.printStackTrace();
	  } finally {
	   operationList.clear();
	  }
	  // The batch holds a single insert, so after this loop uri and id refer to that row.
	  for (ContentProviderResult r : rst) {
	   uri = r.uri;
	   id = ContentUris.parseId(uri);
	  }
	  Cursor c = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
	     RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME}, RawContacts._ID+"=?", new String[]{String.valueOf(id)}, null);
	  if (c.moveToFirst()) {
	   if (!(c.isAfterLast())) {
	     type = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_TYPE));
	     name = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_NAME));
	   }
	  }
	  // Deletes the temporary raw contact so the lookup leaves nothing behind in the contacts.
	  getActivity().getContentResolver().delete(uri, null, null);
	  c.close();
	  return new String[]{name, type};
	}
    
    private class GroupData {
        String id;
        String title;

        @Override
        public String toString() {
          return title + " (" + id + ")";
        }

		public String getId() {
			return id;
		}
      }
	
		
    
    /**
     * For example, MANUFACTURER "samsung" and MODEL "SM-G900F" give "Samsung SM-G900F". A model
     * that already starts with the manufacturer is used alone, so the name is not repeated. The
     * prefix check is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    
    
    
    /**
     * Uppercases only the first character. Null or empty input gives "".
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
		class RegisterNewChildDevice extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... args) {
		        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		        String phoneNumber = tMgr.getLine1Number();
		        
		        String phoneType = getDeviceName();

		        
		        // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("household_id", householdID));
                params.add(new BasicNameValuePair("registration_id", deviceID));
                params.add(new BasicNameValuePair("first_name", firstName));
                params.add(new BasicNameValuePair("last_name", lastName));
                params.add(new BasicNameValuePair("phone", phoneNumber));
                params.add(new BasicNameValuePair("phone_type", phoneType));

                // getting JSON Object
                JSONObject json = jsonParser.makeHttpRequest(URL_REGISTER_NEW_CHILD_DEVICE, params);

                try {
                	
					// If "success" is missing, the JSONException is caught and the flag keeps its
					// previous value, which is false on a first attempt.
					successfulRegistrationBoolean = json.getBoolean("success");
					
                	if( successfulRegistrationBoolean ){
                		
                		//store user details to singleton
            			HouseholdUserSingleton.singleton(context).setDeviceID(deviceID);
            			// The user ID is read only on success. If it is missing, the exception
            			// skips the remaining setters, but the device ID stored just above stays.
            			HouseholdUserSingleton.singleton(context).setUserID(json.getString("user_id"));
    			        HouseholdUserSingleton.singleton(context).setFirstName(firstName);
    			        HouseholdUserSingleton.singleton(context).setLastName(lastName);
    			        HouseholdUserSingleton.singleton(context).setHouseholdID(householdID);
    			        HouseholdUserSingleton.singleton(context).setUserTitle("CHILD");
                		
                	}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
                return null;

			}

			@Override
			protected void onPostExecute(String msg) {
				
				//dismiss the the progress bar on UI thread
				mDialog.dismiss();
				
				// The flag is written in doInBackground. AsyncTask makes that write visible here
				// on the UI thread.
				if(successfulRegistrationBoolean){ //if successful
					
					//create a new intent
					Intent i = new Intent(getActivity(), ChildActivity.class);

					//start the next activity and finish this one
					i.putExtra("first_name", firstName); //add the logged in users first name to the intent
					i.putExtra("last_name", lastName); //add the logged in users last name to the intent
					startActivity(i);
					getActivity().finish();
					
				}else{ //if not successful...meaning there was a server side error
					Toast.makeText(getActivity(), "Something Went Wrong...Try Again.", Toast.LENGTH_SHORT).show();
				}

			}
		}//end of RegisterNewChildDevice class
		
	//make the call to google servers to get a device ID for the child
	class FetchDeviceID extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			
		Log.v("FIRST_THREAD", "CALLED");
			
			try {
					
		           // The GoogleCloudMessaging instance is created once and reused on later
		           // attempts.
		           if (gcm == null) {
		        	   
		                gcm = GoogleCloudMessaging.getInstance(context); //register with Google
		                
	                   }//END: google cloud message if	     

      	                
						// This is a blocking network call. An IOException skips the admin request
						// below, so registration goes no further and onPostExecute reports it.
						deviceID = gcm.register(SENDER_ID); //this is where the request to the google server is made
						
						//store device registration ID globally
						HouseholdUserSingleton.singleton(context).setDeviceID(deviceID);
      	                
						
						firstName = newChildFirstNameTextInput.getText().toString();
						lastName = newChildLastNameTextInput.getText().toString();
                        

				        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DevicePolicySingleton.get(context).getDevicePolicyAdmin());
				        // The result is delivered to onActivityResult with request code 1.
				        startActivityForResult(intent, 1); //request code checked in onActivityResult
				        
				        currentOrNewChildString = "NEW";
				        
	            } catch (IOException ex) {
	                ex.printStackTrace();
	                return ex.toString();
	            }
                     
			return null;

		}

		@Override
		protected void onPostExecute( String msg ) {
			// msg is set only when the GCM request failed.
			if (msg != null) {
				mDialog.dismiss();
				Toast.makeText(getActivity(), "Something Went Wrong...Try Again.", Toast.LENGTH_SHORT).show();
			}
		}
	}//end of FetchDeviceID

}
