package com.welvito.inmp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * This device's user, kept in the "SharedPref" preferences so it survives restarts. The children
 * of the household live in memory only; getChildren returns the one list that clearChildren
 * empties and setChild fills, so an adapter holding it sees every refresh.
 */
public class HouseholdUserSingleton {

	private static final String PROPERTY_USER_ID = "user_id";
	private static final String PROPERTY_PHONE = "phone";

	private static HouseholdUserSingleton sSingleton;

	private final SharedPreferences prefs;
	private final ArrayList<HouseholdMember> children = new ArrayList<HouseholdMember>();

	private HouseholdUserSingleton(Context context) {
		prefs = context.getSharedPreferences(INMAppWidgetProvider.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
	}

	public static synchronized HouseholdUserSingleton singleton(Context context) {
		if (sSingleton == null) {
			sSingleton = new HouseholdUserSingleton(context.getApplicationContext());
		}
		return sSingleton;
	}

	private String get(String key) {
		return prefs.getString(key, "");
	}

	private void set(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getDeviceID() {
		return get(SplashScreenFragment.PROPERTY_REG_ID);
	}

	public void setDeviceID(String deviceID) {
		set(SplashScreenFragment.PROPERTY_REG_ID, deviceID);
	}

	public String getHouseholdID() {
		return get(INMAppWidgetProvider.PROPERTY_HOUSEHOLD_ID);
	}

	public void setHouseholdID(String householdID) {
		set(INMAppWidgetProvider.PROPERTY_HOUSEHOLD_ID, householdID);
	}

	public String getUserID() {
		return get(PROPERTY_USER_ID);
	}

	public void setUserID(String userID) {
		set(PROPERTY_USER_ID, userID);
	}

	public String getUserTitle() {
		return get(SplashScreenFragment.PROPERTY_DEVICE_USER_TYPE);
	}

	public void setUserTitle(String title) {
		set(SplashScreenFragment.PROPERTY_DEVICE_USER_TYPE, title);
	}

	public String getFirstName() {
		return get(SplashScreenFragment.PROPERTY_FIRST_NAME);
	}

	public void setFirstName(String firstName) {
		set(SplashScreenFragment.PROPERTY_FIRST_NAME, firstName);
	}

	public String getLastName() {
		return get(SplashScreenFragment.PROPERTY_LAST_NAME);
	}

	public void setLastName(String lastName) {
		set(SplashScreenFragment.PROPERTY_LAST_NAME, lastName);
	}

	public void setPhone(String phone) {
		set(PROPERTY_PHONE, phone);
	}

	public ArrayList<HouseholdMember> getChildren() {
		return children;
	}

	public void clearChildren() {
		children.clear();
	}

	public void setChild(HouseholdMember child) {
		children.add(child);
	}

	/**
	 * Forgets the household registration. The GCM registration id stays, since it belongs to
	 * the device and a login right after needs it.
	 */
	public void unregisterDevice() {
		prefs.edit()
				.remove(INMAppWidgetProvider.PROPERTY_HOUSEHOLD_ID)
				.remove(PROPERTY_USER_ID)
				.remove(SplashScreenFragment.PROPERTY_DEVICE_USER_TYPE)
				.remove(SplashScreenFragment.PROPERTY_FIRST_NAME)
				.remove(SplashScreenFragment.PROPERTY_LAST_NAME)
				.remove(PROPERTY_PHONE)
				.commit();
		clearChildren();
	}
}
