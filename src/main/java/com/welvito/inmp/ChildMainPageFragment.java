/*
 * Main page for a registered child device. It sets the activity title, shows a centred toast
 * confirming registration, and wires a button that swaps in the unregister-verification fragment
 * with a back stack entry. Google-branded devices get different group setup text and background
 * plus a second label made visible. The instance is retained across configuration changes and
 * reads the user's names from the household singleton once, in onCreate.
 */
package com.welvito.inmp;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvito.inm.R;

public class ChildMainPageFragment extends Fragment {

	TextView loggedInChildNameLabel;
	Button unregisterChildDeviceBtn;

	String firstNameString;
	String lastNameString;

	//Unregister Button on Child Main Page Fragment - Click Listener
	private View.OnClickListener unregisterChildDeviceBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same swap as the activity's settings menu item: replace the page in
			// childFragmentContainer so that Back returns here.
			UnregisterDeviceVerifyFragment unregisterDeviceFragment = UnregisterDeviceVerifyFragment
					.newInstance("CHILD");
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.childFragmentContainer,
							unregisterDeviceFragment).addToBackStack(null)
					.commit();
		}
	};

	// ///////////////////// CREATE NEW INSTANCE//////////////////////
	public static ChildMainPageFragment newInstance() {
		return new ChildMainPageFragment();

	}

	// //////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a retained instance, onCreate and the singleton reads run once per fragment, while
		// onCreateView still runs for each new activity after a rotation.
		setRetainInstance(true);

		firstNameString = HouseholdUserSingleton.singleton(getActivity())
				.getFirstName();
		lastNameString = HouseholdUserSingleton.singleton(getActivity())
				.getLastName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_child_main_page,
				container, false);

		getActivity().setTitle("Device Activated as Child");

		// Because this lives in onCreateView, the confirmation toast shows again each time the
		// view is rebuilt, for example after every rotation.
		final Toast toast = Toast.makeText(getActivity(),
				"Successfully Registered This Child's Device!",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		LinearLayout groupSetup = (LinearLayout) view.findViewById(R.id.groupSetup);
		TextView groupSetupText = (TextView) view.findViewById(R.id.groupSetupLabel);
		TextView groupSetup2Text = (TextView) view.findViewById(R.id.groupSetup2Label);
		unregisterChildDeviceBtn = (Button) view.findViewById(R.id.unregisterChildDeviceBtn);
		unregisterChildDeviceBtn.setOnClickListener(unregisterChildDeviceBtnClickListener);
		
		//Google-branded devices get their own group setup instructions
		Log.v("MANUFACTURER", Build.BRAND);
		
		// Exact, case-sensitive match on Build.BRAND; every other brand keeps the layout's default
		// text, background and hidden second label.
		if (Build.BRAND.equals("google")) {
			groupSetupText.setText(R.string.group_setup_google);
			groupSetup.setBackgroundResource(R.drawable.group_setup_google);
			groupSetup2Text.setVisibility(View.VISIBLE);
		}

		
	
		return view;
	}

}
