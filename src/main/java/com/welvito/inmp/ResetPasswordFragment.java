/*
 * Sends a password reset request for the entered username and shows whether the server accepted
 * it. The reset button only checks that the field is not empty, then shows a modal progress dialog
 * and starts ResetPassword. Its doInBackground posts the username and device id, reads "success"
 * from the reply and leaves the result in successfulResetBoolean, which onPostExecute uses to
 * choose a toast. It also implements UnregisteredDeviceActivity.Callbacks, where the back hook
 * only logs.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class ResetPasswordFragment extends Fragment implements UnregisteredDeviceActivity.Callbacks {
	/**
	 * Endpoint for the reset request; only the "success" key of its reply is read.
	 */
	private static final String URL_RESET_PASSWORD = "https://api.service.example/api_v2/resetPassword.php";

	Button resetBtn;
	TextView parentLoginTitleLabel;
	EditText usernameTextInput, passwordTextInput;

	ProgressDialog mDialog;
	JSONParser jsonParser = new JSONParser();
	Boolean successfulResetBoolean = false;
	Boolean deviceRegisteredBoolean = false;

	String deviceID, householdID, userIDString, titleString, firstNameString,
			lastNameString;

	public static ResetPasswordFragment newInstance() {
		return new ResetPasswordFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// Read once at creation and sent as "registration_id" with each reset request.
		deviceID = HouseholdUserSingleton.singleton(getActivity())
				.getDeviceID();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reset_password, parent,
				false);

		// Though the field is named for a username, its empty-field toast asks for an email
		// address; the text is sent as "household_username".
		usernameTextInput = (EditText) view
				.findViewById(R.id.parentLoginUsernameTextInput);

		resetBtn = (Button) view.findViewById(R.id.resetBtn);
		resetBtn.setOnClickListener(resetBtnClickListener);

		return view;

	}

	private View.OnClickListener resetBtnClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		public void onClick(View v) {

			// Non-empty is the only check made on the device; the server decides whether the
			// address is known.
			if (usernameTextInput.getText().toString().isEmpty()) {
				Toast.makeText(getActivity(), "Enter your email address",
						Toast.LENGTH_SHORT).show();
			} else {
				mDialog = new ProgressDialog(getActivity());
				mDialog.setMessage("Authenticating");
				mDialog.setCancelable(false);
				mDialog.show();
				
				new ResetPassword().execute();
			}
		}
	};

	class ResetPassword extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("household_username",
					usernameTextInput.getText().toString()));
			// Two form fields: the entered text and this device's id.
			params.add(new BasicNameValuePair("registration_id", deviceID));

			// getting JSON Object
			// making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(URL_RESET_PASSWORD,
					params);

			// Writes the whole reply to the debug log under this tag.
			Log.d("RESET RESULT: ", json.toString());
			// check log cat for response

			// Dismiss the progress dialog after sending
			mDialog.dismiss();

			try {
				// If "success" is missing or not a boolean, the flag is set false, and
				// onPostExecute reports the failure.
				successfulResetBoolean = json.getBoolean("success");

				if (successfulResetBoolean) {

				}
			} catch (JSONException e) {
				e.printStackTrace();
				successfulResetBoolean = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			// Every false outcome, including an unreadable reply, shows the not-in-database
			// message.
			if (successfulResetBoolean) {
				Toast.makeText(getActivity(),
						"Please check your email for further instructions.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
						"Sorry, that email address is not in our database.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * The Callbacks hook only writes a debug log entry and changes nothing.
	 */
	@Override
	public void onBackPressedCallback() {
		Log.d("DetailFragment", "the back button was pressed!");
	}
}
