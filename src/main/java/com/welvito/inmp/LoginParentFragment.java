/*
 * Shows the parent sign-in form on the unregistered-device screen and sends the typed name,
 * password and this device's ID to a login endpoint. The login button checks that both fields are
 * filled, shows a progress dialog that can't be cancelled and starts LogInParent. Its
 * doInBackground stores the parsed answer in this fragment's fields and in HouseholdUserSingleton.
 * Its onPostExecute reads those fields and then opens ParentActivity, swaps in
 * RegisterNewDeviceFragment or shows a toast. The sign-up and reset buttons replace this form in
 * the same container and use the back stack, so Back returns here.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

/**
 * The hosting activity forwards back presses through UnregisteredDeviceActivity.Callbacks; this
 * fragment only logs them.
 */
public class LoginParentFragment extends Fragment
		implements UnregisteredDeviceActivity.Callbacks {

	private static final String URL_LOGIN_PARENT =
			"https://api.household-app.example/api_v2/loginParent.php";

	/**
	 * One parser per fragment, shared by every LogInParent task started from it.
	 */
	JSONParser jsonParser = new JSONParser();

	TextView parentLoginTitleLabel;
	EditText usernameTextInput;
	EditText passwordTextInput;
	Button loginBtn;
	Button mParentSignUpBtn;
	Button resetBtn;
	Context context;
	/**
	 * Read once in onCreate; sent as registration_id and handed to RegisterNewDeviceFragment when
	 * the device is not yet registered.
	 */
	String deviceID;

	/**
	 * Outcome of the last attempt, written on the background thread in doInBackground and read on
	 * the UI thread in onPostExecute, which runs after it; the boxed values start at false so
	 * toString in onPostExecute does not meet null.
	 */
	Boolean successfulLoginBoolean = false;
	Boolean deviceRegisteredBoolean = false;
	/**
	 * Stored in the singleton on any successful login, even when the device still has to be
	 * registered.
	 */
	String householdID;
	/**
	 * These four are filled only when the answer says the device is already registered.
	 */
	String userIDString;
	String firstNameString;
	String lastNameString;
	String titleString;

	/**
	 * A new dialog is built for each login click and dismissed once the server has answered.
	 */
	ProgressDialog mDialog;

	public static LoginParentFragment newInstance() {
		return new LoginParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes (ie. device rotation).
		setRetainInstance(true);

		// The application context is kept rather than the activity, since a retained fragment
		// outlives each activity instance.
		context = this.getActivity().getApplicationContext();
		deviceID = HouseholdUserSingleton.singleton(context).getDeviceID();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_parent, parent, false);

		// A retained fragment still gets a fresh view after rotation, so the widgets and listeners
		// are bound again here each time.
		usernameTextInput = (EditText) view.findViewById(R.id.parentLoginUsernameTextInput);
		passwordTextInput = (EditText) view.findViewById(R.id.parentLoginPasswordTextInput);
		loginBtn = (Button) view.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(loginBtnClickListener);
		mParentSignUpBtn = (Button) view.findViewById(R.id.parentSignUpBtn);
		mParentSignUpBtn.setOnClickListener(mParentSignUpBtnClickListener);
		resetBtn = (Button) view.findViewById(R.id.resetBtn);
		resetBtn.setOnClickListener(resetBtnClickListener);

		return view;
	}

	private View.OnClickListener loginBtnClickListener = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {

			// Only empty text is rejected, so a single space counts as filled and is sent as is.
			if ( !usernameTextInput.getText().toString().isEmpty() &&
					!passwordTextInput.getText().toString().isEmpty() ) {
				mDialog = new ProgressDialog(getActivity());
				mDialog.setMessage("Authenticating");
				mDialog.setCancelable(false);
				mDialog.show();
				// Each click starts a new task; the activity at that moment becomes the task's
				// toast context.
				new LogInParent(getActivity()).execute();
			} else {
				Toast.makeText(getActivity(), "Fill out both fields", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public View.OnClickListener mParentSignUpBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RegisterHouseholdWithParentFragment registerParentFragment = RegisterHouseholdWithParentFragment.newInstance();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			// Replace keeps one screen in the container, and addToBackStack(null) lets Back bring
			// this login form back.
			fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.unregisteredDeviceFragmentContainer, registerParentFragment)
					.addToBackStack(null)
					.commit();
		}
	};
	private View.OnClickListener resetBtnClickListener = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.newInstance();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.unregisteredDeviceFragmentContainer, resetPasswordFragment)
					.addToBackStack(null)
					.commit();
		}
	};

	@Override
	public void onBackPressedCallback() {
		Log.d("DetailFragment", "the back button was pressed!");
	}

	/**
	 * Runs the login request off the UI thread. The outcome is handed to onPostExecute through the
	 * fragment fields; the return value is only the error message for an answer that can't be read.
	 */
	class LogInParent extends AsyncTask<String, String, String> {
		/**
		 * Activity captured when the task was created, used only for toasts.
		 */
		Context mContext;

		public LogInParent(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The one username field goes out under both household_username and email_address,
			// matching the "Username or Email" wording of the failure toast.
			params.add(new BasicNameValuePair("household_username", usernameTextInput.getText().toString()));
			params.add(new BasicNameValuePair("email_address", usernameTextInput.getText().toString()));
			params.add(new BasicNameValuePair("password", passwordTextInput.getText().toString()));
			params.add(new BasicNameValuePair("registration_id", deviceID));

			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(URL_LOGIN_PARENT, params);

			Log.d("LOGIN RESULT: ", json.toString());

			// Dismissed before parsing, so the dialog closes on the error path as well as on
			// success.
			mDialog.dismiss();

			try {
				// A missing "success" key, or a missing key further down, throws JSONException and
				// leads to the error message. Values already stored in the singleton before the
				// throw stay there.
				successfulLoginBoolean = json.getBoolean("success");

				if (successfulLoginBoolean) {
					householdID = json.getString("household_id");
					HouseholdUserSingleton.singleton(context).setHouseholdID(householdID);
					deviceRegisteredBoolean = json.getBoolean("device_registered");

					if (deviceRegisteredBoolean) {
						userIDString = json.getString("user_id");
						firstNameString = json.getString("first_name");
						lastNameString = json.getString("last_name");
						titleString = json.getString("title");

						HouseholdUserSingleton.singleton(context).setUserID(userIDString);
						HouseholdUserSingleton.singleton(context).setFirstName(firstNameString);
						HouseholdUserSingleton.singleton(context).setLastName(lastNameString);
						HouseholdUserSingleton.singleton(context).setUserTitle(titleString);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A Toast needs the UI thread, so onPostExecute shows this message.
				return "There has been an error during login! ...Please Try Again.";
			}

			return null;
		}


		@Override
		protected void onPostExecute(String msg) {

			// A non-null message means the answer could not be read; returning early keeps the
			// flags left from an earlier attempt from being acted on.
			if (msg != null) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				return;
			}

			Log.d("LOGIN PASSTHROUGH: ", successfulLoginBoolean.toString());

			Intent i;

			if (successfulLoginBoolean) {

				// A registered device goes straight to ParentActivity with the names. finish()
				// removes the login screen so Back does not return to it.
				if (deviceRegisteredBoolean) {
					i = new Intent(getActivity(), ParentActivity.class);
					i.putExtra("first_name", firstNameString);
					i.putExtra("last_name", lastNameString);
					startActivity(i);
					getActivity().finish();
				}else{
					// Login worked but this device is unknown, so the household and device IDs are
					// passed on to register it.
					RegisterNewDeviceFragment registerNewDeviceFragment = RegisterNewDeviceFragment.newInstance(householdID, deviceID);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
							.replace(R.id.unregisteredDeviceFragmentContainer, registerNewDeviceFragment)
							.addToBackStack(null)
							.commit();
				}

			} else {

				// Reached when the server answered with success set to false.
				Toast.makeText(mContext, "Username or Email, and password combination are not valid! ...Please Try Again.", Toast.LENGTH_LONG).show();

			}

		}
	}

}
