/*
 * Launch screen that requires a connection: when one is active it sets its layout and shows
 * SplashScreenFragment in its container, and otherwise it shows only a toast and sets no layout.
 */
package com.welvito.inmp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.welvito.inm.R;

public class SplashScreenActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The device must be connected to the internet to use this app.
		
		if(isNetworkAvailable()==true) {
			
			setContentView(R.layout.activity_splash_screen);

			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager
					.findFragmentById(R.id.splashScreenFragmentContainer);

			// After recreation the fragment manager restores the earlier fragment, so adding one
			// only when none is found avoids a second copy.
			if (fragment == null) {
				fragment = SplashScreenFragment.newInstance();
				fragmentManager
						.beginTransaction()
						.add(R.id.splashScreenFragmentContainer, fragment)
						.commit();
			}
		} else {
			Toast.makeText(this, "You must be online to use Ignore No More!", Toast.LENGTH_SHORT).show();
		}
		

	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo gives null when there is no default network, so both tests are
	    // needed before reporting true.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
