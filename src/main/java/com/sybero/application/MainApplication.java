/*
 * Sets up app-wide state when the application is created. It stores the application context in a
 * static field, then creates or fetches the session cache, local cache and file manager singletons
 * and keeps them for the getters below.
 */
package com.sybero.application;

import android.app.Application;
import android.content.Context;

import com.sybero.cache.LocalCache;
import com.sybero.cache.SessionCache;
import com.sybero.global.FileManager;
import com.sybero.utils.AppUtils;

public class MainApplication extends Application {
	
	/**
	 * 默认全局上下文
	 */
	public static Context globalContext = null;

	/**
	 * 会话数据
	 */
	private SessionCache sessionCache = null;
	
	/**
	 * 本地缓存
	 */
	private LocalCache localCache = null;
	
	/**
	 * 文件管理器
	 */
	private FileManager fileManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Published first so static helpers without a context can reach this one, and so the
		// singletons below receive it.
		globalContext = this.getApplicationContext();
		sessionCache = SessionCache.getInstance();
		// The first getInstance call fixes the context LocalCache keeps, so creating it here pins
		// it to the application context.
		localCache = LocalCache.getInstance(globalContext);
		fileManager = FileManager.getInstance(globalContext);

		String pro = AppUtils.getFullProcessName(this);
	    if (pro.equals(getApplicationInfo().processName)) {
	    	
	    }
	}
	
	/**
	 * 获取会话级缓存对象
	 * @return
	 */
	public SessionCache getSessionCache() {
		return sessionCache;
	}
	
	/**
	 * 获取本地缓存对象
	 * @return
	 */
	public LocalCache getLocalCache() {
		return localCache;
	}
	
	/**
	 * 获取文件管理器对象
	 * @return
	 */
	public FileManager getFileManager() {
		return fileManager;
	}
}
