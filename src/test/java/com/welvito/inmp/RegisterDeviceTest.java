/*
 * Registers this phone in an existing household. loginOnNewPhone creates "smiths" for another
 * registration id, logs in here, waits for RegisterNewDeviceFragment and opens the parent or child
 * form. Results are checked on the server through fetchCurrentParents and fetchCurrentChildren,
 * and in HouseholdUserSingleton. The child form first requests device admin rights, and the child
 * is registered only after that request returns RESULT_OK.
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.welvito.inm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A parent logs in on a new phone and adds it to the household as a parent or a child. */
public class RegisterDeviceTest extends AppTestBase {

	private String household;

	private FragmentActivity loginOnNewPhone(int button, Class<?> form) throws Exception {
		household = household("other-phone").getString("household_id");
		FragmentActivity a = openLoginScreen();
		type(a, R.id.parentLoginUsernameTextInput, "smiths");
		type(a, R.id.parentLoginPasswordTextInput, "password1");
		click(a, R.id.loginBtn);
		idleUntil(() -> shown(a, R.id.unregisteredDeviceFragmentContainer) instanceof RegisterNewDeviceFragment);
		click(a, button);
		assertTrue(form.isInstance(shown(a, R.id.unregisteredDeviceFragmentContainer)));
		return a;
	}

	/**
	 * Counts the named JSON array for this household, e.g. 2 parents once this phone joins the
	 * account holder.
	 */
	private int count(String endpoint, String list) throws Exception {
		return api(endpoint, "household_id", household).getJSONArray(list).length();
	}

	@Test
	public void addsThisPhoneAsParent() throws Exception {
		FragmentActivity a = loginOnNewPhone(R.id.registerAsParentBtn, RegisterDeviceAsParentFragment.class);
		click(a, R.id.submitNewParentBtn);
		assertEquals("Complete the entire form!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.newParentFirstNameTextInput, "Bob");
		type(a, R.id.newParentLastNameTextInput, "Smith");
		click(a, R.id.submitNewParentBtn);
		assertEquals(ParentActivity.class.getName(), started());
		// The household's first parent plus this phone.
		assertEquals(2, count("fetchCurrentParents", "parents"));
		HouseholdUserSingleton user = HouseholdUserSingleton.singleton(app);
		// The added parent is stored with the title "Account Holder" as well.
		assertEquals("Account Holder", user.getUserTitle());
		assertEquals("Bob", server.user(user.getUserID()).getString("first_name"));
	}

	/** Submits the child form and answers the device-admin request it starts as the user would. */
	private Intent answerAdminRequest(FragmentActivity a, int result) throws Exception {
		click(a, R.id.submitNewChildBtn);
		// Submitting the form starts the admin request for a result, so the test waits until it is
		// queued.
		idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent admin = shadowOf(a).getNextStartedActivityForResult().intent;
		// Consumes the application's record of that start, so a later started() returns the next
		// activity.
		shadowOf(app).getNextStartedActivity();
		shadowOf(a).receiveResult(admin, result, null);
		return admin;
	}

	@Test
	public void addsThisPhoneAsChildOnceAdminIsGranted() throws Exception {
		FragmentActivity a = loginOnNewPhone(R.id.registerAsChildBtn, RegisterDeviceAsChildFragment.class);
		click(a, R.id.submitNewChildBtn);
		assertEquals("Complete the entire form!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.newChildFirstNameTextInput, "Kim");
		type(a, R.id.newChildLastNameTextInput, "Smith");
		Intent admin = answerAdminRequest(a, Activity.RESULT_CANCELED);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
		assertEquals(new ComponentName(app, INMDeviceAdminReceiver.class),
				admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// Cancelling the admin request leaves the phone without a user id and closes the dialog.
		assertEquals("", HouseholdUserSingleton.singleton(app).getUserID());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Granting admin registers the child and starts ChildActivity.
		answerAdminRequest(a, Activity.RESULT_OK);
		assertEquals(ChildActivity.class.getName(), started());
		assertEquals(1, count("fetchCurrentChildren", "children"));
		HouseholdUserSingleton user = HouseholdUserSingleton.singleton(app);
		// The stored title is "CHILD", the title MainActivity routes to ChildActivity.
		assertEquals("CHILD", user.getUserTitle());
		assertEquals("Kim", server.user(user.getUserID()).getString("first_name"));
	}
}
