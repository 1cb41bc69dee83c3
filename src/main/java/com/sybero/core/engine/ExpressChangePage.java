/*
 * Fixes the order of a page change: executeChangePage calls beforeChange and, only when it returns
 * true, changePage and then afterChange with changePage's result.
 */
package com.sybero.core.engine;

import android.content.Context;

import com.sybero.core.Express;

import java.util.Map;

/**
 * 改变页面抽象类，实现了改变页面接口，同时加入了，该抽象类，更多的意义在于不希望其子类实现executeChangePage接口,否则可能
 * 导致该操作逻辑被侵入或者别其他子类忽略某些操作
 * 
 */
public abstract class ExpressChangePage implements ChangePage {
	
	/**
	 * 执行改变页面路由接口，定义在该抽象类中，不希望其子类全部实现。一定要按照 beforeChange -> changePage -> afterChang顺序执行
	 * @param context
	 * @param express
	 * @param url
	 * @param params
	 * @param option
	 */
	@Override
	public boolean executeChangePage(Context context, Express express,
			String url, Map<String, Object> params, ExpressOption option) {
	
		boolean allowExcuteChange = this.beforeChange(context, express, url, params, option);
		boolean excuted = false;
		
		// A veto from beforeChange skips both later steps, and the method returns false.
		if(allowExcuteChange){
			//改变页面控制器操作
			excuted = this.changePage(context, express, url, params, option);
			this.afterChange(context, express, excuted, url, params, option);
		}
		
		return excuted;
	}
}
