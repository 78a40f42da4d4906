/*
 * Hosts the child-side screens. On first creation it puts the main child page into
 * childFragmentContainer and colours the action bar. Its options menu sends the settings item to
 * the unregister-verification fragment, which goes on the back stack so Back returns to the main
 * page. The help item opens a view intent outside the app, and any other item falls through to the
 * default handling.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.welvito.inm.R;

public class ChildActivity extends FragmentActivity {

	String firstNameString;
	String lastNameString;
	private Menu optionsMenu;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);

		getActionBar().setDisplayShowHomeEnabled(false);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#2f6699")));

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.childFragmentContainer);
		// After a configuration change the fragment manager restores the existing fragment, so a
		// new one is added only when the container is empty; adding it unconditionally would stack
		// duplicate pages.
		if (fragment == null) {
			fragment = ChildMainPageFragment.newInstance();
			fm.beginTransaction()
					.add(R.id.childFragmentContainer, fragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		// Inflate the menu.
		// Adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.child_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		FragmentManager fm = getSupportFragmentManager();

		switch (item.getItemId()) {

		case R.id.menuSettings:
			UnregisterDeviceVerifyFragment unregisterDeviceFragment = UnregisterDeviceVerifyFragment
					.newInstance("CHILD");
			// Replace swaps the main page out of the container, and addToBackStack(null) lets Back
			// undo the replace and show the main page again.
			fm.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.childFragmentContainer,
							unregisterDeviceFragment).addToBackStack(null)
					.commit();
			break;
		case R.id.menuHelp:
			// Hands the address to whichever installed activity handles ACTION_VIEW for that URI.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
			startActivity(browserIntent);
			break;
		default:
			// Only unhandled items take the superclass's return value; handled ones report true.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
