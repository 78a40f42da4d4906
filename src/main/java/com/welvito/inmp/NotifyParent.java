/*
 * Fire-and-forget background task that posts a user ID and a household ID to the notify endpoint.
 * The household ID is sent under the registration_id key. The caller builds it with both IDs and
 * calls execute. It always returns null and has no onPostExecute, so the caller learns nothing of
 * the outcome.
 */
package com.welvito.inmp;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class NotifyParent extends AsyncTask<String, String, String>{
    private String userID;
    private String householdID;

    public NotifyParent(String userID, String householdID) {
        this.userID = userID;
        this.householdID = householdID;
    }
	private static final String URL_NOTIFY_PARENT_URL =
			"https://api.household-app.example/api_v2/notifyParent3.php";


	private JSONParser jsonParser = new JSONParser();

	@Override
	protected String doInBackground(String... args) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("registration_id", householdID));

		// getting JSON string from URL
		JSONObject json = jsonParser.makeHttpRequest(URL_NOTIFY_PARENT_URL, params);

		try {
			// The flag is read and then dropped; a missing key only prints a stack trace.
			json.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
