/*
 * Dialog container that builds its own Cordova web view in onCreate and shows it as the dialog's
 * content. The activity field is not set in this class, so a subclass must assign an Activity
 * before onCreate runs, because makeWebView parses config.xml with it.
 */
package com.sybero.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sybero.core.engine.ExpressCordovaInterface;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;

/**
 * Dialog容器基类：在onCreate中按config.xml建立Cordova的WebView作为内容
 */
public abstract class BaseDialog extends Dialog implements Express {

	protected Activity activity;
	protected CordovaWebView appView;
	protected String launchUrl;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigXmlParser parser = new ConfigXmlParser();
		// Page-finished messages are passed to the engine first, then handled as usual by
		// ExpressCordovaInterface.
		appView = BaseFragment.makeWebView(activity, new ExpressCordovaInterface(activity, this) {
			@Override
			public Object onMessage(String id, Object data) {
				BaseFragment.onPageMessage(activity, BaseDialog.this, id);
				return super.onMessage(id, data);
			}
		}, parser);
		// launchUrl is read only after makeWebView has parsed config.xml. loadUrl needs onCreate
		// to have run, because appView is null until then.
		launchUrl = parser.getLaunchUrl();
		setContentView(appView.getView());
	}

	@Override
	public void loadUrl(String url) {
		appView.loadUrlIntoView(url, true);
	}
}
