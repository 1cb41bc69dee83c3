package com.sybero.cache;

import android.content.Context;

import com.sybero.application.MainApplication;

public class Cache {
	
	// token键
	public static final String CACHE_KEY_TOKEN = "_token";
	
	/**
	 * 获取本地缓存对象
	 * @param context
	 * @return
	 */
	public static LocalCache getLocalCache(Context context) {
		// A null context falls back to the global application context, which is set only once
		// MainApplication.onCreate has run.
		if(null == context) {
			context = MainApplication.globalContext;
		}
		return LocalCache.getInstance(context);
	}
	
	/**
	 * 获取会话缓存对象
	 * @return
	 */
	public static SessionCache getSessionCache() {
		return SessionCache.getInstance();
	}
	
	/**
	 * 保存token到本地
	 * @param context
	 * @param token
	 */
	public static void setToken(Context context, String token) {
		// Because token is a String, the plain-string put overload is chosen, so getToken can read
		// it back unchanged with getString.
		LocalCache localCache = Cache.getLocalCache(context);
		localCache.put(CACHE_KEY_TOKEN, token);
	}
	
	/**
	 * 获取本地token
	 * @param context
	 * @return
	 */
	public static String getToken(Context context) {
		LocalCache localCache = Cache.getLocalCache(context);
		return localCache.getString(CACHE_KEY_TOKEN);
	}
	
	/**
	 * 保存本地键值对
	 * @param context
	 * @param key
	 * @param val
	 */
	public static void setLocalkey(Context context, String key, String val) {
		LocalCache localCache = Cache.getLocalCache(context);
		localCache.put(key, val);
	}
	
	/**
	 * 获取本地键值
	 * @param context
	 * @param key
	 */
	public static String getLocalkey(Context context, String key) {
		LocalCache localCache = Cache.getLocalCache(context);
		return localCache.getString(key);
	}
}
