/*
 * Reads the app version and device facts from the package manager, Build and the telephony
 * service. Each package and telephony lookup catches any exception, logs it at debug level and
 * returns null, or 0 for the version code. Callers therefore get these fallback values instead of
 * exceptions.
 */
package com.sybero.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备与应用信息收集，设备不提供的信息返回null
 */
public class DataCollector {

	private static final String TAG = DataCollector.class.getSimpleName();

	/**
	 * Flag 0 asks only for the basic package record. If this lookup fails, both version getters
	 * fall back to their defaults.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : null;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getSDKRelease() {
		return Build.VERSION.RELEASE;
	}

	public static int getSDKVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	@SuppressWarnings("deprecation")
	public static String getSDKVersion() {
		// SDK is the older string form of SDK_INT.
		return Build.VERSION.SDK;
	}

	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		try {
			// A missing telephony service, a denied permission or any other failure is caught
			// below, so null can mean either no value or no access.
			return getTelephonyManager(context).getDeviceId();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	public static String getSubscriberId(Context context) {
		try {
			return getTelephonyManager(context).getSubscriberId();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	public static String getSimOperatorName(Context context) {
		try {
			return getTelephonyManager(context).getSimOperatorName();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
