/*
 * Launch activity that routes by the user title stored in HouseholdUserSingleton. An empty title
 * shows the unregistered-device front page. MOM, DAD or Account Holder opens ParentActivity, and
 * CHILD opens ChildActivity; both of these finish this activity. Routing runs only when the
 * container holds no fragment, so after recreation the restored fragment is kept.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welvito.inm.R;

public class MainActivity extends FragmentActivity
{
	public String deviceUserType;
	public String firstName;
	public String lastName;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		deviceUserType = HouseholdUserSingleton.singleton(this).getUserTitle();

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.unregisteredDeviceFragmentContainer);

		if (fragment == null)
		{
			// The patterns hold no regex symbols, so matches acts as an exact comparison; any
			// other title, such as "UNCLE", adds no fragment and starts no activity.
			if (deviceUserType.isEmpty())
			{
				fragment = UnregisteredDeviceFrontPageFragment.newInstance();
				fragmentManager.beginTransaction().add(R.id.unregisteredDeviceFragmentContainer, fragment).commit();
			}
			else if (deviceUserType.matches("MOM") || deviceUserType.matches("DAD") || deviceUserType.matches("Account Holder"))
			{
				startActivity(new Intent(this, ParentActivity.class));
				finish();
			}
			else if (deviceUserType.matches("CHILD"))
			{
				startActivity(new Intent(this, ChildActivity.class));
				finish();
			}

		}
	}
}
