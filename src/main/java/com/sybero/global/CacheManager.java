/*
 * Gives one place to reach the app's caches: static methods hand out LocalCache and SessionCache
 * instances and pass token reads and writes to Cache.
 */
package com.sybero.global;

import android.content.Context;

import com.sybero.application.MainApplication;
import com.sybero.cache.Cache;
import com.sybero.cache.LocalCache;
import com.sybero.cache.SessionCache;

/**
 * 缓存管理类
 */
public class CacheManager {
	private Context context;

	private static CacheManager cacheManager;

	private CacheManager(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized CacheManager getInstance(Context context) {
		if (cacheManager == null) {
			cacheManager = new CacheManager(context);
		}

		return cacheManager;
	}

	/**
	 * A null context falls back to the application's global context.
	 */
	public static synchronized LocalCache getLocalCache(Context context) {
		return LocalCache.getInstance(context != null ? context
				: MainApplication.globalContext);
	}

	public static synchronized SessionCache getSessionCache() {
		return SessionCache.getInstance();
	}

	public static void setToken(Context context, String token) {
		Cache.setToken(context, token);
	}

	public static String getToken(Context context) {
		return Cache.getToken(context);
	}
}
