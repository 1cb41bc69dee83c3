/*
 * Starts an AsyncTask on the shared thread-pool executor when the device runs API level 11 or
 * newer, so several tasks can run at once.
 */
package com.zxing.common;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * 工具类
 *
 */
public class Runnable {

	@SuppressLint("NewApi")
	public static void execAsync(AsyncTask<?, ?, ?> task) {

		if (Build.VERSION.SDK_INT >= 11) {

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

		} else {

			AsyncTask.execute(new java.lang.Runnable() {

				@Override
				public void run() {

				}
			});
		}
	}
}
