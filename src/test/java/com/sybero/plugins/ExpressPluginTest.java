/*
 * Runs ExpressPlugin actions through Bridge.exec against different containers (plain pages, the
 * main tabs, the browser, the guide), checking which activity each action starts and what it
 * returns. start builds any ExpressActivity subclass from an ExpressBundle, and call runs one
 * action and waits for its PluginResult. The tests also check the side effects on SystemConfig
 * token flags, Cache and shared preferences, and the storage test shows how local and session
 * storage keep values apart while sharing the token.
 */
package com.sybero.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.aldemex.plaza.Bridge;
import com.aldemex.plaza.GuidActivity;
import com.aldemex.plaza.PayActivity;
import com.aldemex.plaza.PlazaBrowserActivity;
import com.aldemex.plaza.PlazaMainActivity;
import com.aldemex.plaza.config.SystemConfig;
import com.sybero.cache.Cache;
import com.sybero.core.ExpressActivity;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.engine.ExpressOption;
import com.sybero.core.engine.WebPageInfo;
import com.sybero.core.view.TabBar;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpressPluginTest {

    /**
     * Status ordinals, because PluginResult.getStatus() returns an int.
     */
    static final int OK = PluginResult.Status.OK.ordinal();
    static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /**
     * Puts the bundle under ExpressActivity.EXPRESS_BUNDLE and drives the activity through
     * setup(), the same way the plugin's own page changes pass it.
     */
    static <T extends ExpressActivity> T start(Class<T> type, ExpressBundle bundle) {
        Intent intent = new Intent().putExtra(ExpressActivity.EXPRESS_BUNDLE, bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The varargs become the plugin's argument list in order; the container may be an activity or
     * a tab fragment.
     */
    static PluginResult call(Object container, String action, Object... args) throws Exception {
        return Bridge.exec(container, "ExpressPlugin", action, args).await();
    }

    static ExpressOption option(String title, String target) {
        ExpressOption option = new ExpressOption();
        option.setTitle(title);
        option.setTarget(target);
        return option;
    }

    @Test
    public void mainArgumentsDescribeTheContainer() throws Exception {
        // The container is built from a WebPageInfo, yet mainArguments reports url "index.html"
        // and puts the web address under params._controller._target.
        ExpressBundle bundle = new ExpressBundle("T", new WebPageInfo("http://127.0.0.1/shop"));
        bundle.options = option("Shop", null);
        ExpressActivity activity = start(ExpressActivity.class, bundle);

        PluginResult result = call(activity, "mainArguments");
        JSONObject args = new JSONObject(result.getMessage());
        assertEquals("android", args.getString("platform"));
        assertEquals("index.html", args.getString("url"));
        assertEquals(activity._id(), args.getString("_id"));
        assertEquals("http://127.0.0.1/shop", args.getJSONObject("params").getJSONObject("_controller").getString("_target"));
        assertEquals("Shop", args.getJSONObject("options").getString("title"));
    }

    @Test
    public void changePageOpensContainersOrLoadsInPlace() throws Exception {
        ExpressActivity activity = start(ExpressActivity.class, new ExpressBundle("T", "page.html"));
        // Params given to changePage travel in the new ExpressBundle as a map, so the JSON value 1
        // comes back as the Integer 1.
        assertEquals(OK, call(activity, "changePage", "next.html", new JSONObject("{\"a\":1}")).getStatus());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), next.getComponent().getClassName());
        ExpressBundle bundle = (ExpressBundle) next.getSerializableExtra("expressBundle");
        assertEquals("next.html", bundle.url);
        assertEquals(1, bundle.params.get("a"));

        // Target "gopay" routes to PayActivity instead of ExpressActivity, carrying the title from
        // the options.
        call(activity, "changePage", "pay.html", new JSONObject(), new JSONObject("{\"target\":\"gopay\",\"title\":\"付款\"}"));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("付款", ((ExpressBundle) next.getSerializableExtra("expressBundle")).title);

        PlazaMainActivity tabs = Robolectric.buildActivity(PlazaMainActivity.class).setup().get();
        // Called from the home tab fragment, the new page is started from the hosting tab
        // activity.
        call(Bridge.<java.util.List<?>>field(tabs, "tabFragments").get(0), "changePage", "item.html");
        assertEquals(ExpressActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // The browser loads the page in place: the relative name is resolved under the app's www
        // assets and becomes its current URL.
        PlazaBrowserActivity browser = start(PlazaBrowserActivity.class, new ExpressBundle(null, "a.html"));
        call(browser, "changePage", "b.html");
        assertEquals("file:///android_asset/www/b.html", shadowOf(browser.getWebView()).getLastLoadedUrl());
        assertEquals("b.html", browser.getUrl());

        PluginResult empty = call(activity, "changePage", "");
        assertEquals(ERROR, empty.getStatus());
        assertEquals("参数错误", new JSONObject(empty.getMessage()).getString("message"));
    }

    @Test
    public void guideLeavesForTheMainTabsAndRemembersIt() throws Exception {
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        // Leaving the guide with title "fromguid" opens the main tabs and stores isguid in
        // native_info_private, so the flag is remembered.
        call(guide, "changePage", "index.html", new JSONObject(), new JSONObject("{\"title\":\"fromguid\"}"));
        assertEquals(PlazaMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.getSharedPreferences("native_info_private", Context.MODE_PRIVATE).getBoolean("isguid", false));
    }

    @Test
    public void storageKeepsValuesPerTypeAndTheTokenApart() throws Exception {
        ExpressActivity activity = start(ExpressActivity.class, new ExpressBundle("T", "page.html"));
        // Storage arguments are type, operation, key and value; a JSON value is read back as JSON
        // and a string as a plain string.
        call(activity, "storage", "local", "set", "cart", new JSONObject("{\"n\":2}"));
        call(activity, "storage", "local", "set", "name", "plain");
        assertEquals(2, new JSONObject(call(activity, "storage", "local", "get", "cart").getMessage()).getInt("n"));
        assertEquals("plain", call(activity, "storage", "local", "get", "name").getStrMessage());
        JSONObject all = new JSONObject(call(activity, "storage", "local", "all").getMessage());
        assertEquals("plain", all.getString("name"));
        call(activity, "storage", "local", "remove", "name");
        // After remove the key is gone from "all", so isNull holds.
        assertTrue(new JSONObject(call(activity, "storage", "local", "all").getMessage()).isNull("name"));

        call(activity, "storage", "session", "set", "k", "v");
        assertEquals("v", call(activity, "storage", "session", "get", "k").getStrMessage());
        call(activity, "storage", "session", "clear");
        // clear empties session storage, and "all" then answers an empty JSON object.
        assertEquals("{}", call(activity, "storage", "session", "all").getMessage());

        // Flags cleared first so that the assertion below shows the token write set both of them.
        SystemConfig.tokenchange_game = false;
        SystemConfig.tokenchange_member = false;
        // _token is kept apart from the other values: written into session storage it becomes
        // Cache's token and can be read from local storage too.
        call(activity, "storage", "session", "set", "_token", "tk1");
        assertEquals("tk1", Cache.getToken(activity));
        assertEquals("tk1", call(activity, "storage", "local", "get", "_token").getStrMessage());
        assertTrue(SystemConfig.tokenchange_game && SystemConfig.tokenchange_member);
        // A number written as the token is stored as the string "123".
        assertEquals(OK, call(activity, "storage", "local", "set", "_token", 123).getStatus());
        assertEquals("123", Cache.getToken(activity));
        // A key never set is not an error: the result is OK with a null message.
        PluginResult never = call(activity, "storage", "local", "get", "never-set");
        assertEquals(OK, never.getStatus());
        assertEquals(PluginResult.MESSAGE_TYPE_NULL, never.getMessageType());

        // Get without a key, an empty type, an unknown type and a missing operation all give the
        // parameter error.
        for (Object[] bad : new Object[][] {{"local", "get"}, {"", "all"}, {"disk", "all"}, {"local"}}) {
            // An Object[] passed where Object... is expected becomes the varargs array itself, so
            // each row is spread out as the arguments.
            PluginResult result = call(activity, "storage", bad);
            assertEquals(ERROR, result.getStatus());
            assertEquals("参数错误", new JSONObject(result.getMessage()).getString("message"));
        }
    }

    @Test
    public void backFinishesAndAfterLogoutShowsTheMemberTab() throws Exception {
        PlazaMainActivity tabs = Robolectric.buildActivity(PlazaMainActivity.class).setup().get();
        ExpressActivity page = start(ExpressActivity.class, new ExpressBundle("T", "page.html"));
        // Removing the token marks a token change, which the assertTrue below shows set
        // tokenchange_checkout.
        call(page, "storage", "local", "remove", "_token");
        assertTrue(SystemConfig.tokenchange_checkout);
        call(page, "back");
        // back is carried out through the main looper, so it must be idled before the page counts
        // as finishing and the tabs switch to index 4.
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertEquals(4, Bridge.<TabBar>field(tabs, "tabBar").getSelectedIndex());
    }

    @Test
    public void shareOpensTheChooserWithTheTextOrAsksForAllFields() throws Exception {
        ExpressActivity activity = start(ExpressActivity.class, new ExpressBundle("T", "page.html"));
        Bridge.exec(activity, "ExpressPlugin", "share",
                new JSONObject("{\"title\":\"Sale\",\"url\":\"http://127.0.0.1/s\",\"imgurl\":\"http://127.0.0.1/i.png\"}"));
        // share is not awaited; idling the main looper lets the chooser start.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text sent begins with the title, a space and the URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sale http://127.0.0.1/s"));

        PluginResult missing = call(activity, "share", new JSONObject("{\"title\":\"Sale\"}"));
        assertEquals(ERROR, missing.getStatus());
        // Without url and imgurl the result is an error whose message is the plain string "参数不全",
        // not JSON; a bare string argument is also an error.
        assertEquals("参数不全", missing.getStrMessage());
        assertEquals(ERROR, call(activity, "share", "Sale").getStatus());
    }
}
