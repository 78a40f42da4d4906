package com.welvito.inmp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.welvito.inm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen widget with a refresh button and up to two call buttons, each filled from a contact
 * in the group that getICEGroup finds.
 */
public class INMAppWidgetProvider extends AppWidgetProvider {

	// Create a new JSONParser object
	JSONParser jsonParser = new JSONParser();
	// Whether fetching the parents succeeded
	Boolean successfulFetchBoolean=false;	
	JSONArray children= null;
	// URL for fetching the current parents
	private static final String URL_FETCH_CURRENT_PARENTS="https://api.app.example/api_v2/fetchCurrentParents.php";	
	// SharedPreferences key value for household ID
	public static final String PROPERTY_HOUSEHOLD_ID = "household_id";	
	// SharedPreferences name
	public static final String SHARED_PREFERENCES_KEY = "SharedPref";
	// Phone one of the numbers for the ICE contact numbers
	static String ICEPhone1;
	// Phone two of the numbers for the ICE contact numbers
	static String ICEPhone2;
	// Household ID
	String householdID;
	// Device ID
	String deviceID;
	
	// Fetch current parents async task
	class FetchCurrentParents extends AsyncTask<RemoteViews, Void, String> {

        // Remote views widget reference 
        private RemoteViews rv;
        // Parent phone reference
        private String phone;
        // Household id reference
        private String householdID;

        // Parametrized constructor for the Fetch Parents class
        public FetchCurrentParents(String householdID) {
            this.householdID=householdID;
        }

        // onPreExecute notifies the callbacks
        @Override
        protected void onPreExecute() {
            // Callbacks are optional; every hook is skipped while mCallbacks is null.
            if (mCallbacks != null) {
                mCallbacks.onPreExecute();
            }
        }

        // onCancelled called if fetch request is cancelled
        @Override
        protected void onCancelled() {
            if (mCallbacks != null) {
                mCallbacks.onCancelled();
            }
        }

        // onProgressUpdate forwards the progress to the callbacks
        protected void onProgressUpdate(Integer... percent) {
            if (mCallbacks != null) {
                mCallbacks.onProgressUpdate(percent[0]);
            }
        }

        // doInBackground sets the url parameters and sends off the web api request
        // using the makeHttpRequest method from the JSONParser
        @Override
        protected String doInBackground(RemoteViews... args) {
            // Only the first RemoteViews argument is kept; any further ones are ignored.
            rv=args[0];
            // Create a new list of name value pairs called params
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Log.v("HOUSEHOLD_ID2", this.householdID);
            // Add the household ID to the name and value pairs
            params.add(new BasicNameValuePair("household_id", this.householdID));
            // Send the request along with the name value pair parameters
            JSONObject json = jsonParser.makeHttpRequest(URL_FETCH_CURRENT_PARENTS, params);
            // Log the response
            Log.d("FetchCurrentParents: ", json.toString());
            
            // Get the Boolean success value from the response
            // and assign it to the successfulFetchBoolean object
            try {
            	// If "success" is missing or not a boolean, getBoolean throws and the flag keeps
            	// its earlier value, which is false on a new provider instance.
            	successfulFetchBoolean=json.getBoolean("success");
				if(successfulFetchBoolean){
					// Get the parents from the response json object
                    JSONArray parents = json.getJSONArray("parents");
                    Log.d("PHONE", parents.toString());
                    // Only the first parent is read
                    int i=0;
                    // An empty parents array leaves phone unset, null on a new task.
                    if(i<parents.length()){
                        JSONObject parent = parents.getJSONObject(i);
                        phone = parent.getString("phone");
                        Log.d("PHONE" + i, parent.toString());
                    }
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}         
            // The result is always null, so onPostExecute receives null and relies on the shared
            // flag instead.
            return null;
        }
 
       // Called once in asynch task to indicate when task is finished
       @Override
       protected void onPostExecute(String msg) {
    	   //Tell the calling activity the task posted
           if (mCallbacks != null) {
               mCallbacks.onPostExecute();
           }
           if (successfulFetchBoolean) {

           }
       }


    }
	
	/**
	 * Hooks that mirror the fetch task's lifecycle; progress is passed on as the first reported
	 * value only.
	 */
	public interface TaskCallbacks {
	    void onPreExecute();
	    void onProgressUpdate(int percent);
	    void onCancelled();
	    void onPostExecute();
	}

	/**
	 * Null means no listener is set.
	 */
	private TaskCallbacks mCallbacks;
	

