package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvito.inmp.stubs.ApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the web API stand-in for each test, points the app at it and resets the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = ApiServer.start();
		System.setProperty("inm.server", server.url());
		for (Class<?> singleton : new Class<?>[] {HouseholdUserSingleton.class, DevicePolicySingleton.class}) {
			Field field = singleton.getDeclaredField("sSingleton");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("inm.server");
	}

	/** Runs the main looper, letting the app's AsyncTasks finish on their threads, until done holds. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}

	/** Waits until the app's AsyncTasks started so far have posted their results, then runs those. */
	protected static void finishTasks() throws InterruptedException {
		boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		idleUntil(() -> done[0]);
	}

	protected static void waitForToast(String text) throws InterruptedException {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent waitForStart() throws InterruptedException {
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The class name of the next activity the app starts. */
	protected String started() throws InterruptedException {
		return waitForStart().getComponent().getClassName();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the app from its launcher, idles through the splash and opens the screen it routes to. */
	protected <T extends Activity> T launch(Class<T> screen) throws InterruptedException {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = waitForStart();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Opens the login screen on this phone, which knows its GCM registration id. */
	protected FragmentActivity openLoginScreen() throws Exception {
		HouseholdUserSingleton.singleton(app).setDeviceID(deviceId());
		return Robolectric.buildActivity(UnregisteredDeviceActivity.class).setup().get();
	}

	/** The fragment the container shows once pending transactions ran. */
	protected static Fragment shown(FragmentActivity activity, int container) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	/** This install's GCM registration id, as the app gets it. */
	protected String deviceId() throws Exception {
		return GoogleCloudMessaging.getInstance(app).register("sender");
	}

	/** Calls the web API stand-in through the app's own JSONParser. */
	protected JSONObject api(String endpoint, String... fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return new JSONParser().makeHttpRequest("https://api.example/api_v2/" + endpoint + ".php", params);
	}

	/** A household "smiths" (password "password1", smith@example.com) with this device as its account holder. */
	protected JSONObject household(String registrationId) {
		return api("registerHouseholdWithParent", "household_username", "smiths", "password", "password1",
				"email_address", "smith@example.com", "registration_id", registrationId, "first_name", "Ann",
				"last_name", "Smith", "title", "Account Holder", "phone", "5550100", "phone_type", "Acme X1");
	}
}
