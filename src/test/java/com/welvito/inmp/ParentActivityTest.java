/*
 * Covers ParentActivity. open registers a household with this phone as account holder, adds one
 * CHILD per name and launches through the splash. The children list fills from the server fetch,
 * menuRefresh fetches again, and menu items switch the fragment in parentFragmentContainer.
 */
package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvito.inm.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The household screen lists the server's children and offers its menu. */
public class ParentActivityTest extends AppTestBase {

	private ParentActivity a;

	private String open(String... kids) throws Exception {
		String home = household(deviceId()).getString("household_id");
		// Each kid uses its name as registration id, and name + " X" as phone type, which the row
		// shows as the device.
		for (String kid : kids) server.addUser(home, "CHILD", kid, "Smith", "1", kid + " X", kid);
		a = launch(ParentActivity.class);
		return home;
	}

	/**
	 * Joins a row's child and device labels, e.g. "Kim Smith/Kim X".
	 */
	private String row(ListView list, int i) {
		View v = list.getChildAt(i);
		return ((TextView) v.findViewById(R.id.inmChild)).getText() + "/" + ((TextView) v.findViewById(R.id.inmDevice)).getText();
	}


	@Test
	public void listsTheChildrenAndRefreshes() throws Exception {
		String home = open("Kim", "Lee");
		ListView list = a.findViewById(R.id.childrenListView);
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("Kim Smith/Kim X", row(list, 0));
		assertEquals("Lee Smith/Lee X", row(list, 1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.hasChildrenLayout).getVisibility());
		// Max exists only on the server until menuRefresh fetches the list again.
		server.addUser(home, "CHILD", "Max", "Smith", "1", "Max X", "max");
		shadowOf(a).clickMenuItem(R.id.menuRefresh);
		idleUntil(() -> list.getChildCount() == 3);
		assertEquals("Max Smith/Max X", row(list, 2));
	}

	@Test
	public void noChildrenShowsTheStepsAndTheMenuWorks() throws Exception {
		open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.noChildrenLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.hasChildrenLayout).getVisibility());
		// The click is expected to show the animator's second child, index 1.
		click(a, R.id.viewAnimator1);
		assertEquals(1, ((ViewAnimator) a.findViewById(R.id.viewAnimator1)).getDisplayedChild());
		shadowOf(a).clickMenuItem(R.id.menuHelp);
		assertEquals(Intent.ACTION_VIEW, waitForStart().getAction());
		shadowOf(a).clickMenuItem(R.id.menuSettings);
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof UnregisterDeviceVerifyFragment);
		shadowOf(a).clickMenuItem(R.id.menuHome);
		assertTrue(shown(a, R.id.parentFragmentContainer) instanceof ChildrenListFragment);
	}

	@Test
	public void settingsStayOpenWhenThePhoneTurns() throws Exception {
		// The household id is stored directly and the activity is built without the splash, so
		// recreate is checked on its own.
		HouseholdUserSingleton.singleton(app).setHouseholdID(household(deviceId()).getString("household_id"));
		ActivityController<ParentActivity> screen = Robolectric.buildActivity(ParentActivity.class).setup();
		shadowOf(screen.get()).clickMenuItem(R.id.menuSettings);
		// recreate runs the configuration change path, and the settings fragment must still be
		// shown after it.
		screen.recreate();
		assertTrue(shown(screen.get(), R.id.parentFragmentContainer) instanceof UnregisterDeviceVerifyFragment);
		shadowOf(screen.get()).clickMenuItem(R.id.menuHome);
		assertTrue(shown(screen.get(), R.id.parentFragmentContainer) instanceof ChildrenListFragment);
	}

	@Test
	public void unknownHouseholdToastsOnlyWhileTheScreenIsOpen() throws Exception {
		// The test expects the fetch for household "99" to end in the error toast.
		HouseholdUserSingleton.singleton(app).setHouseholdID("99");
		Robolectric.buildActivity(ParentActivity.class).setup();
		waitForToast("Something Went Wrong...Try Again.");
		int toasts = ShadowToast.shownToastCount();
		synchronized (server) {
			// The parent leaves the screen while the fetch runs.
			Robolectric.buildActivity(ParentActivity.class).setup().pause().stop().destroy();
		}
		// finishTasks waits until the destroyed screen's fetch has posted its result; the toast
		// count must not grow.
		finishTasks();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
