/*
 * Hosts a page inside a fragment: it takes the page settings from an ExpressBundle, turns on
 * JavaScript in the inherited appView's WebView and exposes the JS engine's interface under the
 * engine's bridge name, then wraps that view in a full-size FrameLayout with an optional TopBar
 * above it. initialize has to run before onCreateView for an options title to reach the bar,
 * because the container is built from expressBundle.title once and then cached. onResume loads the
 * bundle's URL on the first resume only. The other overrides hand the bundle, the engines, the
 * WebView and a per-instance random UUID to the rest of the framework.
 */
package com.sybero.core.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sybero.core.BaseFragment;
import com.sybero.core.ExpressConstants;
import com.sybero.core.ExpressUtils;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.engine.ExpressEngine;
import com.sybero.core.engine.ExpressEngineImpl;
import com.sybero.core.engine.ExpressJsEngine;
import com.sybero.core.engine.ExpressJsEngineImpl;
import com.sybero.core.view.TopBar;
import com.sybero.utils.Log;
import com.sybero.utils.UnitsUtils;

import java.util.Map;
import java.util.UUID;

/**
 * ExpressFragment
 *
 */
public class ExpressFragment extends BaseFragment {

    /**
     * TAG
     */
    private final static String TAG = ExpressFragment.class.getSimpleName();

    /**
     * _id
     */
    protected final String _id = UUID.randomUUID().toString();

    /**
     * 渲染引擎
     */
    protected ExpressEngine expressEngine;

    /**
     * Js引擎
     */
    protected ExpressJsEngine expressJsEngine;

    /**
     * WebView
     */
    protected WebView webView;

    /**
     * 当前fragment的内容视图
     */
    private View contentView;

    /**
     * 页面配置
     */
    protected ExpressBundle expressBundle = new ExpressBundle();

    /**
     * TopBar
     */
    protected TopBar topBar;

    /**
     * 是否已经加载过url
     */
    private boolean isLoadedUrl = false;

    /**
     * 是否允许Title被重置
     */
    private boolean canSettableTitleFromHtml = true;

    /**
     * set express bundle parameter
     * @param bundle
     */
    public void initialize(ExpressBundle bundle) {
        // A null bundle keeps the current one, which starts as an empty ExpressBundle.
        if (bundle != null) {
            expressBundle = bundle;
            // An explicit options title wins: it is copied into bundle.title and the flag turns
            // false, so canSettableTitleFromHtml() reports that the page may not replace it.
            if ((expressBundle.options != null) && (expressBundle.options.title != null)) {
                expressBundle.title = expressBundle.options.title;
                canSettableTitleFromHtml = false;
            }
        }
    }

