/*
 * Robolectric tests of the guide activity: its cover page and timed hand-off to the main tabs, the
 * lifetime of its network location listener, and sign-in from cached credentials against a local
 * server. Each test sets up the preferences, location manager or cache it needs before building
 * the activity, because setup is when the activity reads them.
 */
package com.aldemex.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.aldemex.plaza.common.HttpHelper;
import com.sybero.cache.Cache;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuidActivityTest {

    @Test
    public void afterTheGuideTheCoverShowsThenTheMainTabsOpen() {
        Context app = RuntimeEnvironment.getApplication();
        // With the isguid flag already set, setup is expected to load the cover page and not yet
        // start another activity.
        app.getSharedPreferences("native_info_private", Context.MODE_PRIVATE).edit().putBoolean("isguid", true).commit();
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        assertEquals("file:///android_asset/www/cover.html", shadowOf(guide.getWebView()).getLastLoadedUrl());
        assertNull(shadowOf(guide).getNextStartedActivity());

        // Running the main looper two seconds ahead fires the delayed hand-off. The test expects
        // the main tabs to open and the guide to finish.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(PlazaMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withGpsOffNetworkUpdatesLastUntilTheGuideIsDestroyed() {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS disabled, the activity must register exactly one network listener, and
        // destroying the activity must remove it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<GuidActivity> guide = Robolectric.buildActivity(GuidActivity.class).setup();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        guide.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void cachedLoginSignsInAndTheLastLocationIsCached() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The handler strips the _logininfo= prefix, decodes the rest to ann:pw, and answers with
        // a token and user id built from it. This lets the assertions prove that the stored values
        // came from this reply.
        try (LocalServer server = new LocalServer(r -> {
            String info = URLDecoder.decode(r.body.replace("_logininfo=", ""), StandardCharsets.UTF_8);
            r.reply = "{\"_token\":\"token-" + info + "\",\"userID\":\"id-" + info + "\"}";
            return r;
        })) {
            // The helper must point at the local server and the credentials must be cached before
            // setup, because setup is when the login starts.
            HttpHelper.getInstance().setUrl(server.url());
            Cache.setLocalkey(app, "_logininfo", "ann:pw");
            LocationManager locations = app.getSystemService(LocationManager.class);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(22.5);
            fix.setLongitude(114.25);
            // The simulated GPS fix is the location the activity is expected to cache as the text
            // 22.5 and 114.25.
            shadowOf(locations).simulateLocation(fix);

            Robolectric.buildActivity(GuidActivity.class).setup();
            server.awaitHits(1);
            // Because the reply is handled asynchronously, the test idles the main looper and
            // sleeps in 20 ms steps, up to 100 times, until the user id appears.
            for (int i = 0; i < 100 && !"id-ann:pw".equals(Cache.getLocalkey(app, "userID")); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals("POST", server.requests.get(0).method);
            assertEquals("/api/login", server.requests.get(0).uri);
            assertEquals("token-ann:pw", Cache.getToken(app));
            assertEquals("id-ann:pw", Cache.getLocalkey(app, "userID"));
            assertEquals("22.5", Cache.getLocalkey(app, "latitude"));
            assertEquals("114.25", Cache.getLocalkey(app, "longitude"));
        } finally {
            // Clearing the cached login and user id keeps them out of other tests that share these
            // preferences.
            Cache.setLocalkey(app, "_logininfo", "");
            Cache.setLocalkey(app, "userID", "");
        }
    }
}
