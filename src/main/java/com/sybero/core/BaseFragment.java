/*
 * Fragment container that builds its Cordova web view in onCreate, plus the shared static helpers
 * that the dialog and activity containers also call. makeWebView parses the config, creates the
 * engine from its preferences, initialises the view with the plugin entries, then gives the plugin
 * manager to the interface. onPageMessage passes the page-finished message to the engine. appView
 * and cordovaInterface are set only in onCreate, so loadUrl, result forwarding and the lifecycle
 * handlers depend on it having run.
 */
package com.sybero.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sybero.core.engine.ExpressCordovaInterface;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;

/**
 * Fragment容器基类：在onCreate中按config.xml建立Cordova的WebView，插件的Activity结果和生命周期转交给它
 */
public abstract class BaseFragment extends Fragment implements Express {

	protected Activity mainActivity;
	protected CordovaWebView appView;
	protected String launchUrl;
	protected CordovaInterfaceImpl cordovaInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is read in onCreate, so the fragment must already be attached. It is
		// the context for both config parsing and the engine.
		mainActivity = getActivity();
		cordovaInterface = new ExpressCordovaInterface(mainActivity, this) {
			@Override
			public Object onMessage(String id, Object data) {
				onPageMessage(mainActivity, BaseFragment.this, id);
				return super.onMessage(id, data);
			}
		};
		ConfigXmlParser parser = new ConfigXmlParser();
		appView = makeWebView(mainActivity, cordovaInterface, parser);
		launchUrl = parser.getLaunchUrl();
	}

	/**
	 * 按config.xml建立并初始化Cordova的WebView
	 */
	static CordovaWebView makeWebView(Activity activity, CordovaInterfaceImpl cordovaInterface, ConfigXmlParser parser) {
		// Parsing must come first, because the engine and init both read the preferences and
		// plugin entries that it fills in.
		parser.parse(activity);
		CordovaWebView webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
		webView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
		// onCordovaInit runs only after init, once the web view has a plugin manager to hand over.
		cordovaInterface.onCordovaInit(webView.getPluginManager());
		return webView;
	}

	/**
	 * 页面加载完成时交给引擎处理
	 */
	static void onPageMessage(Context context, Express express, String id) {
		// Any other id is ignored, and so is a page-finished message while the container has no
		// engine.
		if ("onPageFinished".equals(id) && express.getEngine() != null) {
			express.getEngine().onPageDidLoad(context, express, express.getWebView());
		}
	}

	@Override
	public void loadUrl(String url) {
		appView.loadUrlIntoView(url, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarding lets a plugin that started an activity through the interface receive the
		// result here.
		cordovaInterface.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		appView.handlePause(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		appView.handleResume(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appView.handleDestroy();
	}
}
