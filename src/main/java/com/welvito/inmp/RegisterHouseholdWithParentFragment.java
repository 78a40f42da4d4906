/*
 * Shows the sign-up form for a new household's account holder, checks it on the device, then posts
 * it from a background task and, on success, opens ParentActivity. The submit listener runs the
 * checks in a fixed order, shows a modal progress dialog, copies the names into fields and starts
 * RegisterHouseholdWithParentTask. The task's doInBackground adds the phone number and device
 * name, sends the form through jsonParser and stores the reply's ids and the entered names in
 * HouseholdUserSingleton. The outcome passes to onPostExecute through
 * successfulRegistrationBoolean, a field shared by the UI thread and the worker thread.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class RegisterHouseholdWithParentFragment extends Fragment {
	/**
	 * Endpoint for the registration form; its JSON reply is read for "success" and, when that is
	 * true, for "user_id" and "household_id".
	 */
	private static final String URL_REGISTER_HOUSEHOLD_WITH_PARENT = "https://api.service.example/api_v2/registerHouseholdWithParent.php";
	private static final String URL_FETCH_CURRENT_CHILDREN = "https://api.service.example/api_v2/fetchCurrentChildren.php";
	// progress dialog
	ProgressDialog mDialog;
	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	Button submitButton, cancelParentBtn;
	EditText firstNameTextInput, lastNameTextInput,
			householdUsernameTextInput, passwordTextInput,
			reenterPasswordTextInput, emailTextInput;
	RadioGroup newTermsSelectionGroup;
	RadioButton termSelectionButton;

	Context context;
	TextView registerParentLabel, termsLink;

	CheckBox checkBox;

	String householdID, deviceID, titleString, firstNameString, lastNameString,
			userIDString, termSelection, phone;

	/**
	 * Set in doInBackground on the worker thread and read in onPostExecute on the UI thread;
	 * AsyncTask runs these in that order. If "success" can't be read, the flag keeps its previous
	 * value.
	 */
	Boolean successfulRegistrationBoolean = false;
	Boolean successfulFetchBoolean = false;

	/**
	 * Sent to ParentActivity as the "children_list" extra; ArrayList and HashMap are Serializable,
	 * which lets putExtra carry it.
	 */
	ArrayList<HashMap<String, String>> pulledChildrenList = new ArrayList<HashMap<String, String>>();

	public static RegisterHouseholdWithParentFragment newInstance() {
		return new RegisterHouseholdWithParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across rotation, so the names, flags and dialog reference survive
		// and the running task, an inner class bound to this fragment, still reports to it.
		setRetainInstance(true);
		// The application context, not the activity, is kept because the background task uses it
		// for the telephony service and the singleton, and the activity may be recreated while the
		// task runs.
		context = getActivity().getApplicationContext();

		// Read once here; it is sent to the server as "registration_id".
		deviceID = HouseholdUserSingleton.singleton(context).getDeviceID();

		getActivity().setTitle("Create Account");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(
				R.layout.fragment_register_household_with_parent, parent, false);

		firstNameTextInput = (EditText) view
				.findViewById(R.id.firstNameTextInput);
		lastNameTextInput = (EditText) view
				.findViewById(R.id.lastNameTextInput);
		householdUsernameTextInput = (EditText) view
				.findViewById(R.id.householdUsernameTextInput);
		passwordTextInput = (EditText) view
				.findViewById(R.id.passwordTextInput);
		reenterPasswordTextInput = (EditText) view
				.findViewById(R.id.reenterPasswordTextInput);
		emailTextInput = (EditText) view.findViewById(R.id.emailTextInput);

		submitButton = (Button) view.findViewById(R.id.submitParentBtn);
		cancelParentBtn = (Button) view.findViewById(R.id.cancelParentBtn);

		// This checkbox is the terms agreement; submit refuses to continue unless it is checked.
		checkBox = (CheckBox) view.findViewById(R.id.newNoRadioBtn);

		submitButton.setOnClickListener(submitBtnClickListener);
		cancelParentBtn.setOnClickListener(cancelParentBtnListener);
		
		termsLink = (TextView)view.findViewById(R.id.selectTermsLabel);
		
		termsLink.setOnClickListener(termsClickListener);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog belongs to the window that goes with this view, for example when the phone
		// turns, so it is closed with it.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public View.OnClickListener termsClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Hands the agreement page to whatever app handles ACTION_VIEW for a web address.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/service-agreement"));
			startActivity(browserIntent);
		}
	};

	public View.OnClickListener cancelParentBtnListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Returns to UnregisteredDeviceActivity and finishes the host, so Back does not lead
			// back to this form.
			Intent i = new Intent(getActivity(),
					UnregisteredDeviceActivity.class);
			startActivity(i);
			getActivity().finish();

		}
	};

	public View.OnClickListener submitBtnClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		public void onClick(View v) {

			// Checks run in order: terms accepted, all six fields non-empty, both passwords equal,
			// password at least 8 characters; the first failure shows a toast and nothing is sent.
			if (checkBox.isChecked()) {

				if (firstNameTextInput.getText().toString().isEmpty()
						|| lastNameTextInput.getText().toString().isEmpty()
						|| householdUsernameTextInput.getText().toString()
								.isEmpty()
						|| passwordTextInput.getText().toString().isEmpty()
						|| reenterPasswordTextInput.getText().toString()
								.isEmpty()
						|| emailTextInput.getText().toString().isEmpty()) {

					Toast.makeText(getActivity(), "Complete the entire form!",
							Toast.LENGTH_SHORT).show();
				} else {

					if (!passwordTextInput.getText().toString()
							.equals(reenterPasswordTextInput.getText()
							.toString())) {
						Toast.makeText(getActivity(), "Passwords don't match!",
								Toast.LENGTH_SHORT).show();
					} else if (passwordTextInput.getText().toString().length() < 8) {
						Toast.makeText(getActivity(),
								"Passwords must be at least 8 characters long!",
								Toast.LENGTH_SHORT).show();
					} else {

						// Back cannot dismiss this dialog while the request runs; onPostExecute
						// or onDestroyView dismisses it.
						mDialog = new ProgressDialog(getActivity());
						mDialog.setMessage("Authenticating");
						mDialog.setCancelable(false);
						mDialog.show();
						// Set variable so I can use it from asynctask
						firstNameString = firstNameTextInput.getText()
								.toString();
						lastNameString = lastNameTextInput.getText().toString();
						// Stored in the singleton on success; the same fixed title is sent as the
						// "title" field.
						titleString = "Account Holder";

						// The modal dialog shown above blocks further taps, so one request runs
						// per submit.
						new RegisterHouseholdWithParentTask().execute();
					}
				}
			} else {
				Toast.makeText(getActivity(),
						"You must agree to the terms of service",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	class RegisterHouseholdWithParentTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {

			// Get user phone info
			TelephonyManager tMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The phone number the device reports is sent as is, whatever its form.
			phone = tMgr.getLine1Number();
			String phoneType = getDeviceName();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Nine form fields in all; the server reads them by these key names.
			params.add(new BasicNameValuePair("household_username",
					householdUsernameTextInput.getText().toString()));
			params.add(new BasicNameValuePair("password", passwordTextInput
					.getText().toString()));
			params.add(new BasicNameValuePair("email_address", emailTextInput
					.getText().toString()));
			params.add(new BasicNameValuePair("registration_id", deviceID));
			params.add(new BasicNameValuePair("first_name", firstNameTextInput
					.getText().toString()));
			params.add(new BasicNameValuePair("last_name", lastNameTextInput
					.getText().toString()));
			params.add(new BasicNameValuePair("title", "Account Holder"));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("phone_type", phoneType));

			// getting JSON Object
			// making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(
					URL_REGISTER_HOUSEHOLD_WITH_PARENT, params);
			try {

				// getBoolean throws JSONException when "success" is missing or not a boolean; the
				// catch below then leaves the flag unchanged.
				successfulRegistrationBoolean = json.getBoolean("success");

				// On success the singleton gets the title, names and phone from this form and the
				// user and household ids from the reply.
				if (successfulRegistrationBoolean) {
					// We need to set user_ID and household_ID in singleton

					HouseholdUserSingleton.singleton(context).setUserTitle(
							titleString);
					HouseholdUserSingleton.singleton(context).setFirstName(
							firstNameString);
					HouseholdUserSingleton.singleton(context).setLastName(
							lastNameString);
					HouseholdUserSingleton.singleton(context).setPhone(phone);
					HouseholdUserSingleton.singleton(context).setUserID(
							json.getString("user_id"));
					HouseholdUserSingleton.singleton(context).setHouseholdID(
							json.getString("household_id"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value carries nothing; onPostExecute decides only from
			// successfulRegistrationBoolean.
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			// Dismiss the progress dialog after sending

			mDialog.dismiss();
			// The fragment has no activity when the user left the screen while the request ran.
			if (getActivity() == null) {
				return;
			}

			// Every false outcome shows the same username message.
			if (successfulRegistrationBoolean) {
				// successful registration
				// go to new activity
				Intent i = new Intent(getActivity(), ParentActivity.class);
				i.putExtra("children_list", pulledChildrenList);
				startActivity(i);
				// Finishing the host keeps Back from returning to the sign-up screens.
				getActivity().finish();

			} else {
				Toast.makeText(getActivity(),
						"Username Already Exists...Try Again.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Builds the "phone_type" value: manufacturer "maker" with model "maker M2" gives "Maker M2",
	 * and with model "M2" gives "Maker M2" too. The startsWith check is case-sensitive.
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
	 * Only the first character changes: "abc" becomes "Abc", "Abc" and "1abc" come back as they
	 * are, and null or empty give "".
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
}
