/*
 * Hosts an Express page inside a fragment by wrapping the shared app view (a WebView when it is
 * one) in a FrameLayout below an optional TopBar, then loading the page URL from the ExpressBundle
 * on resume. initialize should run before onCreateView, because the bundle title decides whether a
 * TopBar is built. A title in the options also stops page HTML from setting the title. onCreate
 * creates the two engines and registers the JavaScript bridge on the WebView. The getters expose
 * the bundle, engines, id and WebView to callers. isLoadedUrl lets reloadURL load only once until
 * a caller clears it.
 */
package com.sybero.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressWarnings("deprecation")
public class ExpressFragment extends BaseFragment {

	private static final String TAG = ExpressFragment.class.getSimpleName();
	
	private View contentView;			// fragment内容视图
	protected WebView webView;          // 页面中承载视图的WebView
	protected TopBar topBar;            // Fragment页面上的TopBar
	
	protected ExpressEngine expressEngine;
	protected ExpressJsEngine expressJsEngine;
	
	/**
	 * A random id made per instance and returned by _id(), so two fragments with equal bundles can
	 * still be told apart.
	 */
	protected final String _id = UUID.randomUUID().toString();			// id
	protected ExpressBundle expressBundle = new ExpressBundle();		// express Bundle
	protected boolean isLoadedUrl = false;								// 是否已经加载URL
	/**
	 * initialize clears this when the options carry a title, so canSettableTitleFromHtml reports
	 * false and the fixed title is kept.
	 */
	private boolean canSettableTitleFromHtml = true;
	private String title = "";
	
    public void initialize(ExpressBundle expressBundle) {
    	if (expressBundle != null) {
			this.expressBundle = expressBundle;
			// An explicit options title replaces the bundle title; for example, options.title
			// "Home" sets expressBundle.title to "Home" and locks it.
			if (expressBundle.options != null && expressBundle.options.title != null) {
				expressBundle.title = expressBundle.options.title;
				this.canSettableTitleFromHtml = false;
			}
			
		}
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化引擎
		this.expressEngine = new ExpressEngineImpl();
		this.expressJsEngine = new ExpressJsEngineImpl(mainActivity, this);
		
		// 查找webview对象
		View mainView = appView.getView();
		// Only a WebView gets JavaScript and the bridge; for any other view type webView stays
		// unset here.
		if (mainView != null && mainView instanceof WebView) {
			webView = (WebView) mainView;
			
			// 设置javascript对象
			webView.getSettings().setJavaScriptEnabled(true);		// 允许javascript
			// Registers the JS engine's interface object under the engine's bridge name, so page
			// scripts can call into it by that name.
			this.webView.addJavascriptInterface(expressJsEngine.getJavascriptInterface(), expressJsEngine.getJavascriptBridge());
		}
	};
	
    /**
     * @see Fragment#onCreateView()
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// 创建视图
		if (contentView == null) {
			// 获取cordova appview视图对象(webview)
			View mainView = this.appView.getView();
			
			// 创建容器视图
	        FrameLayout containerView = new FrameLayout(mainActivity);
	        containerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        
	        // 创建webview视图
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        
	        // 45dp converted to pixels for the device density; this is the bar height and the
	        // content's top offset.
	        int topBarHeight = UnitsUtils.dip2px(mainActivity, 45);
	        
	        // 设置头部
	        if (this.expressBundle != null) {
	        	this.title = this.expressBundle.title;
	        }
	        
	        // 创建topBar
	        if (title.length() > 0) {
	        	topBar = new TopBar(mainActivity, title, null, isShowBackward(), null);
		        containerView.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight));
		        
		        topBar.bringToFront();
			} else {
				topBarHeight = 0;
				if (topBar != null) {
					containerView.removeView(topBar);
				}
			}
	        if (mainView instanceof WebView) {
				webView = (WebView)mainView;
				webView.setTop(topBarHeight);
			} else {
				mainView.setTop(topBarHeight);
				mainView.setY(topBarHeight);
			}
			// The top margin places the content under the bar, giving 45dp in pixels with a bar
			// and 0 without one.
			lp.setMargins(0, topBarHeight, 0, 0);
	        containerView.addView(mainView, lp);
	        
	        // 设置全局内容视图
	        this.contentView = containerView;
		}
        // contentView is built only once and is reused by later calls, so the title and bar are
        // fixed by the first call.
        return contentView;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Only the first resume loads the page; later resumes do nothing unless isLoadedUrl has
		// been reset, as ExpressTabActivity does for some tabs.
		reloadURL();
	}
    
    /**
     * 重新加载URL
     */
    public void reloadURL() {
        // The URL goes through ExpressUtils, so a null URL falls back to the launch URL and a bare
        // path maps into the assets.
        if (!this.isLoadedUrl && this.expressBundle != null) {
        	String url = this.expressBundle.getUrl();
        	ExpressUtils.loadUrl(this, url);
			this.isLoadedUrl = true;
		}
    }
    
    @Override
	public void setTitle(String title) {
    	if (this.expressBundle == null) {
			this.expressBundle = new ExpressBundle();
		}
    	// Storing the title in the bundle lets a view built later use it, while an existing bar is
    	// updated in place.
    	this.expressBundle.title = title;
    	if (this.topBar != null) {
			this.topBar.setTitle(title);
		}
	}
    
    @Override
	public Boolean isShowBackward() {
		// Returns false when the bundle, its options or showBackward is null.
		return this.expressBundle != null &&
				this.expressBundle.options != null &&
				this.expressBundle.options.showBackward != null ? 
						this.expressBundle.options.showBackward : false;
	}
    
    @Override
	public void back() {
	}
    
	@Override
	public ExpressConstants.ControllerType getControllerType() {
		return ExpressConstants.ControllerType.FRAGMENT;
	}
	
	@Override
	public WebView getWebView() {
		return this.webView;
	}

	@Override
	public String getUrl() {
		return this.expressBundle != null ? this.expressBundle.url : null;
	}
	
	@Override
	public String getLaunchUrl() {
		return this.launchUrl;
	}
	
	@Override
	public Map<String, Object> getPageParams() {
		return this.expressBundle != null ? this.expressBundle.params : null;
	}
	
	@Override
	public ExpressBundle getExpressBundle() {
		return this.expressBundle;
	}
	
	@Override
	public void setExpressBundle(ExpressBundle expBundle) {
		this.expressBundle = expBundle;
	}
	
	@Override
	public boolean canSettableTitleFromHtml() {
		return this.canSettableTitleFromHtml;
	}
	
	@Override
	public ExpressEngine getEngine() {
		return this.expressEngine;
	}
	
	@Override
	public ExpressJsEngine getJsEngine() {
		return this.expressJsEngine;
	}
	
	@Override
	public String _id() {
		return this._id;
	}
}
