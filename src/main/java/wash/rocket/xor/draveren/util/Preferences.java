/*
 * Wraps one private SharedPreferences file whose name comes from the app package. It stores the
 * last phone, the session id, the user as Gson JSON, and two text blocks. Writes use apply, so
 * they show up in memory at once and reach disk asynchronously. The information and recommendation
 * getters fall back to string resources when the stored value is missing or empty. clear removes
 * every key, including the session.
 */
package wash.rocket.xor.draveren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.Profile;

import wash.rocket.xor.draveren.model.User;

public class Preferences {

	private Gson gson = new Gson();
	private final SharedPreferences sharedPreferences;
	private Context context;

	private static final String LAST_USED_PHONE = "LastUsedPhone";
	private static final String LAST_PHONE_CODE = "phone.code";
	private static final String SESSION_ID = "sessionid";
	private static final String TAG = Preferences.class.getSimpleName();

	public Preferences(Context context) {
		this.context = context;
		// For package com.example this gives com.example-xor.preferences.
		final String preferencesId = String.format("%s-%s", context.getPackageName(), "xor.preferences");
		Log.d(TAG, "Preferences: init: " + preferencesId);
		sharedPreferences = context.getSharedPreferences(preferencesId, Context.MODE_PRIVATE);
	}

	public void clear() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.apply();
	}

	public void saveLastUsedPhone(String lastUsedPhone) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LAST_USED_PHONE, lastUsedPhone);
		editor.apply();
	}

	public String getLastUsedPhone() {
		return sharedPreferences.getString(LAST_USED_PHONE, "");
	}

	/**
	 * No method in this class writes the phone.code key, so this returns an empty string unless
	 * something else stored it.
	 */
	@Deprecated
	public String getLastUsedPhoneCode() {
		return sharedPreferences.getString(LAST_PHONE_CODE, "");
	}

	public String getSessionID() {
		// A missing session is null rather than empty; isSessionExists checks the same key.
		return sharedPreferences.getString(SESSION_ID, null);
	}

	public void setSessionID(String sessionID) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SESSION_ID, sessionID);
		editor.apply();
	}

	public User getUser() {
		final String json = sharedPreferences.getString("user", null);
		// A missing user is reported to Crashlytics but not rejected. Gson then parses null, and
		// the method returns null to its caller.
		if (json == null) {
			Crashlytics.logException(new NullPointerException("Profile is null - " + ( json == null) + ". Session is null - " + sharedPreferences.contains(SESSION_ID)));
		}
		return gson.fromJson(json, User.class);
	}

	public void setUser(User user) {
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		final String json = gson.toJson(user);
		editor.putString("user", json);
		editor.apply();
	}

	public String getInformation() {
		String information = sharedPreferences.getString("information", null);

		if (information == null)
			information = "";

		// A null value and a stored empty string both end up with the bundled HTML resource.
		if (information.isEmpty()) {
			information = context.getString(R.string.information_empty_html);
		}

		return information;
	}

	public void setInformation(String information) {
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("information", information);
		editor.apply();
	}

	public String getRecommendation() {
		String recommendation = sharedPreferences.getString("recommendation", null);

		if (recommendation == null)
			recommendation = "";

		if (recommendation.isEmpty()) {
			recommendation = context.getString(R.string.share_data);
		}
		return recommendation;
	}

	public void setRecommendation(String recommendation) {
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("recommendation", recommendation);
		editor.apply();
	}

	/**
	 *
	 * @deprecated use @see {@link Preferences#setUser(User)}
	 */
	@Deprecated
	public void setProfile(Profile profile) {
		// Converts the DTO into a User and stores it under the same user key as setUser.
		setUser(MappersExtensionsKt.mapToUser(profile));
	}

	public boolean hasUser() {
		// True once setUser has run at least once, even if it was given null, because Gson writes
		// null as the JSON text null.
		return sharedPreferences.contains("user");
	}

	public boolean isSessionExists() {
		return sharedPreferences.contains(SESSION_ID);
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
}
