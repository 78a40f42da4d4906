package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
 * Sends lock or unlock commands for one child's device. The child's name and id come from the
 * arguments set in newInstance.
 */
public class LockChildDeviceFragment extends Fragment {

	String firstName; // first name of child
	String lastName; // last name of child
	String childID; // of child
	Context context; // context
	/**
	 * Replaced on each click; a finishing task dismisses whichever dialog the field holds at that
	 * point.
	 */
	ProgressDialog mDialog; // progress dialog
	TextView lockChildDeviceTitleLabel; // Lock child device title label
	EditText lockChildDeviceNewPasswordTextInput; // New lock device passcode
													// text input
	EditText lockChildDeviceNewPasswordConfirmTextInput; // Lock device
															// passcode text
															// input
	Button lockChildDeviceLockBtn; // Button to actually lock the device
	Button lockChildDeviceUnLockBtn; // Button to actually unlock the device
	Button lockChildDeviceCancelBtn; // Button to cancel and go back

	// Create a new JSONParser object
	JSONParser jsonParser = new JSONParser();
	// Whether the lock or unlock request succeeded
	Boolean successfulLockBoolean;
	// URL for sending the lock command to the Parent API
	private static final String URL_LOCK_CHILD_DEVICE = "https://api.app.example/api_v2/lockChildDevice.php";
	// URL for sending the unlock command to the Parent API
	private static final String URL_UNLOCK_CHILD_DEVICE = "https://api.app.example/api_v2/unLockChildDevice.php";

	/*
	 * On click listener for the lock Child device btn fires off the
	 * LockChildDevice Asynch task
	 */
	private View.OnClickListener lockChildDeviceLockBtnClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Show the activity indicator
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage("Loading");
			// Back cannot close the dialog; it stays up until a failed check or a task's
			// onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.show();

