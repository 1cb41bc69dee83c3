/*
 * Robolectric tests of how PlazaWifiActivity starts with and without a network. With a network the
 * activity finishes, opens GuidActivity on the bundled guide page and sends a check request; the
 * tests route that request to a local server acting as HTTP proxy and assert either the failure
 * toast or no toast at all. Without a network, startOffline clears the active network and sets a
 * Wi-Fi SSID before setup, so the activity stays open with its button. clickAndWait presses that
 * button, waits for the portal request, then drives the main looper until a second toast or a
 * started activity decides the outcome. portal builds a server whose reply status depends on the
 * href and id it receives.
 */
package com.aldemex.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlazaWifiActivityTest {

    @Test
    public void startOnlineOpensGuideAndChecksReachabilityThroughProxy() throws Exception {
        // The identity handler sends the server's default reply, which the comment below reads as
        // a 404.
        try (LocalServer server = new LocalServer(r -> r)) {
            // Called before the activity is built, because the check starts during setup and must
            // already be routed to this server.
            server.proxyAll();
            PlazaWifiActivity activity = Robolectric.buildActivity(PlazaWifiActivity.class).setup().get();

            // The shadow records started intents; this pops the first one, so a second call would
            // return the next or null.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(GuidActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Building GuidActivity from the recorded intent starts it as the app would, so its
            // WebView's last loaded URL can be read.
            GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, next).setup().get();
            String page = shadowOf(guide.getWebView()).getLastLoadedUrl();
            System.out.println("PlazaWifiActivity opened " + next.getComponent().getShortClassName() + ", which shows " + page);
            assertEquals("file:///android_asset/www/guid.html", page);
            // The check's URL has no path, so the server itself answers it 404: not online.
            server.awaitHits(1);
            // awaitHits only proves the request arrived; the pause gives the background check time
            // to post its result to the main looper before it is idled, or the toast may not exist
            // yet.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            // Exactly one hit, so the check is not retried after a failure.
            assertEquals(1, server.hits.get());
            assertEquals("没有正常链接星河中心WIFI", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void startOnlineWithTheCheckAnsweredOpensTheGuideOnce() throws Exception {
        // The check's URL has no path, which the local HttpServer refuses: a bare socket answers it 200.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket socket = proxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads header lines until the blank line that ends an HTTP request head.
                    while (!in.readLine().isEmpty()) {
                        // the request's head
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they are wrapped.
                    throw new RuntimeException(e);
                }
            });
            answer.start();
            // Set before the activity is built, since the check starts during setup; the finally
            // block clears both so later tests are not routed through this port.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            PlazaWifiActivity activity = Robolectric.buildActivity(PlazaWifiActivity.class).setup().get();
            // The join is bounded at 5 seconds so the test cannot hang if no connection arrives.
            answer.join(5000);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals(GuidActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // A second pop yields null, so the guide was started once even though the check
            // succeeded.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A 200 answer shows no toast.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Both the missing active network and the SSID are set before setup, so they are already in
     * place when the activity's lifecycle runs.
     */
    static PlazaWifiActivity startOffline(String ssid) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        return Robolectric.buildActivity(PlazaWifiActivity.class).setup().get();
    }

    /** A portal that lets in the app id it knows when the hex href holds n=APP&u=APP&t=<time>&1=<length of what precedes>. */
    static LocalServer portal(String knownId) throws Exception {
        // The handler reads the query after the first '?', turns the hex href into UTF-8 text and
        // answers 200 only when both the href shape and the id match, otherwise 403.
        return new LocalServer(r -> {
            Map<String, String> query = LocalServer.form(r.uri.substring(r.uri.indexOf('?') + 1));
            String href = new String(HexFormat.of().parseHex(query.get("href")), StandardCharsets.UTF_8);
            // head is everything before the last "&1="; for href "n=APP&u=APP&t=123&1=17" it is
            // "n=APP&u=APP&t=123", 17 characters, so the trailing length matches and the href is
            // valid.
            String head = href.substring(0, href.lastIndexOf("&1="));
            boolean valid = head.matches("n=APP&u=APP&t=\\d+") && href.endsWith("&1=" + head.length());
            r.status = valid && knownId.equals(query.get("id")) ? 200 : 403;
            return r;
        });
    }

    /**
     * Returns the class name of an activity started by the click, or else the latest toast's text.
     */
    static String clickAndWait(PlazaWifiActivity activity, LocalServer server) throws Exception {
        server.proxyAll();
        activity.findViewById(R.id.btn).performClick();
        server.awaitHits(1);
        // This first toast appears on the click, before the portal's answer is handled.
        assertEquals("正在连接 请稍后...", ShadowToast.getTextOfLatestToast());
        // Polls at most 100 times, 20 ms apart (about 2 seconds), idling the main looper each
        // time, until a second toast has been shown or an activity was started.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
            }
        }
        // If polling runs out, this may still be the first toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void portalButtonJoinsTheVenueWifi() throws Exception {
        try (LocalServer server = portal("YOUR_WECHAT_ID")) {
            PlazaWifiActivity activity = startOffline("MHGC-Free WiFi");
            assertEquals(GuidActivity.class.getName(), clickAndWait(activity, server));
            // The request line holds an absolute URI because it went through the proxy; it carries
            // the id and the hex-encoded href in its query.
            assertTrue(server.requests.get(0).uri.startsWith("http://203.0.113.1/wx.html?id=YOUR_WECHAT_ID&href=6e3d415050"));
        }
    }

    @Test
    public void portalRefusalOrAnotherNetworkShowsTheFailureToast() throws Exception {
        try (LocalServer server = portal("another-app")) {
            PlazaWifiActivity activity = startOffline("MHGC-Free WiFi");
            // The id differs from the one the portal knows, so it answers 403 and the failure
            // toast follows.
            assertEquals("没有正常链接星河中心WIFI", clickAndWait(activity, server));
            assertEquals(1, server.hits.get());
        }
        // On an SSID other than the venue's, the failure toast is already there right after the
        // click, with no server and no looper idling.
        PlazaWifiActivity elsewhere = startOffline("Cafe");
        elsewhere.findViewById(R.id.btn).performClick();
        assertEquals("没有正常链接星河中心WIFI", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOfflineShowsTheWifiButton() {
        PlazaWifiActivity activity = startOffline("Cafe");

        Button button = activity.findViewById(R.id.btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.getText().toString().isEmpty());
        assertFalse(activity.isFinishing());
        System.out.println("PlazaWifiActivity offline shows the button \"" + button.getText() + "\"");
    }
}
