/*
 * Drives unregistering this phone from the parent screen. settings() opens the Settings menu item
 * and expects the verify fragment, then verify() fills both credential fields and taps the verify
 * button, so each test calls them in that order. One test follows the whole path; the other tries
 * an empty password, a wrong one, the e-mail in place of the username, and then cancel.
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.welvito.inm.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Unregistering a parent phone: Settings, the parent's credentials, then the confirmation. */
public class UnregisterParentDeviceTest extends AppTestBase {

	private ParentActivity a;

	private void settings() throws Exception {
		household(deviceId());
		a = launch(ParentActivity.class);
		shadowOf(a).clickMenuItem(R.id.menuSettings);
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof UnregisterDeviceVerifyFragment);
	}

	private void verify(String user, String password) {
		type(a, R.id.unregisterDeviceVerifyUsernameTextInput, user);
		type(a, R.id.unregisterDeviceVerifyPasswordTextInput, password);
		click(a, R.id.unregisterDeviceVerifyBtn);
	}


	@Test
	public void unregistersThisPhone() throws Exception {
		settings();
		// Captured before unregistering, so the server lookup at the end can still use this user's
		// id.
		HouseholdUserSingleton me = HouseholdUserSingleton.singleton(app);
		String user = me.getUserID();
		verify("smiths", "password1");
		idleUntil(() -> shown(a, R.id.parentFragmentContainer) instanceof UnregisterDeviceConfirmationFragment);
		click(a, R.id.unregisterDeviceConfirmationUnregisterBtn);
		assertEquals(UnregisteredDeviceActivity.class.getName(), started());
		assertNull(server.user(user));
		// Passes only if both are empty strings, because a null in either would concatenate as
		// "null".
		assertEquals("", me.getHouseholdID() + me.getUserTitle());
		assertEquals(deviceId(), me.getDeviceID());
	}

	@Test
	public void verifyChecksTheCredentialsAndCancelGoesBack() throws Exception {
		settings();
		verify("smiths", "");
		// Checked at once with no idling, unlike the mismatch below, which has to wait for its
		// toast.
		assertEquals("Fill out both fields", ShadowToast.getTextOfLatestToast());
		verify("smiths", "password2");
		waitForToast("Username and password don't match...Try Again.");
		verify("smith@example.com", "password1");
		idleUntil(() -> shown(a, R.id.parentFragmentContainer) instanceof UnregisterDeviceConfirmationFragment);
		click(a, R.id.unregisterDeviceConfirmationCancelBtn);
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof UnregisterDeviceVerifyFragment);
	}
}
