/*
 * Tests the parent's lock screen for one child. open creates a household owned by this phone, with
 * a CHILD whose registration id is "kim". tapKim opens LockChildDeviceFragment from the children
 * list, and lock fills both code fields. server.unlockCode gives the stored code, or null when
 * none is set.
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welvito.inm.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A tapped child's phone is locked with a code or unlocked through the server. */
public class LockChildDeviceTest extends AppTestBase {

	private ParentActivity a;
	private String kid;

	private void open() throws Exception {
		// The registration id "kim" is what unknownChildFails unregisters on the server.
		kid = server.addUser(household(deviceId()).getString("household_id"), "CHILD", "Kim", "Smith", "1", "X2", "kim");
		a = launch(ParentActivity.class);
	}

	private void tapKim() throws Exception {
		ListView list = a.findViewById(R.id.childrenListView);
		// Rows appear only after the fetch answers, so the test waits for exactly one before
		// clicking position 0.
		idleUntil(() -> list.getChildCount() == 1);
		list.performItemClick(null, 0, 0);
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof LockChildDeviceFragment);
	}

	private String lock(String code, String again) {
		type(a, R.id.lockChildDeviceNewPasswordTextInput, code);
		type(a, R.id.reenterLockChildDeviceNewPasswordTextInput, again);
		click(a, R.id.lockChildDeviceLockBtn);
		// Reads the toast right after the click, which suits the checks that fail before any
		// request; callers wait with waitForToast for a server answer.
		return ShadowToast.getTextOfLatestToast();
	}


	@Test
	public void locksAndUnlocksTheChild() throws Exception {
		open();
		tapKim();
		lock("abcd", "abcd");
		waitForToast("Kim's device will lock momentarily.");
		assertEquals("abcd", server.unlockCode(kid));
		// A successful lock returns to the children list.
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof ChildrenListFragment);
		tapKim();
		click(a, R.id.lockChildDeviceUnLockBtn);
		waitForToast("Kim's device will unlocked momentarily.");
		assertNull(server.unlockCode(kid));
	}

	@Test
	public void lockChecksTheCodesAndCancelGoesBack() throws Exception {
		open();
		tapKim();
		assertEquals("Fill out the new password field", lock("", ""));
		assertEquals("Unlock codes don't match!", lock("1234", "1235"));
		// "123" has three characters, one short of the four-character minimum.
		assertEquals("Unlock codes must be at least 4 characters", lock("123", "123"));
		assertNull(server.unlockCode(kid));
		click(a, R.id.lockChildDeviceCancelBtn);
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof ChildrenListFragment);
	}

	@Test
	public void unknownChildFails() throws Exception {
		open();
		tapKim();
		// The child is removed on the server behind the open screen, so the lock request fails and
		// the fragment stays.
		api("unregisterDevice", "registration_id", "kim");
		lock("1234", "1234");
		waitForToast("Something went wrong...Try Again.");
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof LockChildDeviceFragment);
	}
}
