/*
 * Keeps a device-derived UUID in a properties file, in a package-named folder on external storage
 * or under the filesystem root when that storage isn't mounted. readOrCreateUUID reads the file
 * and only when no value is found derives one from hash codes of the device ID, SIM serial and
 * ANDROID_ID and writes it back; getCachePropFile creates the folder and file on demand for both.
 */
package com.sybero.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;

public class IdentifyCode {

	private static final String TAG = IdentifyCode.class.getSimpleName();

	private static final String CACHE_FILENAME = "_prop.properties";

	private static final String KEY_UUID = "_uuid";

	/**
	 * 读取UUID, 如果不存在则新建
	 */
	public static String readOrCreateUUID(Context context) {
		String uuid = readUUID(context);
		if (uuid == null) {
			uuid = createUUID(context);
			// Saving matters because the SIM fallback uses the clock, so a second createUUID call
			// can give a different value.
			saveUUID(context, uuid);
			Log.d(TAG, "系统中不存在UUID, 生成: " + uuid);
		} else {
			Log.d(TAG, "系统中存在UUID: " + uuid);
		}
		return uuid;
	}

	private static File getCachePropFile(Context context) {
		File baseDir;
		if (android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED)) {
			baseDir = android.os.Environment.getExternalStorageDirectory();
		} else {
			// Fallback when external storage is not mounted; the file then lives in a folder under
			// the filesystem root.
			baseDir = new File("/");
		}
		File appDir = new File(baseDir, context.getPackageName());
		if (!appDir.exists()) {
			appDir.mkdirs();
		}

		File propFile = new File(appDir, CACHE_FILENAME);
		if (!propFile.exists()) {
			try {
				// An empty file loads as empty properties, so on first run readUUID gets null
				// rather than an open failure.
				propFile.createNewFile();
			} catch (IOException ex) {
				Log.d(TAG, ex.getMessage(), ex);
			}
		}
		return propFile;
	}

	private static String readUUID(Context context) {
		Properties prop = new Properties();
		String uuid = null;
		File file = getCachePropFile(context);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			prop.load(is);
			uuid = prop.getProperty(KEY_UUID, null);
		} catch (Exception ex) {
			Log.d(TAG, "从缓存中读取UUID: " + ex.getMessage(), ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					Log.d(TAG, ex.getMessage(), ex);
				}
			}
		}
		return uuid;
	}

	private static void saveUUID(Context context, String val) {
		Properties prop = new Properties();
		File file = getCachePropFile(context);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(file);
			prop.load(is);
			// The stream is closed and nulled here so the finally block only closes streams still
			// open after a failure.
			is.close();
			is = null;

			os = new FileOutputStream(file);
			Enumeration<?> en = prop.propertyNames();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				if (!KEY_UUID.equals(key)) {
					prop.setProperty(key, prop.getProperty(key));
				}
			}
			prop.setProperty(KEY_UUID, val);
			prop.store(os, "cache uuid");

			os.close();
			os = null;
		} catch (Exception e) {
			Log.d(TAG, "UUID保存失败: " + e.getMessage(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					Log.d(TAG, ex.getMessage(), ex);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
					Log.d(TAG, ex.getMessage(), ex);
				}
			}
		}
	}

	private static String createUUID(Context context) {
		TelephonyManager phone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 设备的IMEI码
		String deviceid = phone.getDeviceId();
		// SIM卡序列号
		String subscriberid = phone.getSimSerialNumber();
		// ANDROID_ID号
		String android_id = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		if (deviceid == null || "".equals(deviceid)) {
			deviceid = "android";
		}
		if (subscriberid == null || "".equals(subscriberid)) {
			// 如果无法获取那么现在当前时间为标识
			subscriberid = new Date().getTime() + "";
		}
		if (android_id == null || "".equals(android_id)) {
			android_id = "uuid";
		}

		// The high 64 bits come from the ANDROID_ID hash, sign-extended; the low 64 put the device
		// ID hash in the top half and the SIM hash in the bottom. The mask stops a negative SIM
		// hash from filling the top half: with hashes 1 and -1 the low half is 0x0000000100000000
		// | 0x00000000ffffffff = 0x00000001ffffffff.
		UUID uuid = new UUID(android_id.hashCode(),
				((long) deviceid.hashCode() << 32) | (subscriberid.hashCode() & 0xffffffffL));
		return uuid.toString();
	}

}
