/*
 * Robolectric tests of ExpressHttpPlugin's httpRequest, upload and download actions, called
 * through Bridge.exec on an ExpressActivity against LocalServer instances, together with
 * HttpHandler's choice of client and HttpHelper.handleRequestSuccess. echoServer returns a JSON
 * object of the parameters it received, the method and the X-Shop header, so the tests can see
 * what the plugin sent, including the common parameters it adds from the cache. MainThreadWebView
 * makes loadUrl throw when called off the main thread, so the upload and download tests also check
 * that progress and completion callbacks reach the page on the main thread. Tests that change
 * shared cache entries or flags set them back or reset them first.
 */
package com.sybero.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.os.IBinder;

import com.aldemex.plaza.Bridge;
import com.aldemex.plaza.LocalServer;
import com.aldemex.plaza.config.SystemConfig;
import com.sybero.cache.Cache;
import com.sybero.core.ExpressActivity;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.global.FileManager;
import com.sybero.module.http.HttpHandler;
import com.sybero.module.http.HttpHelper;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ExpressHttpPluginTest {

    /**
     * getStatus returns an int, so the expected statuses are kept as ordinals.
     */
    static final int OK = PluginResult.Status.OK.ordinal();
    static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /** Answers with the request's method and the parameters it carried; /fail answers 500. */
    static LocalServer echoServer() throws Exception {
        return new LocalServer(r -> {
            // Parameters are taken from the query string when the URI has one and otherwise from
            // the body, so GET and form POST echo alike.
            String query = r.uri.contains("?") ? r.uri.substring(r.uri.indexOf('?') + 1) : r.body;
            JSONObject reply = new JSONObject(LocalServer.form(query));
            try {
                reply.put("_method", r.method);
                reply.put("_shop", r.headers.getFirst("X-Shop"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            r.reply = reply.toString();
            // The status is set after the reply is built, so a 500 still carries the echoed JSON.
            r.status = r.uri.startsWith("/fail") ? 500 : 200;
            return r;
        });
    }

    static ExpressActivity page() {
        Intent intent = new Intent().putExtra(ExpressActivity.EXPRESS_BUNDLE, new ExpressBundle("T", "page.html"));
        return Robolectric.buildActivity(ExpressActivity.class, intent).setup().get();
    }

    static PluginResult call(Object container, String action, Object... args) throws Exception {
        // Runs the named action with the given arguments and waits for the result the plugin sends
        // back.
        return Bridge.exec(container, "ExpressHttpPlugin", action, args).await();
    }

    @Test
    public void httpRequestSendsParamsHeadersAndCommonParams() throws Exception {
        ExpressActivity activity = page();
        // The token and coordinates stored here come back below as the _token and latitude
        // parameters the plugin adds; the finally block resets the token to "".
        Cache.setToken(activity, "tk");
        Cache.setLocalkey(activity, "latitude", "22.5");
        Cache.setLocalkey(activity, "longitude", "114.25");
        try (LocalServer server = echoServer()) {
            // Arguments are URL, parameters as JSON, method and an array of key/value headers.
            JSONObject get = new JSONObject(call(activity, "httpRequest", server.url() + "/items", "{\"q\":\"鞋\"}", "GET",
                    new JSONArray("[{\"key\":\"X-Shop\",\"value\":\"7\"}]")).getMessage());
            assertEquals("GET", get.getString("_method"));
            assertEquals("鞋", get.getString("q"));
            assertEquals("7", get.getString("_shop"));
            assertEquals("android", get.getString("__p"));
            assertEquals("tk", get.getString("_token"));
            assertEquals("22.5", get.getString("latitude"));
            // Only the presence of these version keys is checked, not their values.
            for (String key : new String[] {"__v", "__vc", "__sv", "__pm"}) {
                assertTrue(key, get.has(key));
            }

            JSONObject post = new JSONObject(call(activity, "httpRequest", server.url() + "/items",
                    "a=1&thumb[]=x.png&thumb[]=y.png", "POST").getMessage());
            assertEquals("POST", post.getString("_method"));
            assertEquals("1", post.getString("a"));
            assertEquals("x.png,y.png,", post.getString("thumb"));
            // Percent-encoded values are decoded once before sending, so "x%26y%3D1" arrives as
            // "x&y=1" and "1%2B1" as "1+1".
            JSONObject encoded = new JSONObject(call(activity, "httpRequest", server.url() + "/items", "a=x%26y%3D1&b=1%2B1", "POST").getMessage());
            assertEquals("x&y=1", encoded.getString("a"));
            assertEquals("1+1", encoded.getString("b"));

            // A 500 reply yields an ERROR result whose JSON message carries code 500.
            PluginResult failed = call(activity, "httpRequest", server.url() + "/fail", "{}", "GET");
            assertEquals(ERROR, failed.getStatus());
            assertEquals(500, new JSONObject(failed.getMessage()).getInt("code"));

            // Leaving out the method gives the parameter-error message instead of a request.
            PluginResult few = call(activity, "httpRequest", server.url(), "{}");
            assertEquals("参数错误", new JSONObject(few.getMessage()).getString("message"));
        } finally {
            Cache.setToken(activity, "");
        }
    }

    @Test
    public void aServiceGetsASyncClientAndAPageThenAnAsyncOne() {
        Service service = new Service() {
            @Override
            public IBinder onBind(Intent intent) {
                return null;
            }
        };
        // A Service context gets a SyncHttpClient, while an activity gets a client of another
        // type.
        assertTrue(HttpHandler.getHttpClient(service) instanceof SyncHttpClient);
        assertFalse(HttpHandler.getHttpClient(page()) instanceof SyncHttpClient);
    }

    @Test
    public void successfulRepliesUpdateTheCacheAndFlags() throws Exception {
        ExpressActivity activity = page();
        // All three flags start false, so the assertion below shows the reply set them.
        SystemConfig.tokenchange_game = SystemConfig.tokenchange_member = SystemConfig.tokenchange_checkout = false;
        HttpHelper.handleRequestSuccess(activity, 200,
                new JSONObject("{\"_token\":\"t2\",\"refresh\":1,\"_logininfo\":\"li\",\"userID\":\"u2\"}"), null);
        // The reply finished the activity, stored the token, _logininfo and userID, and set all
        // three flags.
        assertTrue(activity.isFinishing());
        assertEquals("t2", Cache.getToken(activity));
        assertEquals("li", Cache.getLocalkey(activity, "_logininfo"));
        assertEquals("u2", Cache.getLocalkey(activity, "userID"));
        assertTrue(SystemConfig.tokenchange_game && SystemConfig.tokenchange_member && SystemConfig.tokenchange_checkout);

        ExpressActivity other = page();
        // Empty _token and userID leave the stored values in place, yet the activity still
        // finishes without a refresh key in the reply.
        HttpHelper.handleRequestSuccess(other, 200, new JSONObject("{\"_token\":\"\",\"userID\":\"\"}"), null);
        assertTrue(other.isFinishing());
        assertEquals("t2", Cache.getToken(other));
        assertEquals("u2", Cache.getLocalkey(other, "userID"));
        // Clears the keys so later tests do not see this login.
        Cache.setLocalkey(other, "userID", "");
        Cache.setLocalkey(other, "_logininfo", "");
    }

    /** A WebView that, like the platform's, takes calls only on the main thread. */
    @Implements(WebView.class)
    public static class MainThreadWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("WebView called on " + Thread.currentThread().getName());
            }
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = MainThreadWebView.class)
    public void uploadSendsTheFileAsAMultipartPartWithProgress() throws Exception {
        ExpressActivity activity = page();
        File file = new File(FileManager.getInstance(activity).getTempDirectory(), "up.txt");
        Files.write(file.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
        try (LocalServer server = new LocalServer(r -> {
            // The reply reports the body length; the assertions check the multipart body the
            // server recorded.
            r.reply = "{\"size\":" + r.body.length() + "}";
            return r;
        })) {
            // Arguments are URL, extra fields, file field name, file path, callback name, and
            // options giving the part's file name and MIME type.
            PluginResult result = call(activity, "upload", server.url() + "/up", new JSONObject("{\"folder\":\"face\"}"), "pic",
                    file.getAbsolutePath(), "onUp", new JSONObject("{\"filename\":\"me.png\",\"mimeType\":\"image/png\"}"));
            assertEquals(OK, result.getStatus());
            String body = server.requests.get(0).body;
            assertTrue(server.requests.get(0).headers.getFirst("Content-Type").startsWith("multipart/form-data"));
            assertTrue(body.contains("name=\"pic\"; filename=\"me.png\""));
            assertTrue(body.contains("Content-Type: image/png"));
            assertTrue(body.contains("photo-bytes"));
            assertTrue(body.contains("name=\"folder\""));
            // Waits for the callback, which loads "javascript:window.onUp(" into the WebView.
            Thread.sleep(200);
            assertTrue(shadowOf(activity.getWebView()).getLastLoadedUrl().startsWith("javascript:window.onUp("));

            // A path with no file behind it yields a result whose JSON message carries code 500.
            PluginResult missing = call(activity, "upload", server.url() + "/up", new JSONObject(), "pic", "/no/such/file");
            assertEquals(500, new JSONObject(missing.getMessage()).getInt("code"));
        }
    }

    @Test
    @Config(shadows = MainThreadWebView.class)
    public void downloadSavesTheBodyUnderTheTempDirectory() throws Exception {
        ExpressActivity activity = page();
        try (LocalServer server = new LocalServer(r -> {
            r.replyHeaders.set("Content-Type", "application/octet-stream");
            r.reply = "content of " + r.uri;
            return r;
        })) {
            // Arguments are URL, parameters, method, target file name and callback name; the
            // result is the saved file's absolute path in the temp directory.
            PluginResult result = call(activity, "download", server.url() + "/doc", new JSONObject(), "GET", "doc.bin", "onDown");
            File saved = new File(FileManager.getInstance(activity).getTempDirectory(), "doc.bin");
            assertEquals(saved.getAbsolutePath(), result.getStrMessage());
            // The greedy pattern drops everything up to the last '?', leaving the query, which
            // carries the added __p parameter even on GET.
            Map<String, String> query = LocalServer.form(server.requests.get(0).uri.replaceFirst(".*\\?", ""));
            assertEquals("android", query.get("__p"));
            assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("content of /doc?"));
            Thread.sleep(200);
            assertTrue(shadowOf(activity.getWebView()).getLastLoadedUrl().startsWith("javascript:window.onDown("));
            // A URL alone is rejected with the parameter-error message.
            assertEquals("参数错误", new JSONObject(call(activity, "download", server.url()).getMessage()).getString("message"));
            File target = new File(FileManager.getInstance(activity).getTempDirectory(), "by-uri.bin");
            assertEquals(target.getAbsolutePath(), call(activity, "download", server.url() + "/doc", new JSONObject(), "GET",
                    "file://" + target.getAbsolutePath()).getStrMessage());
            assertTrue(target.isFile());
        }
    }
}
