/*
 * Abstract Cordova plugin base that gives subclasses shortcuts to the hosting Activity, the
 * WebView, the ExpressManager and its ChangePage, and threading helpers. Every helper reads the
 * cordova or webView fields inherited from CordovaPlugin, so they are usable only once the plugin
 * has been initialized.
 */
package com.sybero.plugins;

import android.app.Activity;
import android.webkit.WebView;

import com.sybero.core.Express;
import com.sybero.core.ExpressManager;
import com.sybero.core.engine.ChangePage;
import com.sybero.core.engine.ExpressCordovaInterface;

import org.apache.cordova.CordovaPlugin;

public abstract class BasePlugin extends CordovaPlugin {

    /**
     * Get ExpressManager
     *
     * @return
     */
    public ExpressManager getExpressManager() {
        return ExpressManager.getInstance(cordova.getActivity());
    }

    /**
     * Get change page by ExpressManager
     *
     * @return
     */
    public ChangePage getChangePage() {
        return getExpressManager().getChangePage();
    }

    public Express getExpress() {
        // The cast requires the host's CordovaInterface to be an ExpressCordovaInterface. Any
        // other implementation throws ClassCastException here.
        ExpressCordovaInterface cordovaInterface = ((ExpressCordovaInterface) cordova);
        return cordovaInterface.getExpress();
    }

    public Activity getActivity() {
        return cordova.getActivity();
    }

    public WebView getWebView() {
        return (WebView) webView.getEngine().getView();
    }

    public void runInBackground(final Runnable runnable) {
        // Runs on Cordova's shared thread pool, so the runnable must not touch views directly. Use
        // runInMainThread for UI work.
        cordova.getThreadPool().execute(runnable);
    }

    public void runInMainThread(final Runnable runnable) {
        cordova.getActivity().runOnUiThread(runnable);
    }

}
