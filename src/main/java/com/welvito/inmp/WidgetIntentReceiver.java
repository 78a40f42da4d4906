/*
 * Handles widget broadcasts: onReceive copies the ICE_PHONE_1 and ICE_PHONE_2 extras into fields,
 * then dispatches on the intent action to refresh the widget or to call one of the two numbers.
 * Each handler builds fresh RemoteViews from widget1, attaches the matching click PendingIntent
 * from INMAppWidgetProvider and pushes the views through its pushWidgetUpdate. The call handlers
 * read the phone fields, so the extras must be stored before dispatch.
 */
package com.welvito.inmp;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.welvito.inm.R;

public class WidgetIntentReceiver extends BroadcastReceiver {

	/**
	 * Filled from the current broadcast's extras in onReceive; null when that extra is absent.
	 */
	public String phone1;
	public String phone2;

	@Override
	public void onReceive(Context context, Intent intent) {

		phone1 = intent.getStringExtra("ICE_PHONE_1");
		phone2 = intent.getStringExtra("ICE_PHONE_2");
	
		// The three action checks are independent; an action that matches none of them only stores
		// the extras.
		if (intent.getAction().equals("com.welvito.inmp.intent.action.INM_REFRESH")) {
			updateRefreshListener(context, intent);
		}

		if (intent.getAction().equals("com.welvito.inmp.intent.action.INM_SET1")) {
			updateButton1Listener(context);
		}

		if (intent.getAction().equals("com.welvito.inmp.intent.action.INM_SET2")) {
			updateButton2Listener(context);
		}
	}

	private void updateRefreshListener(Context context, Intent intent) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget1);

		// make sure the button raises the intent to refresh the listener
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName thisApp = new ComponentName(context,
				INMAppWidgetProvider.class);
		// This push sends views with no refresh PendingIntent yet; the click handler is attached
		// afterwards and sent with the pushWidgetUpdate call below.
		mgr.updateAppWidget(thisApp, views);

		views.setOnClickPendingIntent(R.id.refresh,
				INMAppWidgetProvider.buildRefreshButtonPendingIntent(context));
		INMAppWidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
				views);
	}

	private void updateButton1Listener(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget1);

		String phoneNum = phone1;

		Log.d("PHONE CALL1 %s", phoneNum);

		Intent intent = new Intent(Intent.ACTION_CALL);
		// The number is trimmed, then Uri.encode percent-escapes characters such as spaces, so "
		// 555 1234 " becomes "tel:555%201234".
		intent.setData(Uri.parse("tel:" + Uri.encode(phoneNum.trim())));
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		// Rebuilds button1's PendingIntent with the same number, so the next tap sends it again.
		views.setOnClickPendingIntent(R.id.button1,
				INMAppWidgetProvider.buildButton1PendingIntent(context, phoneNum));
		INMAppWidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
				views);

	}

	private void updateButton2Listener(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget1);

		String phoneNum = phone2;
		Log.d("PHONE CALL2 %s", phoneNum);

		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + Uri.encode(phoneNum.trim())));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		views.setOnClickPendingIntent(R.id.button2,
				INMAppWidgetProvider.buildButton2PendingIntent(context, phoneNum));
		INMAppWidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
				views);

	}
}
