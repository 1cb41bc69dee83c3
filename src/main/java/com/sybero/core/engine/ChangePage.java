package com.sybero.core.engine;

import android.content.Context;

import com.sybero.core.Express;

import java.util.Map;

/**
 * 改变页面接口，分为之前和之后，返回true的时候代表改变页面路由，返回false的时候代表停止响应路由
 * 
 */
public interface ChangePage {
	
	/**
	 * 改变页面之前
	 * @param context
	 * @param express
	 * @param url
	 * @param params
	 * @param option
	 */
	public boolean beforeChange(Context context, Express express, String url, Map<String, Object> params, ExpressOption option);
	
	/**
	 * 改变页面
	 * @param context
	 * @param express
	 * @param url
	 * @param params
	 * @param option
	 */
	public boolean changePage(Context context, Express express, String url, Map<String, Object> params, ExpressOption option);
	
	/**
	 * 改变页面之后
	 * @param context
	 * @param express
	 * @param isChanged
	 * @param url
	 * @param params
	 * @param option
	 */
	public void afterChange(Context context, Express express, boolean isChanged, String url, Map<String, Object> params, ExpressOption option);
	
	
	/**
	 * This is the single entry point. ExpressChangePage runs beforeChange first, then runs
	 * changePage and afterChange only if beforeChange returned true. The result says whether the
	 * page changed.
	 */
	public boolean executeChangePage(Context context, Express express, String url, Map<String, Object> params, ExpressOption option);
}
