/*
 * Receives system broadcasts and only logs them: boot completion, and on a connectivity change,
 * whether the device is offline, on wifi or on mobile data. It keeps no state and triggers no
 * other code, so each broadcast is handled on its own.
 */
package com.sybero.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybero.utils.Log;

public class SystemServiceReceiver extends BaseReceiver {
	
	private static final String TAG = SystemServiceReceiver.class.getSimpleName();
	
	/**
	 *  监听应用开机完成Action
	 */
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	
	/**
	 * 监听网络状态切换Action
	 */
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Any action other than the two constants is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_BOOT_COMPLETED.equals(action)) {
			Log.d(TAG, "监听到应用开机事件...");
		} else if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
			Log.d(TAG, "监听到网络状态切换事件...");
			// Both network types are queried separately instead of using a single active-network
			// check.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取移动网络状态
            NetworkInfo gprsNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// 获取wifi网络状态
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 设备可能不支持某种网络类型，此时对应的NetworkInfo为null
            boolean gprsConnected = gprsNetworkInfo != null && gprsNetworkInfo.isConnected();
            // Each flag is false when its type is unsupported or not connected.
            boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
            // Wifi is tested before mobile data, so a device connected to both is logged as being
            // on wifi.
            if (!gprsConnected && !wifiConnected) {
            	// 当前没有网络连接
            	Log.d(TAG, "当前没有网络连接...");
            } else if (wifiConnected) {
            	// 当前连接了wifi网络
            	Log.d(TAG, "当前连接到wifi网络...");
            } else if (gprsConnected) {
            	// 当前连接了移动网络
            	Log.d(TAG, "当前连接到3G/4G网络...");
            }
		}
	}
}
