/*
 * Default page-change handler that always allows the change and builds an ExpressBundle from the
 * url, params and option. It picks a destination from the controller type, the option title and
 * the option target. A browser controller stays in the current view unless the title is fromguid,
 * and other controllers open a new activity.
 */
package com.sybero.core.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sybero.core.Express;
import com.sybero.core.ExpressActivity;
import com.sybero.core.ExpressConstants;
import com.sybero.core.ExpressUtils;
import com.aldemex.plaza.PayActivity;
import com.aldemex.plaza.PlazaMainActivity;

import java.util.Map;

/**
 * 默认的页面路由处理类
 * 当express的controller类型为BROWSER时：
 * 1、如果title为fromguid，启动PlazaMainActivity并记录isguid标记;
 * 2、否则在当前页面中加载目标url
 * 其他controller类型时：
 * 若options.target为gopay，启动PayActivity页面，否则启动ExpressActivity页面
 * 
 */
public final class ExpressChangePageImpl extends ExpressChangePage {


	/**
	 * 改变页面之前，此类无操作，直接返回true;
	 */
	@Override
	public boolean beforeChange(Context context, Express express, String url,
			Map<String, Object> params, ExpressOption option) {
		//什么都不处理
		return true;
	}

	/**
	 * 改变页面，构建ExpressBundle参数对象，当express为BROWSER类型的时候不启动新页面只在当前页面加载
	 * 否则启动ExpressActivity或者PayActivity页面
	 */
	@Override
	public boolean changePage(Context context, Express express, String url,
			Map<String, Object> params, ExpressOption option) {

		// The bundle holds the caller's params and option objects, not copies; it travels as a
		// Serializable extra, so their values must be serializable.
		ExpressBundle bundle = new ExpressBundle();
		bundle.url = url;
		bundle.params = params;
		bundle.options = option;
		
		// Both start as empty strings so the equals checks below work when option or its fields
		// are null; in that case the bundle title stays null.
		String showTitle = "";
		String showType = "";
		if(option != null && option.getTitle() != null){
			showTitle = option.getTitle();
			bundle.title = showTitle;
		}
		if(option != null && option.getTarget() != null){
			showType = option.getTarget();
		}

		//browser采取当前的页面逻辑
		if(ExpressConstants.ControllerType.BROWSER == express.getControllerType()){
			//当为Browser的时候，且title=‘fromguid’时候，跳转到导新页
			if("fromguid".equals(bundle.title)){
				Intent intent = new Intent(context, PlazaMainActivity.class);
				intent.putExtra("expressBundle", bundle);
				context.startActivity(intent);

				// The isguid flag is written after startActivity, and commit writes synchronously.
				SharedPreferences sp = context.getSharedPreferences("native_info_private", Context.MODE_PRIVATE);
				if(sp != null){
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isguid", true);
					edit.commit();
				}
			}else{
				// The current express takes the new bundle and the url is then loaded through it,
				// with no new activity.
				express.setExpressBundle(bundle);
				ExpressUtils.loadUrl(express, url);
			}
		} else {
			// Only this branch reads the target: gopay opens PayActivity, and any other value or
			// none opens ExpressActivity.
			if(showType.equals("gopay")){
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("expressBundle", bundle);
				context.startActivity(intent);
			}else{
				Intent intent = new Intent(context, ExpressActivity.class);
				intent.putExtra("expressBundle", bundle);
				context.startActivity(intent);
			}
		}

		// Always true, so afterChange always gets isChanged as true.
		return true;
	}

	/**
	 * 改变页面之后，此类无操作
	 */
	@Override
	public void afterChange(Context context, Express express,
			boolean isChanged, String url, Map<String, Object> params,
			ExpressOption option) {
		// do nothing
	}

}
