/*
 * Tests ChildActivity against ApiServer. household() creates a household for another registration
 * id, and this phone is added to it as a CHILD, so launch routes the app to the child screen.
 * Unregistering goes through the verify fragment. A parent's username or email, with the password,
 * leads to the confirmation fragment, and confirming removes the device admin, the server user and
 * the stored user fields. Admin removal through INMDeviceAdminReceiver is checked after a verified
 * unregister and without one, by reading server.notifications().
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvito.inm.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The child screen, unregistering a child phone and telling the parent of admin removal. */
public class ChildActivityTest extends AppTestBase {

	/**
	 * Set by each test before launchChild: household holds the id household() returned, and child
	 * holds the user id server.addUser returns for this phone.
	 */
	private String household, child;

	/** Registers this phone as a child on the server and launches the app, which opens the child screen. */
	private ChildActivity launchChild() throws Exception {
		// deviceId() is this install's GCM id, so the splash's server lookup finds this phone as
		// the CHILD user.
		child = server.addUser(household, "CHILD", "Kim", "Smith", "5550101", "Acme X2", deviceId());
		return launch(ChildActivity.class);
	}

	private static Fragment shown(ChildActivity a) {
		return shown(a, R.id.childFragmentContainer);
	}

	/**
	 * A null toast means the credentials should pass, so it waits for the confirmation fragment
	 * instead of a toast.
	 */
	private void verify(ChildActivity a, String user, String password, String toast) throws Exception {
		type(a, R.id.unregisterDeviceVerifyUsernameTextInput, user);
		type(a, R.id.unregisterDeviceVerifyPasswordTextInput, password);
		click(a, R.id.unregisterDeviceVerifyBtn);
		if (toast != null) {
			waitForToast(toast);
		} else {
			idleUntil(() -> shown(a) instanceof UnregisterDeviceConfirmationFragment);
		}
	}

	/**
	 * DeviceAdminReceiver.onReceive dispatches ACTION_DEVICE_ADMIN_DISABLED to onDisabled, which
	 * starts NotifyParent only while parentVerifyed is false.
	 */
	private void disableAdmin() {
		new INMDeviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
	}

	@Test
	public void childScreenOpensUnregisterAndHelp() throws Exception {
		// Built without launch, so the server holds no user and only layout, navigation and menu
		// are checked.
		ChildActivity a = Robolectric.buildActivity(ChildActivity.class).setup().get();
		assertEquals("Device Activated as Child", a.getTitle());
		assertEquals("Successfully Registered This Child's Device!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.groupSetup2Label).getVisibility());
		click(a, R.id.unregisterChildDeviceBtn);
		assertTrue(shown(a) instanceof UnregisterDeviceVerifyFragment);
		a.onBackPressed();
		assertTrue(shown(a) instanceof ChildMainPageFragment);
		shadowOf(a).clickMenuItem(R.id.menuSettings);
		assertTrue(shown(a) instanceof UnregisterDeviceVerifyFragment);
		shadowOf(a).clickMenuItem(R.id.menuHelp);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// groupSetup2Label is expected GONE for the default brand and VISIBLE for "google", so a
		// fresh activity is built after changing it.
		ShadowBuild.setBrand("google");
		a = Robolectric.buildActivity(ChildActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.groupSetup2Label).getVisibility());
	}

	@Test
	public void unregistersChildPhoneAfterParentVerifies() throws Exception {
		household = household("other-phone").getString("household_id");
		ChildActivity a = launchChild();
		click(a, R.id.unregisterChildDeviceBtn);
		// Both fields are still empty, and the toast is checked right after the click.
		click(a, R.id.unregisterDeviceVerifyBtn);
		assertEquals("Fill out both fields", ShadowToast.getTextOfLatestToast());
		verify(a, "smiths", "wrong-pass", "Username and password don't match...Try Again.");
		// The household's email address is accepted in place of the username.
		verify(a, "smith@example.com", "password1", null);
		click(a, R.id.unregisterDeviceConfirmationCancelBtn);
		assertTrue(shown(a) instanceof UnregisterDeviceVerifyFragment);
		verify(a, "smiths", "password1", null);
		// Marking the admin active lets the test see that confirming removes it.
		DevicePolicyManager dpm = DevicePolicySingleton.get(app).getDevicePolicyManager();
		ComponentName admin = new ComponentName(app, INMDeviceAdminReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		click(a, R.id.unregisterDeviceConfirmationUnregisterBtn);
		assertEquals(UnregisteredDeviceActivity.class.getName(), started());
		assertFalse(dpm.isAdminActive(admin));
		assertNull(server.user(child));
		assertEquals("", HouseholdUserSingleton.singleton(app).getUserID());
		assertEquals("", HouseholdUserSingleton.singleton(app).getUserTitle());
		// The admin removal was verified: even once registered again, the parent is not told.
		launchChild();
		// The verified unregister set parentVerifyed on DevicePolicySingleton, which the base
		// class resets only between tests, so this removal still counts as verified.
		disableAdmin();
		// No notification is expected to arrive, so a marker is queued on
		// AsyncTask.SERIAL_EXECUTOR; it runs only after AsyncTasks started earlier by execute() on
		// that executor.
		AtomicBoolean settled = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> settled.set(true));
		idleUntil(settled::get);
		assertTrue(server.notifications().isEmpty());
	}

	@Test
	public void adminRemovedWithoutVerificationTellsTheParent() throws Exception {
		household = household("other-phone").getString("household_id");
		launchChild();
		disableAdmin();
		// The notification comes from a background task, so the server is polled. The entry names
		// both the household and the child's user id.
		idleUntil(() -> !server.notifications().isEmpty());
		assertEquals("household " + household + " user " + child, server.notifications().get(0));
	}
}
