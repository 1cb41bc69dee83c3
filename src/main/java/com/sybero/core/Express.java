/*
 * Common contract for a container that shows one web page, implemented here by ExpressActivity and
 * ExpressDialog. It gives access to the WebView and its two engines, the page URL, launch URL,
 * parameters and bundle, title and back handling, and _id.
 */
package com.sybero.core;

import android.webkit.WebView;

import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.engine.ExpressEngine;
import com.sybero.core.engine.ExpressJsEngine;

import java.util.Map;

public interface Express {
	// 核心
	public WebView getWebView();

	public ExpressEngine getEngine();

	public ExpressJsEngine getJsEngine();

	public void loadUrl(String url);

	// 打开相关
	public ExpressConstants.ControllerType getControllerType();

	public String getUrl();

	public String getLaunchUrl();

	public Map<String, Object> getPageParams();

	// 页面相关
	public ExpressBundle getExpressBundle();

	public void setExpressBundle(ExpressBundle expressBundle);

	public Boolean isShowBackward();

	public boolean canSettableTitleFromHtml();


	public void setTitle(String title);

	public void back();

	public String _id();
}
