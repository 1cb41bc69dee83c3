package com.aldemex.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlazaWifiActivityTest {

    @Test
    public void startOnlineOpensGuideAndChecksReachabilityThroughProxy() throws Exception {
        try (LocalServer server = new LocalServer(r -> r)) {
            server.proxyAll();
            PlazaWifiActivity activity = Robolectric.buildActivity(PlazaWifiActivity.class).setup().get();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(GuidActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, next).setup().get();
            String page = shadowOf(guide.getWebView()).getLastLoadedUrl();
            System.out.println("PlazaWifiActivity opened " + next.getComponent().getShortClassName() + ", which shows " + page);
            assertEquals("file:///android_asset/www/guid.html", page);
            // The check's URL has no path, so the server itself answers it 404: not online.
            server.awaitHits(1);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals(1, server.hits.get());
            assertEquals("没有正常链接星河中心WIFI", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void startOfflineShowsTheWifiButton() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        PlazaWifiActivity activity = Robolectric.buildActivity(PlazaWifiActivity.class).setup().get();

        Button button = activity.findViewById(R.id.btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.getText().toString().isEmpty());
        assertFalse(activity.isFinishing());
        System.out.println("PlazaWifiActivity offline shows the button \"" + button.getText() + "\"");
    }
}