    /**
     * onCreate
     * @param savedInstanceState
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "ExpressFragment onCreate()...");
        super.onCreate(savedInstanceState);

        //初始化对象
        expressEngine = new ExpressEngineImpl();
        // The JS engine receives the activity and this fragment, and it has to exist before its
        // interface is registered below.
        expressJsEngine = new ExpressJsEngineImpl(mainActivity, this);

        //获取Webview内容视图
        View mainView = appView.getView();
        // Only a WebView gets JavaScript and the bridge; any other view from appView is left as
        // is.
        if (mainView != null && mainView instanceof WebView) {
            webView = (WebView) mainView;
            webView.getSettings().setJavaScriptEnabled(true);
            // Pages reach the object from getJavascriptInterface() through a global named by
            // getJavascriptBridge().
            webView.addJavascriptInterface(expressJsEngine.getJavascriptInterface(), expressJsEngine.getJavascriptBridge());
        }
    }

    /**
     * onCreateView
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "ExpressFragment onCreateView()...");

        // The container is built on the first call only; later calls return the same cached view,
        // so the title and layout chosen here are not rebuilt.
        if (contentView == null) {
            //获取当前Activity的内容视图
            View mainView = appView.getView();
            FrameLayout containerView = new FrameLayout(mainActivity);
            containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The dip2px result for 45 is both the bar height and the content's top margin, so the
            // content starts where the bar ends.
            int topYpos = UnitsUtils.dip2px(mainActivity, 45);
            //设置标题
            String title = null;
            if (expressBundle != null) {
                title = expressBundle.title;
            }
            // A bar is added only for a non-empty title; without one, the content below still gets
            // the same top margin.
            if (title != null && title.length() > 0) {
                // Backward visibility comes from the bundle options, and no listener is passed, so
                // the bar's back button uses its own context fallback.
                topBar = new TopBar(mainActivity, title, null, isShowBackward(), null);
                containerView.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topYpos));
                topBar.bringToFront();
            } else if (topBar != null) {
                containerView.removeView(topBar);
            }

            //组装视图
            if (mainView instanceof WebView) {
                webView = (WebView) mainView;
                webView.setTop(topYpos);
            } else {
                mainView.setTop(topYpos);
            }
            // The top margin keeps the content out of the bar's area.
            lp.setMargins(0, topYpos, 0, 0);
            containerView.addView(mainView, lp);

            //缓存View
            contentView = containerView;
        }

        return contentView;
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        Log.d(TAG, "ExpressFragment onResume()...");
        super.onResume();

        //加载页面
        if ((isLoadedUrl == false) && (expressBundle != null)) {
            // The flag set after loading stops later resumes from loading the page again;
            // ExpressUtils.loadUrl receives this fragment together with the URL.
            String url = expressBundle.getUrl();
            ExpressUtils.loadUrl(this, url);
            isLoadedUrl = true;
        }
    }

    /**
     * set fragment title
     * @param title
     */
    @Override
    public void setTitle(String title) {
        // A bundle is recreated here if it was cleared through setExpressBundle(null).
        if (expressBundle == null) {
            expressBundle = new ExpressBundle();
        }
        expressBundle.title = title;
        // The bar text changes only for a non-empty title and only when onCreateView built a bar;
        // otherwise the title is just stored in the bundle.
        if ((topBar != null) && (title != null) && (title.length() > 0)) {
            topBar.setTitle(title);
        }
    }

    /**
     * back
     */
    @Override
    public void back() {
    }

    /**
     * 获取当前控制器类型
     *
     * @return
     */
    @Override
    public ExpressConstants.ControllerType getControllerType() {
        return ExpressConstants.ControllerType.FRAGMENT;
    }

    /**
     * 获取WebView
     * @return
     */
    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * 获取当前的url
     *
     * @return
     */
    @Override
    public String getUrl() {
        // Reads the url field directly, while onResume loads what the bundle's getUrl() returns.
        return (expressBundle != null ? expressBundle.url : null);
    }

    /**
     * 获取launch url
     * @return
     */
    @Override
    public String getLaunchUrl() {
        // launchUrl is a field inherited from BaseFragment.
        return launchUrl;
    }

    /**
     * 获取Params参数
     *
     * @return
     */
    @Override
    public Map<String, Object> getPageParams() {
        // Null when no bundle is set; otherwise the bundle's params map as it is.
        return (expressBundle != null ? expressBundle.params : null);
    }

    /**
     * 获取ExpressBundle
     *
     * @return
     */
    @Override
    public ExpressBundle getExpressBundle() {
        return expressBundle;
    }

    /**
     * 设置ExpressBundle
     *
     * @param bundle
     */
    @Override
    public void setExpressBundle(ExpressBundle bundle) {
        // Accepts null; the getters above then return null and isShowBackward returns false.
        expressBundle = bundle;
    }

    /**
     * 获取是否显示返回按钮
     *
     * @return
     */
    @Override
    public Boolean isShowBackward() {
        // A missing level at any point (bundle, options or showBackward) gives false.
        return (expressBundle != null && expressBundle.options != null && expressBundle.options.showBackward != null ? expressBundle.options.showBackward : false);
    }

    /**
     * 是否允许jsEngine重置title
     *
     * @return
     */
    @Override
    public boolean canSettableTitleFromHtml() {
        return canSettableTitleFromHtml;
    }

    /**
     * 获取引擎对象
     * @return
     */
    @Override
    public ExpressEngine getEngine() {
        return expressEngine;
    }

    @Override
    public ExpressJsEngine getJsEngine() {
        return expressJsEngine;
    }

    /**
     * this view _id
     * @return
     */
    @Override
    public String _id() {
        // The id is made once per instance from a random UUID and does not change afterwards.
        return _id;
    }
}
