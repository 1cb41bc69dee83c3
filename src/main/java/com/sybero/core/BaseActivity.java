/*
 * Activity container whose Cordova interface sends every bridge message to this activity's own
 * onMessage, so a page-finished message reaches the engine hook before CordovaActivity's default
 * handling.
 */
package com.sybero.core;

import android.os.Bundle;

import com.sybero.core.engine.ExpressCordovaInterface;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;

/**
 * Activity容器基类：在onCreate中按config.xml建立Cordova的WebView，页面加载完成后交给引擎处理
 */
public abstract class BaseActivity extends CordovaActivity implements Express {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected CordovaInterfaceImpl makeCordovaInterface() {
		// The anonymous interface calls this activity's onMessage instead of the CordovaActivity
		// default, so the override below sees each bridge message.
		return new ExpressCordovaInterface(this, this) {
			@Override
			public Object onMessage(String id, Object data) {
				return BaseActivity.this.onMessage(id, data);
			}
		};
	}

	@Override
	public Object onMessage(String id, Object data) {
		BaseFragment.onPageMessage(this, this, id);
		return super.onMessage(id, data);
	}
}
