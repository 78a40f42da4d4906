// Stand-in for Google Cloud Messaging, which no registry here serves. register() issues one
// registration id for this install of the app, made on the first call and kept in the
// stand-in's own preferences, so every later call answers the same id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFERENCES = "gcm_stand_in";
	private static final String REGISTRATION_ID = "registration_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		synchronized (GoogleCloudMessaging.class) {
			String id = prefs.getString(REGISTRATION_ID, null);
			if (id == null) {
				id = "gcm-" + UUID.randomUUID();
				prefs.edit().putString(REGISTRATION_ID, id).commit();
			}
			return id;
		}
	}
}
