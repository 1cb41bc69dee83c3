/*
 * On page load, copies the document title into the express through its JS engine when the express
 * allows this and the WebView is non-null.
 */
package com.sybero.core.engine;

import android.content.Context;
import android.webkit.WebView;

import com.sybero.core.Express;

/**
 * 核心引擎实现类
 */
public class ExpressEngineImpl implements ExpressEngine {

	@Override
	public void onPageDidLoad(Context context, Express express,
			WebView webView) {
		
		if(express.canSettableTitleFromHtml() && webView !=null ){
			express.getJsEngine().setTitleFromHtml();
		}
	}
	
}
