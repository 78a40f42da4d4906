package com.welvito.inmp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * The device policy manager and the app's own admin component. parentVerifyed is set when a
 * parent has verified the unregister, so the admin receiver knows its removal was meant.
 */
public class DevicePolicySingleton {

	private static DevicePolicySingleton sSingleton;

	private final DevicePolicyManager devicePolicyManager;
	private final ComponentName devicePolicyAdmin;
	public boolean parentVerifyed = false;

	private DevicePolicySingleton(Context context) {
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		devicePolicyAdmin = new ComponentName(context, INMDeviceAdminReceiver.class);
	}

	public static synchronized DevicePolicySingleton get(Context context) {
		if (sSingleton == null) {
			sSingleton = new DevicePolicySingleton(context.getApplicationContext());
		}
		return sSingleton;
	}

	public DevicePolicyManager getDevicePolicyManager() {
		return devicePolicyManager;
	}

	public ComponentName getDevicePolicyAdmin() {
		return devicePolicyAdmin;
	}
}
