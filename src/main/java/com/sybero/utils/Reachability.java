/*
 * Reads Android's connectivity state through ConnectivityManager and can listen for connectivity
 * changes. Each query helper gets the manager from getConnectivityManager and falls back to false
 * or -1 when the context, the manager or the network info is missing. registerConnectionReceiver
 * and unregisterConnectionReceiver are called in pairs with the same ConnectionBroadcastReceiver,
 * which turns each CONNECTIVITY_ACTION broadcast into calls on a ConnectionReachabilityListener.
 */
package com.sybero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability {

	private static final String TAG = Reachability.class.getSimpleName();

	/**
	 * Callbacks fired by ConnectionBroadcastReceiver: connectedWifi or connectedMobile comes first
	 * and connected follows it; disconnected stands alone.
	 */
	public interface ConnectionReachabilityListener {
		void connectedWifi();

		void connectedMobile();

		void connected();

		void disconnected();
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		ConnectivityManager mConnManager = null;
		// A null context gives a null manager instead of throwing, which is what lets the helpers
		// below return false.
		if (context != null) {
			mConnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return mConnManager;
	}

	/**
	 * 判断网络是否已连接
	 * 
	 * @param context
	 *            Context
	 * @return 返回true,网络可用,否则false
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnManager = getConnectivityManager(context);
		if (mConnManager != null) {
			// Only the active network is checked, unlike isNetworkAvailable, which scans every
			// network.
			NetworkInfo mNetworkInfo = mConnManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * 判断WIFI网络是否已连接
	 * 
	 * @param context
	 *            Context
	 * @return 返回true,网络可用,否则false
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager mConnManager = getConnectivityManager(context);
		if (mConnManager != null) {
			NetworkInfo mWifiNetworkInfo = mConnManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifiNetworkInfo != null) {
				return mWifiNetworkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * 判断MOBILE网络是否已连接
	 * 
	 * @param context
	 *            Context
	 * @return 返回true,网络可用,否则false
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager mConnManager = getConnectivityManager(context);
		if (mConnManager != null) {
			NetworkInfo mMobileNetworkInfo = mConnManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				return mMobileNetworkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * 获取当前网络连接的类型信息
	 * 
	 * @param context
	 *            Context
	 * @return 连接类型, 返回ConnectivityManager.TYPE_MOBILE, TYPE_WIFI, TYPE_WIMAX,
	 *         TYPE_ETHERNET, TYPE_BLUETOOTH 如果网络不可用返回－1
	 */
	public static int getConnectedType(Context context) {
		ConnectivityManager mConnManager = getConnectivityManager(context);
		if (mConnManager != null) {
			NetworkInfo mNetworkInfo = mConnManager.getActiveNetworkInfo();
			// Needs isAvailable rather than isConnected, so a network that is available but still
			// connecting already reports its type.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	/**
	 * 判断当前网络是否可用，可用返回 true，否则返回 false
	 * 
	 * @param context
	 *            Context
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connManager = getConnectivityManager(context);
		if (connManager != null) {
			NetworkInfo info[] = connManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true at the first network in CONNECTED state, whether or not it is
					// the active one.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @return: 返回APN网络信息，否则返回-1(未取得网络信息)，1表示当前wifi联网，2表示移动网络(非cmnet)
	 *          ，3表示移动网络连接的cmnet
	 */
	public static int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connManager = getConnectivityManager(context);
		if (connManager != null) {
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				int nType = networkInfo.getType();
				// Mobile networks split on extraInfo compared case-insensitively with "cmnet" (3
				// on a match, 2 otherwise), wifi gives 1, and any other type, such as ethernet,
				// leaves -1.
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					String extraInfo = networkInfo.getExtraInfo();
					if (extraInfo != null
							&& extraInfo.toLowerCase().equals("cmnet")) {
						netType = 3;
					} else {
						netType = 2;
					}
				} else if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = 1;
				}
			}
		}
		return netType;
	}

	/**
	 * 监听网络连接状态
	 * 
	 * @param context
	 *            Context
	 */
	public static Intent registerConnectionReceiver(Context context,
			ConnectionBroadcastReceiver connectionReceiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Returns what Context.registerReceiver returns: the current matching sticky broadcast, or
		// null if there is none.
		return context.registerReceiver(connectionReceiver, filter);
	}

	public static void unregisterConnectionReceiver(Context context,
			ConnectionBroadcastReceiver connectionReceiver) {
		// A null receiver is ignored; a receiver that was never registered makes
		// unregisterReceiver throw IllegalArgumentException.
		if (connectionReceiver != null) {
			context.unregisterReceiver(connectionReceiver);
		}
	}

	public static class ConnectionBroadcastReceiver extends BroadcastReceiver {

		/**
		 * May be null, in which case broadcasts are received but nothing is called.
		 */
		private ConnectionReachabilityListener connectionListener = null;

		public ConnectionBroadcastReceiver(
				ConnectionReachabilityListener connectionListener) {
			this.connectionListener = connectionListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获得网络连接服务
			ConnectivityManager mConnManager = getConnectivityManager(context);
			NetworkInfo mobileNetworkInfo = mConnManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo workNetworkInfo = mConnManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wifi is checked before mobile, so when both are connected only connectedWifi and
			// connected fire.
			if (workNetworkInfo != null && workNetworkInfo.isConnected()) {
				// 连上wifi
				if (connectionListener != null) {
					connectionListener.connectedWifi();
					connectionListener.connected();
				}
			} else if (mobileNetworkInfo != null
					&& mobileNetworkInfo.isConnected()) {
				// 连上移动网
				if (connectionListener != null) {
					connectionListener.connectedMobile();
					connectionListener.connected();
				}
			} else {
				// 无网络
				if (connectionListener != null) {
					connectionListener.disconnected();
				}
			}
		}

	}

}
