/*
 * Runs the flows of UnregisteredDeviceActivity against ApiServer. openLoginScreen first stores
 * this phone's GCM id. household() registers "smiths" either for this phone, so login goes
 * straight to ParentActivity, or for another id, so login offers RegisterNewDeviceFragment
 * instead. Sign-up and reset are checked in order, from form validation to the server's answer.
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.welvito.inm.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** From the login screen: parent login, creating a household, resetting the password. */
public class LoginScreenTest extends AppTestBase {

	/**
	 * Fills every sign-up field and submits; callers click newNoRadioBtn first, since the terms
	 * toast comes before the form check.
	 */
	private void signUp(FragmentActivity a, String username, String password, String again) {
		type(a, R.id.firstNameTextInput, "Ann");
		type(a, R.id.lastNameTextInput, "Smith");
		type(a, R.id.householdUsernameTextInput, username);
		type(a, R.id.passwordTextInput, password);
		type(a, R.id.reenterPasswordTextInput, again);
		type(a, R.id.emailTextInput, "ann@example.com");
		click(a, R.id.submitParentBtn);
	}

	@Test
	public void loginChecksFieldsAndCredentialsThenOpensTheHousehold() throws Exception {
		household(deviceId());
		FragmentActivity a = openLoginScreen();
		// Empty fields are rejected before any request.
		click(a, R.id.loginBtn);
		waitForToast("Fill out both fields");
		type(a, R.id.parentLoginUsernameTextInput, "smiths");
		type(a, R.id.parentLoginPasswordTextInput, "wrong");
		click(a, R.id.loginBtn);
		waitForToast("Username or Email, and password combination are not valid! ...Please Try Again.");
		type(a, R.id.parentLoginPasswordTextInput, "password1");
		click(a, R.id.loginBtn);
		assertEquals(ParentActivity.class.getName(), started());
	}

	@Test
	public void loginWithoutAnAnswerFromTheServerToasts() throws Exception {
		FragmentActivity a = openLoginScreen();
		// With the server stopped the request fails, JSONParser returns an empty JSONObject, and
		// the screen shows the login error toast.
		server.stop();
		type(a, R.id.parentLoginUsernameTextInput, "smiths");
		type(a, R.id.parentLoginPasswordTextInput, "password1");
		click(a, R.id.loginBtn);
		waitForToast("There has been an error during login! ...Please Try Again.");
	}

	@Test
	public void loginOnANewDeviceAsksToRegisterIt() throws Exception {
		String householdId = household("another-phone").getString("household_id");
		FragmentActivity a = openLoginScreen();
		type(a, R.id.parentLoginUsernameTextInput, "smith@example.com");
		type(a, R.id.parentLoginPasswordTextInput, "password1");
		click(a, R.id.loginBtn);
		// The household id is stored even though this phone is not yet registered in it.
		idleUntil(() -> shown(a, R.id.unregisteredDeviceFragmentContainer) instanceof RegisterNewDeviceFragment);
		assertEquals(householdId, HouseholdUserSingleton.singleton(app).getHouseholdID());
		a.onBackPressed();
		// Going back is expected to log under the "DetailFragment" tag.
		assertFalse(ShadowLog.getLogsForTag("DetailFragment").isEmpty());
	}

	@Test
	public void signUpChecksTheFormThenCreatesTheHousehold() throws Exception {
		FragmentActivity a = openLoginScreen();
		click(a, R.id.parentSignUpBtn);
		click(a, R.id.submitParentBtn);
		waitForToast("You must agree to the terms of service");
		// After this click the terms toast gives way to the empty-form toast.
		click(a, R.id.newNoRadioBtn);
		click(a, R.id.submitParentBtn);
		waitForToast("Complete the entire form!");
		signUp(a, "annes", "password1", "password2");
		waitForToast("Passwords don't match!");
		// "pass1" has five characters, below the eight-character minimum.
		signUp(a, "annes", "pass1", "pass1");
		waitForToast("Passwords must be at least 8 characters long!");
		signUp(a, "annes", "password1", "password1");
		assertEquals(ParentActivity.class.getName(), started());
		HouseholdUserSingleton user = HouseholdUserSingleton.singleton(app);
		assertEquals("Account Holder", user.getUserTitle());
		// The server user created by sign-up belongs to the household id stored on this phone.
		assertEquals(user.getHouseholdID(), server.user(user.getUserID()).getString("household_id"));
	}

	@Test
	public void signUpRejectsATakenUsernameAndLinksTermsAndCancel() throws Exception {
		household("another-phone");
		FragmentActivity a = openLoginScreen();
		click(a, R.id.parentSignUpBtn);
		click(a, R.id.newNoRadioBtn);
		signUp(a, "smiths", "password1", "password1");
		// household("another-phone") already took "smiths".
		waitForToast("Username Already Exists...Try Again.");
		click(a, R.id.selectTermsLabel);
		assertEquals(Intent.ACTION_VIEW, waitForStart().getAction());
		click(a, R.id.cancelParentBtn);
		// Cancel starts UnregisteredDeviceActivity again.
		assertEquals(UnregisteredDeviceActivity.class.getName(), started());
	}

	@Test
	public void resetPasswordMailsOnlyKnownAddresses() throws Exception {
		household("another-phone");
		FragmentActivity a = openLoginScreen();
		// Two clicks with an empty field lead to the email prompt.
		click(a, R.id.resetBtn);
		click(a, R.id.resetBtn);
		waitForToast("Enter your email address");
		type(a, R.id.parentLoginUsernameTextInput, "nobody@example.com");
		click(a, R.id.resetBtn);
		waitForToast("Sorry, that email address is not in our database.");
		type(a, R.id.parentLoginUsernameTextInput, "smith@example.com");
		click(a, R.id.resetBtn);
		waitForToast("Please check your email for further instructions.");
		// Only the known address was mailed; the unknown one produced no mail.
		assertEquals(List.of("smith@example.com"), server.mails());
	}
}
