package com.welvito.inmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.welvito.inm.R;
import com.welvito.inmp.stubs.ContactsProvider;
import com.welvito.inmp.stubs.WidgetManagerShadow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The home-screen widget filled from the ICE contacts group, and its buttons. */
@Config(shadows = WidgetManagerShadow.class)
public class WidgetTest extends AppTestBase {

	/**
	 * Id from createWidget; update() sends it as the widget to refresh, and view() looks up that
	 * widget's views.
	 */
	private int widget;

	@Before
	public void addWidget() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(INMAppWidgetProvider.class, R.layout.widget1);
	}

	private String group(String title) {
		ContentValues v = new ContentValues();
		v.put(Groups.TITLE, title);
		// The provider appends the new row id to the uri, so this returns e.g. "1" for the first
		// group; contact() stores it as the membership row's DATA1.
		return app.getContentResolver().insert(Groups.CONTENT_URI, v).getLastPathSegment();
	}

	private void contact(String group, int id, String name, String phone) {
		// A contact is two data rows sharing id and name: a group membership whose DATA1 is the
		// group id, and a phone row whose DATA1 is the number.
		for (String[] row : new String[][] {{GroupMembership.CONTENT_ITEM_TYPE, group}, {Phone.CONTENT_ITEM_TYPE, phone}}) {
			ContentValues v = new ContentValues();
			v.put(Data.CONTACT_ID, id);
			v.put(Data.DISPLAY_NAME, name);
			v.put(Data.MIMETYPE, row[0]);
			v.put(Data.DATA1, row[1]);
			app.getContentResolver().insert(Data.CONTENT_URI, v);
		}
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Runs the work the broadcast queued on the main looper, so the widget views are current
		// before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void update() {
		// The explicit class and id array route the update to this provider for this one widget
		// only.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, INMAppWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
	}

	private View view(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(id);
	}

	private String shown(int id) {
		View v = view(id);
		// A hidden view gives null, so tests can assert a button is absent; a visible one must be
		// a TextView for the cast.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	private void tap(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a call button and returns the number of the call it starts. */
	private String call(int id) {
		tap(id);
		// Taking the next started activity consumes it, so each call() sees the intent from its
		// own tap.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The part after the scheme's colon, e.g. 5550101 for the first contact.
		return call.getData().getSchemeSpecificPart();
	}

	@Test
	public void iceGroupFillsTheTwoCallButtonsAndRefreshPicksUpNewContacts() {
		String ice = group("ICE - emergency contacts");
		contact(ice, 1, "Ann", "5550101");
		update();
		assertEquals("Call Ann", shown(R.id.button1));
		// With only one ICE contact, the second button stays hidden.
		assertNull(shown(R.id.button2));
		contact(ice, 2, "Bob", "5550102");
		// Cy is the third member, so no button is left for that contact.
		contact(ice, 3, "Cy", "5550103");
		tap(R.id.refresh);
		assertEquals("Call Ann", shown(R.id.button1));
		assertEquals("Call Bob", shown(R.id.button2));
		assertEquals("5550101", call(R.id.button1));
		assertEquals("5550102", call(R.id.button2));
	}

	@Test
	public void otherGroupsShowNoButtonButRefreshFindsInm() {
		contact(group("Family"), 1, "Ann", "5550101");
		update();
		assertNull(shown(R.id.button1));
		contact(group("INM"), 2, "Cy", "5550103");
		tap(R.id.refresh);
		assertEquals("Call Cy", shown(R.id.button1));
	}

	@Test
	public void receiverRefreshArmsTheRefreshButton() {
		contact(group("INM"), 1, "Ann", "5550101");
		send(new Intent("com.welvito.inmp.intent.action.INM_REFRESH"));
		// The broadcast alone leaves the buttons empty; only the tap below makes them show.
		assertNull(shown(R.id.button1));
		tap(R.id.refresh);
		assertEquals("Call Ann", shown(R.id.button1));
	}

	@Test
	public void fetchParentsAsksTheServer() throws Exception {
		// Built directly rather than through a broadcast, so fetchParents is called on this
		// instance and its flag can be polled.
		INMAppWidgetProvider provider = new INMAppWidgetProvider();
		provider.fetchParents(new RemoteViews(app.getPackageName(), R.layout.widget1),
				household("x").getString("household_id"));
		// Passes only once successfulFetchBoolean turns true after the server answers the
		// household's request.
		idleUntil(() -> provider.successfulFetchBoolean);
	}
}
