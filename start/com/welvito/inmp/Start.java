// The app's start under Robolectric, its host here; not a test. It runs the launcher against the
// web API stand-in, idles through the splash and prints the screen the app reaches.
package com.welvito.inmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvito.inmp.stubs.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner supplies the Android classes the activities need; run() is the single
 * entry point.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		ApiServer server = ApiServer.start();
		System.setProperty("inm.server", server.url());
		Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Advances the main looper's clock six seconds, so delayed splash tasks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Polls up to 1000 times with 5 ms sleeps for an activity the splash starts; if none
		// comes, screen stays the splash.
		for (int i = 0; i < 1000; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// asSubclass throws if the started component is not an Activity.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup().get();
				break;
			}
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Lets work posted by the new screen settle before printing.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Title: " + screen.getTitle());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// Returning here skips a hidden view's whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is a TextView, so it must be tested first to print its hint in brackets instead
		// of its text.
		if (view instanceof EditText) {
			System.out.println("  [" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
