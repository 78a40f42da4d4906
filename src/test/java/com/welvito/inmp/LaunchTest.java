package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher plays the splash, registers with GCM, asks the server and routes the device. */
public class LaunchTest extends AppTestBase {

	private String launch() throws Exception {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return waitForStart().getComponent().getClassName();
	}

	@Test
	public void newDeviceOpensTheLoginScreen() throws Exception {
		assertEquals(UnregisteredDeviceActivity.class.getName(), launch());
	}

	@Test
	public void parentDeviceOpensTheHousehold() throws Exception {
		household(deviceId());
		assertEquals(ParentActivity.class.getName(), launch());
		assertEquals("Account Holder", HouseholdUserSingleton.singleton(app).getUserTitle());
	}

	@Test
	public void childDeviceOpensTheChildScreen() throws Exception {
		String householdId = household("another-phone").getString("household_id");
		server.addUser(householdId, "CHILD", "Kim", "Smith", "5550101", "Acme X2", deviceId());
		assertEquals(ChildActivity.class.getName(), launch());
	}
}
