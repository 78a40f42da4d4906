/*
 * Checks where SplashScreenActivity sends the device. With no network it only toasts. Otherwise
 * launch idles through the splash and asserts the next activity, which depends on what ApiServer
 * holds for this phone's GCM id.
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher plays the splash, registers with GCM, asks the server and routes the device. */
public class LaunchTest extends AppTestBase {

	@Test
	public void offlineShowsOnlyTheToast() {
		// A null active network makes the app see no connection, so no activity starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertEquals("You must be online to use Ignore No More!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newDeviceOpensTheLoginScreen() throws Exception {
		launch(UnregisteredDeviceActivity.class);
	}

	@Test
	public void parentDeviceOpensTheHousehold() throws Exception {
		// The household is registered with this phone's id, so the phone is its account holder and
		// the stored title is "Account Holder".
		household(deviceId());
		launch(ParentActivity.class);
		assertEquals("Account Holder", HouseholdUserSingleton.singleton(app).getUserTitle());
	}

	@Test
	public void childDeviceOpensTheChildScreen() throws Exception {
		// The household belongs to another id, and this phone is added to it as a CHILD.
		String householdId = household("another-phone").getString("household_id");
		server.addUser(householdId, "CHILD", "Kim", "Smith", "5550101", "Acme X2", deviceId());
		launch(ChildActivity.class);
	}
}