			// Checks run in order: empty, mismatch, then length. Length counts characters, not
			// digits, so "abcd" passes and "123" fails.
			if (lockChildDeviceNewPasswordTextInput.getText().toString()
					.isEmpty()) {
				// Close the activity indicator
				mDialog.dismiss();

				// Alert the user
				Toast.makeText(getActivity(),
						"Fill out the new password field", Toast.LENGTH_SHORT)
						.show();
			} else if (!lockChildDeviceNewPasswordTextInput.getText().toString()
					.equals(lockChildDeviceNewPasswordConfirmTextInput.getText()
							.toString())) {
				// Close the activity indicator
				mDialog.dismiss();

				// Alert the user
				Toast.makeText(getActivity(), "Unlock codes don't match!",
						Toast.LENGTH_SHORT).show();
			} else if (lockChildDeviceNewPasswordTextInput.getText().toString()
					.length() < 4) {
				// Close the activity indicator
				mDialog.dismiss();

				// Alert the user
				Toast.makeText(getActivity(),
						"Unlock codes must be at least 4 characters",
						Toast.LENGTH_SHORT).show();
			} else {
				// Send the lock request
				new LockChildDevice().execute();
			}
		}
	};

	/*
	 * On click listener for the unlock Child device btn fires off the
	 * UnlockLockChildDevice Asynch task
	 */
	private View.OnClickListener lockChildDeviceUnLockBtnClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Show the activity indicator
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage("Loading");
			mDialog.setCancelable(false);
			mDialog.show();

			// Unlock sends no code, so it skips the input checks.
			new UnlockLockChildDevice().execute();
		}
	};

	/*
	 * On click listener for the cancel btn returns to the previous fragment
	 */
	private View.OnClickListener lockChildDeviceCancelBtnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Return to the previous fragment
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			// popBackStack does nothing when the back stack is empty.
			fragmentManager.popBackStack();
		}
	};

	/*
	 * Creates a new LockChildDevice fragment with the child's name and ID
	 */
	public static LockChildDeviceFragment newInstance(String firstName,
			String lastName, String childID) {
		// Store the first name, last name, and child ID in the arguments of the
		// bundle
		Bundle args = new Bundle();
		// These keys must match the ones onCreate reads.
		args.putString("first_name", firstName);
		args.putString("last_name", lastName);
		args.putString("child_id", childID);

		LockChildDeviceFragment fragment = new LockChildDeviceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/*
	 * onCreate reads the child's name and ID from the arguments
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Always call the super method first
		super.onCreate(savedInstanceState);
		// Get the arguments from the bundle
		Bundle args = getArguments();

		// Store the first name, last name and child ID for later use
		firstName = args.getString("first_name");
		lastName = args.getString("last_name");
		childID = args.getString("child_id");
	}

	/*
	 * onCreateView all views are inflated and their listeners are set here
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the fragments layout
		View view = inflater.inflate(R.layout.fragment_lock_child_device,
				container, false);

		/*
		 * lockChildDeviceTitleLabel This text view sets the text to "To lock
		 * <child's firstName>'s device, enter at least a 4 digit unlock code below."
		 * */
		lockChildDeviceTitleLabel = (TextView) view
				.findViewById(R.id.lockChildDeviceTitleLabel);
		// String concatenation turns a null firstName into the text "null"; with "Sam" this reads
		// "To lock Sam's device, enter at least a 4 digit unlock code below."
		lockChildDeviceTitleLabel.setText("To lock " + firstName + "'s device"
				+ ", enter at least a 4 digit unlock code below.");

		// Lock child device new password text views and buttons
		lockChildDeviceNewPasswordTextInput = (EditText) view
				.findViewById(R.id.lockChildDeviceNewPasswordTextInput);
		// Compared with the new password field when lock is clicked.
		lockChildDeviceNewPasswordConfirmTextInput = (EditText) view
				.findViewById(R.id.reenterLockChildDeviceNewPasswordTextInput);
		lockChildDeviceLockBtn = (Button) view
				.findViewById(R.id.lockChildDeviceLockBtn);
		lockChildDeviceLockBtn.setText("Lock " + firstName + "'s Phone");
		lockChildDeviceLockBtn
				.setOnClickListener(lockChildDeviceLockBtnClickListener);
		lockChildDeviceUnLockBtn = (Button) view
				.findViewById(R.id.lockChildDeviceUnLockBtn);
		lockChildDeviceUnLockBtn.setText("Unlock " + firstName + "'s Phone");
		lockChildDeviceUnLockBtn
				.setOnClickListener(lockChildDeviceUnLockBtnClickListener);
		lockChildDeviceCancelBtn = (Button) view
				.findViewById(R.id.lockChildDeviceCancelBtn);
		lockChildDeviceCancelBtn
				.setOnClickListener(lockChildDeviceCancelBtnClickListener);

		return view;
	}

	/*
	 * LockChildDevice Asynch task sends the lock request with the new unlock
	 * code for the child device
	 */
	class LockChildDevice extends AsyncTask<String, String, String> {

		/**
		 * Sends child_id and the new unlock code. The response must carry a boolean "success" key.
		 */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Add the child ID and unlock code to the request parameters
			params.add(new BasicNameValuePair("child_id", childID));
			params.add(new BasicNameValuePair("unlock_password",
					lockChildDeviceNewPasswordTextInput.getText().toString()));

			// Send the lock request along with the name value pair parameters
			JSONObject json = jsonParser.makeHttpRequest(
					URL_LOCK_CHILD_DEVICE, params);

			// Get the Boolean success value from the response and assign it
			// to the successfulLockBoolean object
			try {
				// Both tasks share this field; a reply that can't be read sets it false.
				successfulLockBoolean = json.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
				successfulLockBoolean = false;
			}

			// onPostExecute ignores its argument and reads successfulLockBoolean instead.
			return null;
		}

		// Called once in asynch task to indicate when task is finished
		protected void onPostExecute(String msg) {
			// Close the activity indicator
			mDialog.dismiss();

			// If the request was a success alert the user and go back
			if (Boolean.TRUE.equals(successfulLockBoolean)) {
				// Alert the user that the device will lock
				Toast.makeText(getActivity(),
						firstName + "'s device will lock momentarily.",
						Toast.LENGTH_SHORT).show();

				// Return to the previous fragment
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				// Leaves the screen only on success; the user stays on it to retry after a
				// failure.
				fragmentManager.popBackStack();
			} else {
				// Covers a false "success" and a response that could not be read.
				Toast.makeText(getActivity(),
						"Something went wrong...Try Again.", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/*
	 * UnlockLockChildDevice Asynch task sends the unlock request for the child
	 * device
	 */
	class UnlockLockChildDevice extends AsyncTask<String, String, String> {

		/**
		 * Sends only child_id; the server needs no code to unlock.
		 */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Add the child ID to the request parameters
			params.add(new BasicNameValuePair("child_id", childID));

			// Send the unlock request along with the name value pair parameters
			JSONObject json = jsonParser.makeHttpRequest(
					URL_UNLOCK_CHILD_DEVICE, params);

			// Get the Boolean success value from the response and assign it
			// to the successfulLockBoolean object
			try {
				// Same shared field as the lock task; a parse failure here reports a failure.
				successfulLockBoolean = json.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
				successfulLockBoolean = false;
			}

			return null;
		}

		// Called once in asynch task to indicate when task is finished
		protected void onPostExecute(String msg) {
			// Close the activity indicator
			mDialog.dismiss();

			// If the request was a success alert the user and go back
			if (Boolean.TRUE.equals(successfulLockBoolean)) {
				// Alert the user that the device will unlock
				Toast.makeText(getActivity(),
						firstName + "'s device will unlocked momentarily.",
						Toast.LENGTH_SHORT).show();

				// Return to the previous fragment
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				fragmentManager.popBackStack();
			} else {
				// Shown for a false "success" and when no outcome could be read.
				Toast.makeText(getActivity(),
						"Something went wrong...Try Again.", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
