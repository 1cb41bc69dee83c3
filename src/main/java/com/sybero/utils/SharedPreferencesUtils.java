/*
 * Typed get and set helpers over Android SharedPreferences, each call reopening the store by name
 * through openLocalStorage. Setters write one key through their own Editor and commit
 * synchronously, returning commit's success flag, so changing several keys means several separate
 * writes with no atomicity across them.
 */
package com.sybero.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtils {

	public static SharedPreferences openLocalStorage(Context context,
			String storageName) {
		// A null name selects the app's default preferences file; any other name opens a private
		// file of that name.
		if (storageName == null) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		return context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
	}

	public static String getItem(Context context, String storageName,
			String key, String def) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		// Returns def when the key is absent; a key stored under another type makes the getter
		// throw ClassCastException.
		return preferences.getString(key, def);
	}

	public static boolean setItem(Context context, String storageName,
			String key, String value) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		// Putting null as the value removes the key, per the Editor contract.
		editor.putString(key, value);
		// commit blocks until the write finishes and returns false when the change couldn't be
		// saved.
		return editor.commit();
	}

	public static int getIntItem(Context context, String storageName,
			String key, int def) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		return preferences.getInt(key, def);
	}

	public static boolean setIntItem(Context context, String storageName,
			String key, int value) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static long getLongItem(Context context, String storageName,
			String key, long def) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		return preferences.getLong(key, def);
	}

	public static boolean setLongItem(Context context, String storageName,
			String key, long value) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean getBooleanItem(Context context, String storageName,
			String key, boolean def) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		return preferences.getBoolean(key, def);
	}

	public static boolean setBooleanItem(Context context, String storageName,
			String key, boolean value) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static float getFloatItem(Context context, String storageName,
			String key, float def) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		return preferences.getFloat(key, def);
	}

	public static boolean setFloatItem(Context context, String storageName,
			String key, float value) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	public static boolean setStringSetItem(Context context, String storageName,
			String key, Set<String> value) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(key, value);
		return editor.commit();
	}

	public static Set<String> getStringSetItem(Context context, String storageName,
			String key, Set<String> def) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		// The returned set must not be modified; copy it before changing it and store the copy
		// with setStringSetItem.
		return preferences.getStringSet(key, def);
	}

	public static boolean containsItem(Context context, String storageName,
			String key) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		// True for a key of any type, so it doesn't tell which getter will succeed.
		return preferences.contains(key);
	}

	public static boolean removeItem(Context context, String storageName,
			String key) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		// Removing a key that doesn't exist isn't an error.
		return editor.commit();
	}

	public static boolean clear(Context context, String storageName) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		SharedPreferences.Editor editor = preferences.edit();
		// Clears only the store chosen by storageName; other named files are untouched.
		editor.clear();
		return editor.commit();
	}

	public static Map<String, ?> getAll(Context context, String storageName) {
		SharedPreferences preferences = openLocalStorage(context, storageName);
		// The returned map reflects the store's contents and should not be modified; values keep
		// their stored types, so callers need instanceof checks.
		return preferences.getAll();
	}

}
