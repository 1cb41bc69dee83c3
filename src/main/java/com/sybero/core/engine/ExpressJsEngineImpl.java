package com.sybero.core.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.sybero.core.Express;

/**
 * HTML与Native之间数据交互接口实现类
 *
 */
public class ExpressJsEngineImpl implements ExpressJsEngine{
	
	private static final String TAG = ExpressJsEngineImpl.class.getSimpleName();
	
	/**
	 * The interface object must be added to the WebView under this exact name, or
	 * window.__ExpressJSEngine__ in the script below is undefined.
	 */
	private static final String JAVASCRIPT_INTERFACE_BRIDGE = "__ExpressJSEngine__";
	
	private Context context;
	
	private Express express;
	
	private ExpressJavascriptInterface javascriptInterface = null;

	/**
	 * JavaScript将要调用功能
	 * 
	 */
	public static final class JSFunction{
		
		/**
		 * Loading this javascript: URL runs in the current page and passes document.title back
		 * through setPageTitle.
		 */
		public static final String SET_TITLE_WITH_DOCUMENT_TITLE = "javascript: window." 
		+ JAVASCRIPT_INTERFACE_BRIDGE 
		+ ".setPageTitle(document.title);";
		
	}
	
	
	public ExpressJsEngineImpl(Context context, Express express) {
		super();
		this.context = context;
		this.express = express;
		this.javascriptInterface = new ExpressJavascriptInterface(context, express);
	}


	@Override
	public String getJavascriptBridge() {
		return JAVASCRIPT_INTERFACE_BRIDGE;
	}
	
	@Override
	public ExpressJavascriptInterface getJavascriptInterface() {
		return this.javascriptInterface;
	}

	@Override
	public void setTitleFromHtml() {
		
		String js = JSFunction.SET_TITLE_WITH_DOCUMENT_TITLE;
		
		// This runs in whichever page the express WebView shows right now.
		express.getWebView().loadUrl(js);
		
	}

	
	/**
	 * 供 html 端调用的 JS 接口
	 */
	public static class ExpressJavascriptInterface{
		
		private Context context;
		private Express express;
		
		public ExpressJavascriptInterface(Context context,Express express){
			this.context = context;
			this.express = express;
		}
	
		/**
		 * 设置 标题
		 * @param title
		 */
		@JavascriptInterface
		public void setPageTitle(final String title){
			// WebView invokes @JavascriptInterface methods on its own bridge thread, so the title
			// is handed to the main thread, which owns the top bar. The title may be an empty
			// string when the page has none.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					express.setTitle(title);
				}
			});
		}
		
		
	}
	
}
