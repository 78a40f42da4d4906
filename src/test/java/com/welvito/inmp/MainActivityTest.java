/*
 * MainActivity picks its screen from the title stored in HouseholdUserSingleton: with no title it
 * shows the front page, and otherwise it starts the activity for CHILD or Account Holder.
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.welvito.inm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MainActivity shows the front page or the screen of the stored user title. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void emptyTitleShowsTheFrontPageWhoseLogInOpensTheLogin() {
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(a, R.id.unregisteredDeviceFragmentContainer) instanceof UnregisteredDeviceFrontPageFragment);
		click(a, R.id.parentLogInBtn);
		assertTrue(shown(a, R.id.unregisteredDeviceFragmentContainer) instanceof LoginParentFragment);
	}

	@Test
	public void storedTitleOpensItsScreen() throws Exception {
		// Both titles run in one test, as each open call consumes the start it waits for.
		assertEquals(ChildActivity.class.getName(), open("CHILD"));
		assertEquals(ParentActivity.class.getName(), open("Account Holder"));
	}

	/**
	 * Stores the title before building MainActivity and returns the class of the activity it
	 * starts.
	 */
	private String open(String title) throws Exception {
		HouseholdUserSingleton.singleton(app).setUserTitle(title);
		Robolectric.buildActivity(MainActivity.class).setup();
		return started();
	}
}
