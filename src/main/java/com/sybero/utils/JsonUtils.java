/*
 * Null-returning wrappers around the org.json getters for objects (by key) and arrays (by index):
 * each catches JSONException, logs it and returns null, so a missing key, an out-of-range index
 * and a value of the wrong type all look the same to the caller.
 */
package com.sybero.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static final String TAG = JsonUtils.class.getSimpleName();

	/**
	 * Only JSONException is caught; a null jo still throws NullPointerException.
	 */
	public static String getString(JSONObject jo, String key) {
		String ret = null;
		try {
			ret = jo.getString(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	/**
	 * Returns a boxed Integer so that failure can be null; unboxing that null into an int throws
	 * NullPointerException.
	 */
	public static Integer getInteger(JSONObject jo, String key) {
		Integer ret = null;
		try {
			// getInt converts where org.json can, for example a numeric string, so a non-null
			// result doesn't prove the stored value was a number.
			ret = jo.getInt(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	public static Long getLong(JSONObject jo, String key) {
		Long ret = null;
		try {
			ret = jo.getLong(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	public static Boolean getBoolean(JSONObject jo, String key) {
		Boolean ret = null;
		try {
			ret = jo.getBoolean(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	public static Double getDouble(JSONObject jo, String key) {
		Double ret = null;
		try {
			ret = jo.getDouble(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		JSONObject ret = null;
		try {
			ret = jo.getJSONObject(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		JSONArray ret = null;
		try {
			ret = jo.getJSONArray(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	public static Object getObject(JSONObject jo, String key) {
		Object ret = null;
		try {
			// jo.get throws for a missing key, so null here means absent; a JSON null value comes
			// back as JSONObject.NULL, not null.
			ret = jo.get(key);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + key);
		}
		return ret;
	}

	/**
	 * The array variants fail the same way for an index outside 0..length-1.
	 */
	public static Integer getInteger(JSONArray jo, int index) {
		Integer ret = null;
		try {
			ret = jo.getInt(index);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + index);
		}
		return ret;
	}

	public static Long getLong(JSONArray jo, int index) {
		Long ret = null;
		try {
			ret = jo.getLong(index);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + index);
		}
		return ret;
	}

	public static Boolean getBoolean(JSONArray jo, int index) {
		Boolean ret = null;
		try {
			ret = jo.getBoolean(index);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + index);
		}
		return ret;
	}

	public static Double getDouble(JSONArray jo, int index) {
		Double ret = null;
		try {
			ret = jo.getDouble(index);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + index);
		}
		return ret;
	}

	public static Object getObject(JSONArray jo, int index) {
		Object ret = null;
		try {
			ret = jo.get(index);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + index);
		}
		return ret;
	}

	public static String getString(JSONArray jo, int index) {
		String ret = null;
		try {
			ret = jo.getString(index);
		} catch (JSONException ex) {
			Log.d(TAG, "未找到对应项: " + index);
		}
		return ret;
	}

	public static JSONObject getJSONObject(JSONArray jo, int index) {
		JSONObject ret = null;
		try {
			ret = jo.getJSONObject(index);
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
		}
		return ret;
	}

	public static JSONArray getJSONArray(JSONArray jo, int index) {
		JSONArray ret = null;
		try {
			ret = jo.getJSONArray(index);
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
		}
		return ret;
	}

}
