/*
 * Receives broadcasts but ignores every intent it is given, doing nothing in onReceive.
 */
package com.welvito.inmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
