package com.sybero.core.engine;

import android.content.Context;
import android.webkit.WebView;

import com.sybero.core.Express;

/**
 * 核心引擎接口，门面模式
 */
public interface ExpressEngine {
	
	/**
	 * 文档加载完毕
	 * @param context
	 * @param express
	 * @param webView
	 */
	void onPageDidLoad(Context context, Express express, WebView webView);
}
