/*
 * Shows a web page in a dialog instead of an activity. The constructor stores the bundle and
 * creates both engines. onCreate then enables JavaScript, registers the bridge, adds a 45 dp
 * TopBar whose back action dismisses the dialog, and loads the bundle's URL. The bundle comes from
 * the constructor rather than an Intent and starts as an empty ExpressBundle.
 */
package com.sybero.core;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.aldemex.plaza.R;

import java.util.Map;
import java.util.UUID;

public class ExpressDialog extends BaseDialog {
	private static final String TAG = ExpressDialog.class.getSimpleName();

	protected final String _id = UUID.randomUUID().toString();

	/** 引擎层 */
	protected ExpressEngine expressEngine;
	protected ExpressJsEngine expressJsEngine;

	protected WebView webView;
	protected TopBar topBar;
	/**
	 * Non-null from the start, so a null constructor argument keeps this empty bundle; only
	 * setExpressBundle(null) can clear it.
	 */
	protected ExpressBundle expressBundle = new ExpressBundle();

	private boolean canSettableTitleFromHtml = true;

	public ExpressDialog(Activity context, ExpressBundle eb) {
		super(context, R.style.ExpressDialog);

		// The activity is stored before the engines are created, since initPageView later reads it
		// for unit conversion and the TopBar.
		activity = context;
		initPageData(eb);

		// 引擎
		expressEngine = new ExpressEngineImpl();
		expressJsEngine = new ExpressJsEngineImpl(context, this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// webView
		View mainView = appView.getView();
		if (mainView != null && mainView instanceof WebView) {
			webView = (WebView) mainView;

			// 也可在此设置属性或其他配置
			webView.getSettings().setJavaScriptEnabled(true);
			// 添加接口
			webView.addJavascriptInterface(expressJsEngine.getJavascriptInterface(),
					expressJsEngine.getJavascriptBridge());
		}

		initPageView();

		// The bundle's url may still be null if the passed bundle had none.
		ExpressUtils.loadUrl(this, expressBundle != null ? expressBundle.url : null);
	}

	private void initPageData(ExpressBundle eb) {
		if (eb != null) {
			expressBundle = eb;

			// 覆盖title from options
			if (expressBundle.options != null && expressBundle.options.title != null) {
				// Prevents the page from overriding the title that options supplied.
				expressBundle.title = expressBundle.options.title;

				// 不允许从html设置title
				canSettableTitleFromHtml = false;
			}
		}
	}

	protected void initPageView() {
		// 45 dp is converted to pixels once; it sizes the bar and also sets the content's top
		// padding, so the page starts just below the bar.
		final int topBarHeight = UnitsUtils.dip2px(activity, 45);

		topBar = new TopBar(activity, expressBundle != null ? expressBundle.title : null, null, isShowBackward(), null);

		// The bar is added over the existing content rather than in a separate layout, so
		// bringToFront keeps it above the web view.
		addContentView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight));
		topBar.setOnTopBarEventListener(new TopBar.OnTopBarEventListener() {

			// The TopBar's back button closes the whole dialog and doesn't step back through web
			// history.
			@Override
			public void onBackAction(View v) {
				// 关闭
				dismiss();
			}
		});
		topBar.bringToFront();

		View mainView = appView.getView();
		if (mainView instanceof WebView) {
			webView = (WebView) mainView;
			// Padding, unlike the activity's margin, keeps the view full-size and moves only its
			// content down.
			webView.setPadding(0, topBarHeight, 0, 0);
		} else {
			mainView.setPadding(0, topBarHeight, 0, 0);
		}
	}

	@Override
	public void setTitle(String title) {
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
		return ExpressConstants.ControllerType.DIALOG;
	}

	@Override
	public WebView getWebView() {
		return this.webView;
	}

	@Override
	public void back() {
		// Dismisses right away, without stepping back through web history.
		dismiss();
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
		// Defaults to true unless options set showBackward. This value decides whether the TopBar
		// shows its back button.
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
