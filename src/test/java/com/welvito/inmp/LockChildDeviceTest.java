package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.welvito.inm.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 9: a tapped child's phone is locked with a code or unlocked through the server. */
public class LockChildDeviceTest extends AppTestBase {

	private ParentActivity a;
	private String kid;

	private void open() throws Exception {
		kid = server.addUser(household(deviceId()).getString("household_id"), "CHILD", "Kim", "Smith", "1", "X2", "kim");
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		a = Robolectric.buildActivity(ParentActivity.class, waitForStart()).setup().get();
	}

	private void tapKim() throws Exception {
		ListView list = a.findViewById(R.id.childrenListView);
		idleUntil(() -> list.getChildCount() == 1);
		list.performItemClick(null, 0, 0);
		assertTrue(screen() instanceof LockChildDeviceFragment);
	}

	private String lock(String code, String again) {
		type(a, R.id.lockChildDeviceNewPasswordTextInput, code);
		type(a, R.id.reenterLockChildDeviceNewPasswordTextInput, again);
		click(a, R.id.lockChildDeviceLockBtn);
		return ShadowToast.getTextOfLatestToast();
	}

	private Object screen() {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.parentFragmentContainer);
	}

	@Test
	public void locksAndUnlocksTheChild() throws Exception {
		open();
		tapKim();
		lock("abcd", "abcd");
		waitForToast("Kim's device will lock momentarily.");
		assertEquals("abcd", server.unlockCode(kid));
		assertTrue(screen() instanceof ChildrenListFragment);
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
		assertEquals("Unlock codes must be at least 4 characters", lock("123", "123"));
		assertNull(server.unlockCode(kid));
		click(a, R.id.lockChildDeviceCancelBtn);
		assertTrue(screen() instanceof ChildrenListFragment);
	}

	@Test
	public void unknownChildFails() throws Exception {
		open();
		tapKim();
		api("unregisterDevice", "registration_id", "kim");
		lock("1234", "1234");
		waitForToast("Something went wrong...Try Again.");
		assertTrue(screen() instanceof LockChildDeviceFragment);
	}
}