	/**
	 * The appWidgetIds argument is not read; pushWidgetUpdate updates every instance of this
	 * provider with the one RemoteViews built here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget1);

		remoteViews.setOnClickPendingIntent(R.id.refresh,
				buildRefreshButtonPendingIntent(context));
		
		
		
		String groupID = getICEGroup(context);
		
				int i = 1;
				
				if (groupID != null){
					// parseInt throws NumberFormatException on a non-numeric id, and nothing here
					// catches it.
					int groupIDInt = Integer.parseInt(groupID);
					ArrayList<ContactData> contacts = getContactList(groupIDInt, context);
					
					// getContactList gives one entry per phone number, so a single contact with
					// two numbers fills both buttons.
					for (ContactData contact : contacts) {
						
						if (i == 1){
							
						remoteViews.setOnClickPendingIntent(R.id.button1,
								buildButton1PendingIntent(context, contact.phone));
						}
						if (i == 2){
							remoteViews.setOnClickPendingIntent(R.id.button2,
									buildButton2PendingIntent(context, contact.phone));
						}
						// Buttons are shown only when a contact reaches them; with no contacts
						// both keep the state set in the layout.
						remoteViews.setTextViewText(getButtonIdFromPosition(i), "Call "+contact.name);
						remoteViews.setViewVisibility(getButtonIdFromPosition(i),View.VISIBLE);
						
						i++;
						if (i > 2) break;


					}

				}

				// The push comes after the group check, so when no group is found the refresh
				// button still gets its intent.
				pushWidgetUpdate(context, remoteViews);

				}

	
		


    /**
     * ICEPhone1 and ICEPhone2 are static, so every instance shares them.
     */
    public String getPhone1(){
        return ICEPhone1;
    }
    public String getPhone2(){
        return ICEPhone2;
    }

	@Override
	public void onEnabled(Context context) {
		
	}

		
	@Override
	public void onReceive(Context context, Intent intent) {
		// The refresh action re-runs onUpdate for all instances; every other action, including the
		// standard update, goes to the base class.
		if (intent.getAction().equals("com.welvito.inmp.intent.action.INM_REFRESH")) {
			AppWidgetManager gm = AppWidgetManager.getInstance(context);
			int[] ids = gm.getAppWidgetIds(new ComponentName(context,INMAppWidgetProvider.class));
			onUpdate(context, gm, ids); 
		} else {
			super.onReceive(context, intent);
		}
		
	}

