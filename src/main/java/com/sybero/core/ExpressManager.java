/*
 * A process-wide singleton that parses the Express configuration once and supplies the ChangePage
 * object used for page switching. The first getInstance call builds it from the given Context, and
 * later calls ignore their argument. getChangePage creates its object lazily by reflection. It
 * tries the configured class name, then the configured default, then ExpressChangePageImpl, and
 * caches the first one that succeeds.
 */
package com.sybero.core;

import android.content.Context;

import com.sybero.core.config.ExpressConfig;
import com.sybero.core.config.ExpressConfigHelper;
import com.sybero.core.engine.ChangePage;
import com.sybero.core.engine.ExpressChangePageImpl;
import com.sybero.utils.Log;

/**
 * Express管理类，负责Express框架管理工作
 */
public class ExpressManager {
	
	private static final String TAG = ExpressManager.class.getSimpleName();
	private Context context;											// 全局Context
	private static ExpressManager expressManager;						// 单例对象
	
	private ExpressConfig expressConfig;								// Express配置信息
	private ChangePage changePage;										// 页面切换对象
	
	private ExpressManager(Context context) {
		this.context = context;
		
		// 初始化操作
		init();
	}
	
	/**
	 * 初始化操作
	 */
	private void init() {
		ExpressConfigHelper expressConfigHelper = new ExpressConfigHelper(context);
		this.expressConfig = expressConfigHelper.parseExpressConfig();
	}
	
	/**
	 * 获取ExpressManager单例对象
	 * @param context		全局Context
	 * @return				ExpressManager对象
	 */
	public static synchronized ExpressManager getInstance(Context context) {
		if (expressManager == null) {
			expressManager = new ExpressManager(context);
		}
		return expressManager;
	}
	
	/**
	 * 获取changePage对象
	 * @return	ChangePage对象
	 */
	public ChangePage getChangePage() {
		// Reflection is tried only on the first call and only when a config was parsed; with no
		// config the built-in implementation is used directly.
		if (this.changePage == null && this.expressConfig != null) {
			this.changePage = instanceChangePage(this.expressConfig.getChangePageClassName());	// 加载指定类名对象
			if (this.changePage == null) {
				this.changePage = instanceChangePage(this.expressConfig.getChangePageDefaultClassName());	// 加载默认对象
			}
		}
		if (this.changePage == null) {
			this.changePage = new ExpressChangePageImpl();		// 加载系统默认
		}
		return this.changePage;
	}
	
	/**
	 * 实例化对象
	 * @param clsName	类名
	 * @return	ChangePage对象，失败时为null
	 */
	private ChangePage instanceChangePage(String clsName) {
		ChangePage instance = null;
		try {
			// The class needs an accessible no-argument constructor. A failed lookup, failed
			// construction or non-ChangePage class throws inside the try, is logged and yields
			// null.
			Class<ChangePage> changePageCls = (Class<ChangePage>) Class.forName(clsName);
			instance = changePageCls.newInstance();
		} catch (Exception e) {
			Log.d(TAG, "加载ChangePage对象出错: " + e.getMessage(), e);
		}
		
		return instance;
	}
	
}
