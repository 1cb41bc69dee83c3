/*
 * Robolectric tests of the Express containers (activities, tab activities, fragments and a
 * dialog), each showing a page in a WebView. The helpers read the shadow WebView's last loaded
 * URL, replay a page load through the container's WebViewClient, fetch the JavaScript interface
 * registered as "__ExpressJSEngine__", start an activity with an optional ExpressBundle extra, and
 * find the top bar's back button. The tests cover how page names resolve to URLs, how a page title
 * reaches the top bar unless an ExpressOption fixes it, and how tab switching reloads pages
 * according to SystemConfig's token-change flags.
 */
package com.sybero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.aldemex.aldemex.CordovaMainActivity;
import com.aldemex.example.ExampleMainTabActivity;
import com.aldemex.plaza.Bridge;
import com.aldemex.plaza.PayActivity;
import com.aldemex.plaza.PlazaBrowserActivity;
import com.aldemex.plaza.PlazaMainActivity;
import com.aldemex.plaza.config.SystemConfig;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.engine.ExpressJsEngineImpl;
import com.sybero.core.engine.ExpressOption;
import com.sybero.core.engine.WebPageInfo;

import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpressPagesTest {

    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the WebView reports as a page loads. */
    static void pageLoaded(WebView webView, String url) {
        // Calling onPageStarted and then onPageFinished on the client the container installed runs
        // the container's own load hooks, as a real load would.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    static ExpressJsEngineImpl.ExpressJavascriptInterface titleBridge(WebView webView) {
        // The name must match the one the engine registers; the cast gives access to setPageTitle.
        return (ExpressJsEngineImpl.ExpressJavascriptInterface) shadowOf(webView).getJavascriptInterface("__ExpressJSEngine__");
    }

    static <T extends ExpressActivity> T start(Class<T> type, ExpressBundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtra(ExpressActivity.EXPRESS_BUNDLE, bundle);
        }
        // setup drives create, start and resume; without a bundle the intent has no extra and the
        // container falls back to its own page.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Searches the view tree depth first and returns the first ImageButton met, or null if there
     * is none.
     */
    static ImageButton backButton(View view) {
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ImageButton button = backButton(((android.view.ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void expressActivityLoadsTheBundlePage() {
        ExpressActivity activity = start(ExpressActivity.class, new ExpressBundle("T", "page.html"));
        // A bare page name resolves under the bundled asset folder.
        assertEquals("file:///android_asset/www/page.html", loaded(activity.getWebView()));

        ExpressUtils.loadUrl(activity, "/sdcard/a.html");
        assertEquals("file:///sdcard/a.html", loaded(activity.getWebView()));
        ExpressUtils.loadUrl(activity, "http://127.0.0.1/b");
        assertEquals("http://127.0.0.1/b", loaded(activity.getWebView()));
        ExpressUtils.loadUrl(activity, null);
        assertEquals("file:///android_asset/www/index.html", loaded(activity.getWebView()));
    }

    @Test
    public void pageTitleReachesContainerUnlessOptionsLockIt() throws Exception {
        ExpressActivity activity = start(ExpressActivity.class, new ExpressBundle("T", "page.html"));
        WebView webView = activity.getWebView();
        pageLoaded(webView, "file:///android_asset/www/page.html");
        // Once the page finishes, the engine loads this JavaScript to ask the page for its
        // document title.
        assertEquals(ExpressJsEngineImpl.JSFunction.SET_TITLE_WITH_DOCUMENT_TITLE, loaded(webView));
        // The WebView calls the interface on a thread of its own.
        Executors.newSingleThreadExecutor().submit(() -> titleBridge(webView).setPageTitle("Shop")).get();
        // The title set from the background thread takes effect only after the main looper runs,
        // so it is idled before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals("Shop", activity.getExpressBundle().title);
        assertEquals("Shop", Bridge.text(activity.topBar));
        // A tab fragment routes the page title the same way into its own top bar.
        ExpressFragment tab = Robolectric.buildActivity(ExampleMainTabActivity.class).setup().get().tabFragments.get(0);
        Executors.newSingleThreadExecutor().submit(() -> titleBridge(tab.getWebView()).setPageTitle("Tab")).get();
        ShadowLooper.idleMainLooper();
        assertEquals("Tab", Bridge.text(tab.topBar));

        ExpressOption option = new ExpressOption();
        option.setTitle("Fixed");
        // The option's title becomes the bundle title and disables titles from HTML, so after the
        // page finishes no title JavaScript is loaded and the last URL stays the page.
        ExpressActivity locked = start(ExpressActivity.class, new ExpressBundle("T", "page.html", null, option));
        assertEquals("Fixed", locked.getExpressBundle().title);
        assertFalse(locked.canSettableTitleFromHtml());
        pageLoaded(locked.getWebView(), "file:///android_asset/www/page.html");
        assertEquals("file:///android_asset/www/page.html", loaded(locked.getWebView()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void plazaMainShowsFiveTabsAndReloadsByTheTokenRules() {
        PlazaMainActivity activity = Robolectric.buildActivity(PlazaMainActivity.class).setup().get();
        assertEquals(5, activity.tabBar.getTabBarItems().size());
        assertEquals("购物车", activity.tabBar.getTabBarItems().get(3).getText());
        assertEquals(0, activity.tabBar.getSelectedIndex());
        ExpressFragment home = activity.tabFragments.get(0);
        assertTrue(home.isVisible());
        assertEquals("file:///android_asset/www/index.html", loaded(home.getWebView()));
        // The home fragment's page parameters hold a controller map whose _target is the
        // configured /index URL.
        Map<String, Object> controller = (Map<String, Object>) home.getPageParams().get(WebPageInfo.CONTROLLER_KEY);
        assertEquals(SystemConfig.getURL("/index"), controller.get("_target"));

        // Visits tabs 2, 3 and 4 and returns to 0; afterwards home is shown again and the cart tab
        // is hidden.
        for (int tab : new int[] {2, 3, 4, 0}) {
            activity.tabBar.getTabBarItems().get(tab).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(home.isVisible());
        assertFalse(activity.tabFragments.get(3).isVisible());

        SystemConfig.tokenchange_game = false;
        SystemConfig.tokenchange_member = true;
        for (int tab = 2; tab <= 4; tab++) {
            // Blanking tabs 2 to 4 makes any reload on the next visit show up as index.html
            // instead of about:blank.
            activity.tabFragments.get(tab).getWebView().loadUrl("about:blank");
        }
        for (int tab : new int[] {2, 3, 4}) {
            activity.tabBar.getTabBarItems().get(tab).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.tabFragments.get(4).isVisible());
        // With tokenchange_game false tab 2 is not reloaded, while tabs 3 and 4 reload and the
        // visit clears tokenchange_member.
        assertEquals("about:blank", loaded(activity.tabFragments.get(2).getWebView()));
        assertEquals("file:///android_asset/www/index.html", loaded(activity.tabFragments.get(3).getWebView()));
        assertEquals("file:///android_asset/www/index.html", loaded(activity.tabFragments.get(4).getWebView()));
        assertFalse(SystemConfig.tokenchange_member);
    }

    @Test
    public void exampleTabsShowBundledPagesUnderTheirTitles() {
        ExampleMainTabActivity activity = Robolectric.buildActivity(ExampleMainTabActivity.class).setup().get();
        // Page names in tab order, used to build each expected URL under html/example.
        String[] pages = {"home", "category", "find", "cart", "my"};
        for (int tab = 0; tab < 5; tab++) {
            activity.tabBar.getTabBarItems().get(tab).performClick();
            ShadowLooper.idleMainLooper();
            ExpressFragment fragment = activity.tabFragments.get(tab);
            assertEquals("file:///android_asset/www/html/example/" + pages[tab] + ".html", loaded(fragment.getWebView()));
            assertEquals(activity.tabBar.getTabBarItems().get(tab).getText(), Bridge.text(fragment.topBar));
            // Tab pages hide the top bar's back button.
            assertEquals(View.GONE, backButton(fragment.topBar).getVisibility());
        }

        // The base tab activity shows its default first tab on index.html.
        ExpressTabActivity plain = Robolectric.buildActivity(ExpressTabActivity.class).setup().get();
        assertEquals("首页-default", plain.tabBar.getTabBarItems().get(0).getText());
        assertEquals("file:///android_asset/www/index.html", loaded(plain.tabFragments.get(0).getWebView()));
    }

    @Test
    public void otherContainersShowTheirPages() throws Exception {
        assertEquals("http://m.mall.example/index", loaded(start(PlazaBrowserActivity.class, null).getWebView()));
        // A bundle with a null title is accepted; back() then finishes the activity.
        PlazaBrowserActivity untitled = start(PlazaBrowserActivity.class, new ExpressBundle(null, "shop.html"));
        assertEquals("file:///android_asset/www/shop.html", loaded(untitled.getWebView()));
        untitled.back();
        assertTrue(untitled.isFinishing());
        assertEquals("file:///android_asset/www/pay.html",
                loaded(start(PayActivity.class, new ExpressBundle("付款", "pay.html")).getWebView()));
        CordovaMainActivity cordova = Robolectric.buildActivity(CordovaMainActivity.class).setup().get();
        // The Cordova activity's web view is reached through Bridge and shows index.html.
        assertEquals("file:///android_asset/www/index.html", Bridge.appView(cordova).getUrl());

        ExpressActivity host = start(ExpressActivity.class, new ExpressBundle("T", "page.html"));
        // The dialog takes its page and top-bar title from its own bundle, and its back button
        // dismisses it.
        ExpressDialog dialog = new ExpressDialog(host, new ExpressBundle("说明", "help.html"));
        dialog.show();
        assertEquals("file:///android_asset/www/help.html", loaded(dialog.getWebView()));
        assertEquals("说明", Bridge.text(dialog.topBar));
        backButton(dialog.topBar).performClick();
        assertFalse(dialog.isShowing());
    }
}
