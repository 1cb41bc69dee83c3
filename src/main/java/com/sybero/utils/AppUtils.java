/*
 * Finds the current process name by matching this process's pid against the running app process
 * list.
 */
package com.sybero.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * 应用信息工具
 */
public class AppUtils {

	/**
	 * 当前进程的完整名称，取不到时为空字符串
	 */
	public static String getFullProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service, a missing process list or no matching pid all give an empty string,
		// never null.
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					return info.processName;
				}
			}
		}
		return "";
	}
}
