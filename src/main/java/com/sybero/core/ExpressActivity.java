/*
 * Shows one web page inside an activity. onCreate enables JavaScript on the WebView and registers
 * the JS engine's interface under its bridge name. It then reads the ExpressBundle from the
 * launching Intent, builds the TopBar and loads the bundle's URL. initPageData must run before
 * initPageView and the load, since both read expressBundle and its title override. The static
 * instance field tracks the most recently created activity.
 */
package com.sybero.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.engine.ExpressEngine;
import com.sybero.core.engine.ExpressEngineImpl;
import com.sybero.core.engine.ExpressJsEngine;
import com.sybero.core.engine.ExpressJsEngineImpl;
import com.sybero.core.view.TopBar;
import com.sybero.utils.UnitsUtils;

import java.util.Map;
import java.util.UUID;

public class ExpressActivity extends BaseActivity {
	private static final String TAG = ExpressActivity.class.getSimpleName();
	/**
	 * Intent extra key under which a launcher must place a Serializable ExpressBundle.
	 */
	public static final String EXPRESS_BUNDLE = "expressBundle";
	/**
	 * Overwritten on each onCreate and not cleared in this class, so it keeps pointing at the
	 * latest instance.
	 */
	public static ExpressActivity instance = null;

	/**
	 * A random UUID per object, returned by _id().
	 */
	protected final String _id = UUID.randomUUID().toString();

	/** 引擎层 */
	protected ExpressEngine expressEngine;
	protected ExpressJsEngine expressJsEngine;

	protected WebView webView;
	protected TopBar topBar;
	/**
	 * Stays null when the Intent carries no bundle, which is why every getter checks it.
	 */
	protected ExpressBundle expressBundle;//expressBundle：容器传值

	/**
	 * Becomes false once options supply a title, so the bundle's title wins over any title the
	 * page sets.
	 */
	private boolean canSettableTitleFromHtml = true;

	private String url = "";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		instance = this;
		// 引擎
		expressEngine = new ExpressEngineImpl();
		expressJsEngine = new ExpressJsEngineImpl(this, this);//引擎

		// webView
		View mainView = appView.getView();
		// Only a WebView main view gets JavaScript and the bridge; any other view is left as it
		// is.
		if (mainView != null && mainView instanceof WebView) {
			webView = (WebView) mainView;

			// 也可在此设置属性或其他配置
			webView.getSettings().setJavaScriptEnabled(true);
			// 添加接口
			webView.addJavascriptInterface(expressJsEngine.getJavascriptInterface(),
					expressJsEngine.getJavascriptBridge());
		}

		initPageData();
		initPageView();

		// With no bundle, null is passed to ExpressUtils.loadUrl.
		url = expressBundle != null ? expressBundle.url : null;
		ExpressUtils.loadUrl(this, url);
	}

	protected void initPageData() {
		// 参数
		Intent intent = getIntent();
		if (intent != null) {
			ExpressBundle eb = (ExpressBundle) intent.getSerializableExtra(EXPRESS_BUNDLE);
			if (eb != null) {
				expressBundle = eb;

				// 覆盖title from options
				if (expressBundle.options != null && expressBundle.options.title != null) {
					// Example: options.title "Cart" replaces the bundle title "Home", and the
					// TopBar later shows "Cart".
					expressBundle.title = expressBundle.options.title;

					// 不允许从html设置title
					canSettableTitleFromHtml = false;
				}
			}
		}
	}

	protected void initPageView() {
		// Zero dp converts to 0 px, so both setTop and the top margin are 0 and the page fills the
		// whole frame.
		final int topBarHeight = UnitsUtils.dip2px(this, 0);

		topBar = new TopBar(this, expressBundle != null ? expressBundle.title : null, null, isShowBackward(), null);
		topBar.bringToFront();

		View mainView = appView.getView();
		if (mainView instanceof WebView) {
			webView = (WebView) mainView;
			webView.setTop(topBarHeight);
		} else {
			mainView.setTop(topBarHeight);
		}

		// 设置
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, topBarHeight, 0, 0);
		mainView.setLayoutParams(lp);
	}

	@Override
	public void setTitle(String title) {
		// Creates a bundle when none exists, so getExpressBundle reflects the title afterwards.
		if (expressBundle == null) {
			expressBundle = new ExpressBundle();
		}
		expressBundle.title = title;

		if (topBar != null) {
			topBar.setTitle(title);
		}
	}

	@Override
	public ExpressConstants.ControllerType getControllerType() {
		return ExpressConstants.ControllerType.ACTIVITY;
	}

	@Override
	public WebView getWebView() {
		return this.webView;
	}

	@Override
	public void back() {
		if (expressBundle != null && "登录".equals(expressBundle.title)) {// 从登录页返回时切换到第一个标签
			// Requires ExpressTabActivity.instance to be set; the flag is written before the tab
			// is switched.
			ExpressTabActivity.instance.frombacklogin=true;
			ExpressTabActivity.instance.setTabSelected(0);
		}
		finish();
	}

	@Override
	public String getUrl() {
		return expressBundle != null ? expressBundle.url : null;
	}

	@Override
	public String getLaunchUrl() {
		return launchUrl;
	}

	@Override
	public Map<String, Object> getPageParams() {
		return expressBundle != null ? expressBundle.params : null;
	}

	@Override
	public ExpressBundle getExpressBundle() {
		return this.expressBundle;
	}

	@Override
	public void setExpressBundle(ExpressBundle expressBundle) {
		this.expressBundle = expressBundle;
	}

	@Override
	public Boolean isShowBackward() {
		// Defaults to true. Example: options with showBackward false give false, while missing
		// options or a null value give true.
		return (expressBundle != null && expressBundle.options != null && expressBundle.options.showBackward != null) ? expressBundle.options.showBackward
				: true;
	}

	@Override
	public boolean canSettableTitleFromHtml() {
		return canSettableTitleFromHtml;
	}

	@Override
	public ExpressEngine getEngine() {
		return expressEngine;
	}

	@Override
	public ExpressJsEngine getJsEngine() {
		return expressJsEngine;
	}

	@Override
	public String _id() {
		return this._id;
	}
}
