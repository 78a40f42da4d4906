/*
 * Parent home screen that hosts ChildrenListFragment in parentFragmentContainer and runs an
 * action-bar menu for refresh, home, help and settings. The fragment reports its fetch through the
 * TaskCallbacks methods here; only onPostExecute acts, clearing the refresh spinner. The refresh
 * spinner works only after onCreateOptionsMenu has saved the menu, since
 * setRefreshActionButtonState does nothing while it is null. The children list arrives as the
 * "children_list" intent extra and seeds the fragment on first launch.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvito.inm.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ParentActivity extends FragmentActivity implements ChildrenListFragment.TaskCallbacks{
	/**
	 * Saved in onCreateOptionsMenu and used only to find the refresh item.
	 */
	private Menu optionsMenu;
	String firstNameString;
	String lastNameString;
	ArrayList<HashMap<String, String>> childrenList;

	/**
	 * Kept so refresh reaches the same fragment instance even while the settings screen has
	 * replaced it in the container.
	 */
	private ChildrenListFragment childrenListFragment;

	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent);

        getActionBar().setDisplayShowHomeEnabled(false);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2f6699")));
		// Unchecked cast of the serialized extra; null when the intent carries no such extra.
		childrenList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("children_list");
		FragmentManager fragmentManager = getSupportFragmentManager();
		childrenListFragment = (ChildrenListFragment) fragmentManager.findFragmentByTag("childrenList");

		// The fragment is created only on first launch, and fetchChildren starts before it is
		// added. After recreation the existing fragment is found by its tag, also while another
		// screen has replaced it in the container.
		if (childrenListFragment == null) {
			childrenListFragment = ChildrenListFragment.newInstance(childrenList);
			childrenListFragment.fetchChildren();
			fragmentManager.beginTransaction().add(R.id.parentFragmentContainer, childrenListFragment, "childrenList").commit();
		}
	}

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onPostExecute() {
        // Fetch finished, so the refresh item's normal icon comes back.
        setRefreshActionButtonState(false);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		optionsMenu = menu;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the items handled here; anything else goes to the superclass.
		boolean result = true;

        FragmentManager fragmentManager = getSupportFragmentManager();

		switch (item.getItemId())
        {
            case R.id.menuRefresh:
                // The spinner is turned on before the fetch; the TaskCallbacks onPostExecute turns
                // it off again.
                setRefreshActionButtonState(true);
                childrenListFragment.fetchChildren();
                break;
            case R.id.menuHome:
				setTitle("My Household");
				// Pops one back-stack entry, for example the settings screen, returning to the
				// children list. The title is set even when there is nothing to pop.
				fragmentManager.popBackStack();
				break;
            case R.id.menuHelp:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://household-app.example"));
                startActivity(browserIntent);
                break;
            case R.id.menuSettings:
                // "PARENT" tells the verify screen which kind of user is unregistering; Back
                // returns to the list.
                UnregisterDeviceVerifyFragment unregisterDeviceFragment = UnregisterDeviceVerifyFragment.newInstance("PARENT");
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .replace(R.id.parentFragmentContainer, unregisterDeviceFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
	return result;
	}
    public void setRefreshActionButtonState(final boolean refreshing) {
        // Before the menu exists there is no item to change, so the call has no effect.
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu
                    .findItem(R.id.menuRefresh);
            if (refreshItem != null) {
                if (refreshing) {
                    // An action view replaces the item's icon with the progress layout; setting
                    // null restores the icon.
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }
}
