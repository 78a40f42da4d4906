package com.welvito.inmp;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's device admin, which a child's phone grants on registration. When the rights are
 * removed without a parent's verification, the household's parents are notified.
 */
public class INMDeviceAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onDisabled(Context context, Intent intent) {
		if (!DevicePolicySingleton.get(context).parentVerifyed) {
			HouseholdUserSingleton user = HouseholdUserSingleton.singleton(context);
			new NotifyParent(user.getUserID(), user.getHouseholdID()).execute();
		}
	}
}
