/*
 * Browser variant of ExpressActivity. It skips the top bar, and both the hardware back key and
 * back() step back through the WebView history. The activity finishes only when there is no
 * earlier page.
 */
package com.sybero.core;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class ExpressBrowserActivity extends ExpressActivity {
	private static final String TAG = ExpressBrowserActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initPageView() {
		if (topBar != null) {
			topBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getWebView().canGoBack()) {
				getWebView().goBack();
			} else {
				// Unlike back(), the key path calls finish() directly and skips the parent's login
				// tab switch.
				finish();
			}
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	public ExpressConstants.ControllerType getControllerType() {
		return ExpressConstants.ControllerType.BROWSER;
	}

	@Override
	public void back() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// With no history left, this falls back to ExpressActivity.back(), which may select
			// the first tab before finishing.
			super.back();
		}
	}
}
