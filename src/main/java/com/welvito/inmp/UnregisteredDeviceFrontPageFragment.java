/*
 * Shows the front page for an unregistered device, with two buttons that swap the shared
 * unregisteredDeviceFragmentContainer to a LoginParentFragment or a
 * RegisterHouseholdWithParentFragment. onCreate reads the device ID once from
 * HouseholdUserSingleton. onCreateView wires the buttons to the listener fields, and each click
 * commits a replace transaction on the hosting activity's support fragment manager. Both
 * transactions go on the back stack, so Back returns to this page.
 */
package com.welvito.inmp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvito.inm.R;

public class UnregisteredDeviceFrontPageFragment extends Fragment {

	String deviceID;
	Button mParentLogInBtn;
	Button mParentSignUpBtn;

	TextView mPageLabel;

	public static UnregisteredDeviceFrontPageFragment newInstance() {
		return new UnregisteredDeviceFrontPageFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this object across configuration changes, so onCreate and
		// the device ID lookup are not repeated then.
		setRetainInstance(true);
		// our device ID
		deviceID = HouseholdUserSingleton.singleton(getActivity())
				.getDeviceID();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the parent
		// itself.
		View v = inflater.inflate(R.layout.fragment_unregistered_device_front_page,
				parent, false);

		mParentLogInBtn = (Button) v.findViewById(R.id.parentLogInBtn);
		mParentLogInBtn.setOnClickListener(mParentLogInBtnClickListener);

		mParentSignUpBtn = (Button) v.findViewById(R.id.parentSignUpBtn);
		mParentSignUpBtn.setOnClickListener(mParentSignUpBtnClickListener);
		return v;
	}

	// Parent log-in button click listener
	public View.OnClickListener mParentLogInBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replace removes this page from the container, and the unnamed back stack entry lets
			// Back restore it. pull_up_from_bottom animates the login fragment in and
			// push_out_to_bottom animates this page out; no pop animations are given.
			LoginParentFragment loginParentFragment = LoginParentFragment
					.newInstance();
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();

			fragmentManager
					.beginTransaction()
					.setCustomAnimations(
							R.anim.pull_up_from_bottom,
							R.anim.push_out_to_bottom)
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(R.id.unregisteredDeviceFragmentContainer,
							loginParentFragment)
					.addToBackStack(null).commit();
		}
	};

	public View.OnClickListener mParentSignUpBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// we have selected to register as a parent
			RegisterHouseholdWithParentFragment registerParentFragment = RegisterHouseholdWithParentFragment
					.newInstance();
			// getActivity() is called at click time, so the fragment must be attached then; this
			// transaction has only a standard close transition and no custom animations.
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();

			fragmentManager
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.unregisteredDeviceFragmentContainer,
							registerParentFragment).addToBackStack(null)
					.commit();

		}
	};
}