	/**
	 * Explicit broadcast back to this provider. onReceive looks up the widget ids itself for this
	 * action, so the ids extra is not read there.
	 */
	public static PendingIntent buildRefreshButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, INMAppWidgetProvider.class);
		int[] ids = { R.layout.widget1 };
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		intent.setAction("com.welvito.inmp.intent.action.INM_REFRESH");
		return (PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for this action and
	 * replaces its phone extra. SET1 and SET2 differ in action, so the two buttons keep separate
	 * intents.
	 */
	public static PendingIntent buildButton1PendingIntent(Context context, String phone1Number) {
		
		Intent intent = new Intent();
		intent.setAction("com.welvito.inmp.intent.action.INM_SET1");
		intent.putExtra("ICE_PHONE_1", phone1Number);
		return (PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static PendingIntent buildButton2PendingIntent(Context context, String ICE_Phone_2) {		
		Intent intent = new Intent();
		intent.setAction("com.welvito.inmp.intent.action.INM_SET2");
		intent.putExtra("ICE_PHONE_2", ICE_Phone_2);
		return (PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Replaces the views of every instance of this provider, not one widget id.
	 */
	public static void pushWidgetUpdate(Context context,
			RemoteViews remoteViews) {
		
		ComponentName myWidget = new ComponentName(context,
				INMAppWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

	/**
	 * Position 1 maps to button1 and 2 to button2; any other value falls back to button1.
	 */
	private int getButtonIdFromPosition(int i) {
		int buttonId = R.id.button1;
		
		switch (i) {
		case 1: //ICE phone 1
			buttonId = R.id.button1;
			break;
		case 2: //ICE phone 2
			buttonId = R.id.button2;
			break;	
		}
		return buttonId;
	}
	

	/**
	 * toString gives title then id, e.g. title "INM" and id "5" become "INM (5)".
	 */
	private class GroupData {
		String id;
		String title;
		
		@Override public String toString() {
			return title+" ("+id+")";
		}
	}
	
	/**
	 * Returns the id of a group titled exactly "ICE - emergency contacts" or "INM", or null when
	 * neither exists. When several rows match, the last one the cursor returns wins.
	 */
	public String getICEGroup (Context context) {
		String group=null;
		final String[] GROUP_PROJECTION = new String[] {
				Groups._ID,
				Groups.TITLE,
				Groups.SUMMARY_WITH_PHONES,
	    };
		
		// No selection is given, so deleted and hidden groups are scanned too, unlike getGroups.
		Cursor c = context.getContentResolver().query(Groups.CONTENT_SUMMARY_URI,
				GROUP_PROJECTION, null, null, null);
		int IDX_ID = c.getColumnIndex(Groups._ID);
		int IDX_TITLE = c.getColumnIndex(Groups.TITLE);
		
		while (c.moveToNext()) {
			GroupData g = new GroupData();
			g.id = c.getString(IDX_ID);
			g.title = c.getString(IDX_TITLE);
			if(g.title.equals("ICE - emergency contacts")){
				group=g.id;
			}
			if(g.title.equals("INM")){
				group=g.id;
			}

		}
		c.close();
		return group;
		
	}
	
	/**
	 * Lists visible, non-deleted groups that have at least one member with a phone. Groups sharing
	 * a title are merged into the first one seen, e.g. ids "3" and "7" titled "Family" become one
	 * entry with id "3,7".
	 */
	public ArrayList<GroupData> getGroups (Context context) {
		ArrayList<GroupData> groups = new ArrayList<GroupData>();

		final String[] GROUP_PROJECTION = new String[] {
				Groups._ID,
				Groups.TITLE,
				Groups.SUMMARY_WITH_PHONES,
	    };
		
		Cursor c = context.getContentResolver().query(Groups.CONTENT_SUMMARY_URI,
				GROUP_PROJECTION,
				"deleted!='1' AND group_visible!='0' ",
				null,
				null);
		int IDX_ID = c.getColumnIndex(Groups._ID);
		int IDX_TITLE = c.getColumnIndex(Groups.TITLE);
		
		Map<String, GroupData> m = new HashMap<String, GroupData>();
		while (c.moveToNext()) {
			GroupData g = new GroupData();
			g.id = c.getString(IDX_ID);
			g.title = c.getString(IDX_TITLE);
			int users = c.getInt(c.getColumnIndex(ContactsContract.Groups.SUMMARY_WITH_PHONES));
			
			// Only include groups with at least one member that has a phone
			if (users > 0) {
				GroupData g2 = m.get(g.title);

				if (g2 == null) {				
					m.put(g.title, g);
					groups.add(g);
				} else {
					// Merge the ids of groups with the same title
					g2.id = g2.id + "," + g.id;
				}

			}
		}
		c.close();
		return groups;
		
	}
	
	public ArrayList<ContactData> getContactList(int GROUP_ID,Context context)
	{
        ArrayList<ContactData> contacts=new ArrayList<ContactData>();
        Uri groupURI = ContactsContract.Data.CONTENT_URI;
		final String[] Group_Projection = new String[] {
			    ContactsContract.Contacts.DISPLAY_NAME,
			    ContactsContract.Data.CONTACT_ID
			};

			// data1 is the column in which group membership rows hold the group row id.
			String selection =  "data1=" + GROUP_ID + " AND " + ContactsContract.Data.MIMETYPE + "=?";
			String sortOrder = null;        
	        Cursor c = context.getContentResolver().query(groupURI, Group_Projection,
					selection,
					new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
					sortOrder);
	

			// One phone query runs per matching row, and every phone row becomes its own entry.
			while (c.moveToNext()) {		
				final String id = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				
				 Cursor pCur = context.getContentResolver().query(
						  ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
						  null, 
						  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
						  new String[]{id}, 
						  null);

				 while(pCur.moveToNext()) {		
					 ContactData data=new ContactData();
					 data.name=pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					 data.phone=pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));	 
					 contacts.add(data);
					}
				 pCur.close();			

			} ///end while cursors
			
			Log.v("TEST CONTACT",contacts.toString());
			return contacts;


	}
   
    /**
     * Name and number from a single phone row.
     */
    private class ContactData{
	String name,phone;
}
	
// Fire off the FetchCurrentParents async task for the household
public void fetchParents(RemoteViews rv, String householdID) {			
			// A new task is made on every call because an AsyncTask can run only once.
			new FetchCurrentParents(householdID).execute(rv);
			}

}
