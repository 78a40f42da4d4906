/*
 * Hosts the screens for a device that is not registered: it styles the action bar and places a
 * LoginParentFragment in the single fragment container on first creation. The fragment is only
 * added when none is present, so after recreation the fragment that the fragment manager restores
 * is reused instead of a second copy being added. Back presses are forwarded to whichever attached
 * fragment implements Callbacks.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.welvito.inm.R;

public class UnregisteredDeviceActivity extends FragmentActivity
		{

	/**
	 * Set in onAttachFragment to the most recently attached fragment that implements Callbacks; it
	 * stays null if none does and is never cleared.
	 */
	private Callbacks mCallbacks;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unregistered_device);
		

		getActionBar().setDisplayShowHomeEnabled(false);
		
		ActionBar ab = getActionBar();

	
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2995cb")));
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm
				.findFragmentById(R.id.unregisteredDeviceFragmentContainer);

		if (fragment == null) {
			fragment = LoginParentFragment.newInstance();
		
			fm.beginTransaction()
					.add(R.id.unregisteredDeviceFragmentContainer, fragment)

					.commit();
		}

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof Callbacks) {
			mCallbacks = (Callbacks) fragment;
		}
	}

	@Override
	public void onBackPressed() {
		// The default handling, such as popping the back stack, runs before the fragment is
		// notified.
		super.onBackPressed();
		Log.d("DetailActivity", "user pressed the back button");
		if (mCallbacks != null) {
			mCallbacks.onBackPressedCallback();
		}

	}

	public interface Callbacks {
		void onBackPressedCallback();
	}


}
