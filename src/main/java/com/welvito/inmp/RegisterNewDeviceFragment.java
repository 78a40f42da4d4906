/*
 * Lets the user choose whether this device joins an existing household as a parent or as a child.
 * onCreate reads the device and household ids from HouseholdUserSingleton, and each button
 * replaces this screen with the matching registration fragment, passing those ids and a list. Both
 * swaps go on the back stack, so Back returns here.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RegisterNewDeviceFragment extends Fragment {
	TextView registerNewDeviceLabel;
	Button registerAsParentBtn, registerAsChildBtn;

	/**
	 * Both are read once in onCreate; with the retained instance they keep those values across
	 * rotation rather than being read again.
	 */
	String householdID, deviceID;
	JSONParser jsonParser = new JSONParser();

	Boolean successfulFetchBoolean = false;

	/**
	 * Handed as is to the next fragment and may be null. onResume replaces a list that is already
	 * non-null with a fresh empty one, and a null list stays null.
	 */
	ArrayList<HashMap<String, String>> pulledChildrenList, pulledParentsList;

	JSONArray parents = null;
	JSONArray children = null;

	/**
	 * The instance takes its ids from HouseholdUserSingleton in onCreate, not from these
	 * arguments.
	 */
	public static RegisterNewDeviceFragment newInstance(String householdID,
			String registrationID) {
		return new RegisterNewDeviceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		deviceID = HouseholdUserSingleton.singleton(getActivity())
				.getDeviceID();

		householdID = HouseholdUserSingleton.singleton(getActivity())
				.getHouseholdID();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_new_device,
				parent, false);

		registerNewDeviceLabel = (TextView) view
				.findViewById(R.id.registerNewDeviceLabel);

		registerAsParentBtn = (Button) view.findViewById(R.id.registerAsParentBtn);
		registerAsParentBtn.setOnClickListener(newParentClickListener);
		
		registerAsChildBtn = (Button) view.findViewById(R.id.registerAsChildBtn);
		registerAsChildBtn.setOnClickListener(newChildClickListener);

		return view;
	}

	private View.OnClickListener newParentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Passes the current list reference, which may be null.
			RegisterDeviceAsParentFragment registerDeviceAsParentFragment  = RegisterDeviceAsParentFragment
					.newInstance(householdID, deviceID, pulledParentsList);

			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();

			// replace plus addToBackStack(null) lets Back pop this transaction and show this
			// fragment again in the host's container.
			fragmentManager
					.beginTransaction()
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.unregisteredDeviceFragmentContainer,
							registerDeviceAsParentFragment).addToBackStack(null)
					.commit();
		}
	};
	
	private View.OnClickListener newChildClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			RegisterDeviceAsChildFragment registerDeviceAsChildFragment  = RegisterDeviceAsChildFragment
					.newInstance(householdID, deviceID, pulledChildrenList);

			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();

			fragmentManager
					.beginTransaction()
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.unregisteredDeviceFragmentContainer,
							registerDeviceAsChildFragment).addToBackStack(null)
					.commit();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, including the return from either registration fragment through
		// Back.
		if(pulledChildrenList != null) {
			pulledChildrenList = new ArrayList<HashMap<String, String>>();
		}
		if(pulledParentsList != null) {
			 pulledParentsList = new ArrayList<HashMap<String, String>>();
		}

	}
}
