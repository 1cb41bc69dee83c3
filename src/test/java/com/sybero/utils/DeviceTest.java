/*
 * Drives the device utilities against Robolectric's shadow system services: Reachability's network
 * queries and its receiver callbacks, the manifest-registered SystemServiceReceiver, the device
 * UUID from IdentifyCode, and MainApplication's start-up. network and connect set up the shadow
 * ConnectivityManager that the Reachability calls read, and each connect call replaces the wifi,
 * mobile and active entries before the next checks. The other tests read their inputs from the
 * shadow TelephonyManager, secure settings and the running application.
 */
package com.sybero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sybero.application.MainApplication;
import com.sybero.global.FileManager;
import com.sybero.receiver.SystemServiceReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The fourth ShadowNetworkInfo argument is availability; here availability, detailed state and
     * state all follow the connected flag.
     */
    static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * A null NetworkInfo leaves that kind, or the active network, absent.
     */
    static ConnectivityManager connect(NetworkInfo wifi, NetworkInfo mobile, NetworkInfo active) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(active);
        return cm;
    }

    @Test
    public void reachabilityTellsTheNetworkKind() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
        connect(wifi, network(ConnectivityManager.TYPE_MOBILE, false), wifi);
        assertTrue(Reachability.isNetworkConnected(app));
        assertTrue(Reachability.isWifiConnected(app));
        assertEquals(ConnectivityManager.TYPE_WIFI, Reachability.getConnectedType(app));
        // Wifi gives APN type 1 and the connected type TYPE_WIFI.
        assertEquals(1, Reachability.getAPNType(app));

        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
        shadowOf(mobile).setExtraInfo("CMNET");
        connect(network(ConnectivityManager.TYPE_WIFI, false), mobile, mobile);
        assertTrue(Reachability.isMobileConnected(app));
        // For mobile the APN type comes from the extra info: "CMNET" gives 3 and "cmwap" 2; it is
        // read at call time, so changing the same object changes the answer.
        assertEquals(3, Reachability.getAPNType(app));
        shadowOf(mobile).setExtraInfo("cmwap");
        assertEquals(2, Reachability.getAPNType(app));

        // Available but with state DISCONNECTED: every connection check is false, so availability
        // alone is not enough.
        NetworkInfo idleWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        connect(idleWifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED), idleWifi);
        assertFalse(Reachability.isWifiConnected(app));
        assertFalse(Reachability.isMobileConnected(app));
        assertFalse(Reachability.isNetworkConnected(app));

        // With no network info at all, the connected and APN types are both -1.
        connect(null, null, null);
        assertFalse(Reachability.isNetworkConnected(app));
        assertEquals(-1, Reachability.getConnectedType(app));
        assertEquals(-1, Reachability.getAPNType(app));
    }

    @Test
    public void connectionReceiverReportsEachChange() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        Reachability.ConnectionBroadcastReceiver receiver = new Reachability.ConnectionBroadcastReceiver(
                new Reachability.ConnectionReachabilityListener() {
                    public void connectedWifi() { events.add("wifi"); }
                    public void connectedMobile() { events.add("mobile"); }
                    public void connected() { events.add("connected"); }
                    public void disconnected() { events.add("disconnected"); }
                });
        Reachability.registerConnectionReceiver(app, receiver);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(app).getReceiversForIntent(change).contains(receiver));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
        // Mobile is also connected here, yet only "wifi" is reported, because the receiver follows
        // the active network.
        connect(wifi, network(ConnectivityManager.TYPE_MOBILE, true), wifi);
        receiver.onReceive(app, change);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
        connect(network(ConnectivityManager.TYPE_WIFI, false), mobile, mobile);
        receiver.onReceive(app, change);
        connect(null, null, null);
        receiver.onReceive(app, change);
        Reachability.unregisterConnectionReceiver(app, receiver);
        assertFalse(shadowOf(app).getReceiversForIntent(change).contains(receiver));
        // Each change with a network gives its kind followed by "connected"; a change with none
        // gives only "disconnected".
        assertEquals(List.of("wifi", "connected", "mobile", "connected", "disconnected"), events);
    }

    @Test
    public void manifestReceiverHearsBootAndConnectivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver comes from the manifest, so it is found for boot without any registration
        // in code.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(SystemServiceReceiver.ACTION_BOOT_COMPLETED)));
        Intent change = new Intent(SystemServiceReceiver.ACTION_CONNECTIVITY_CHANGE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
        // Mobile left null; only the wifi network is there.
        connect(wifi, null, wifi);
        // The first receiver found for the action is called directly, and its log lines under the
        // SystemServiceReceiver tag record the change event and then the wifi connection.
        shadowOf(app).getReceiversForIntent(change).get(0).onReceive(app, change);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SystemServiceReceiver")) {
            messages.add(item.msg);
        }
        assertEquals(List.of("监听到网络状态切换事件...", "当前连接到wifi网络..."), messages);
    }

    @Test
    public void uuidIsMadeOnceFromTheDeviceAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Device id, SIM serial and ANDROID_ID are the inputs the UUID is made from.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("89860012345");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        String uuid = IdentifyCode.readOrCreateUUID(app);
        // "89860012345".hashCode() is negative: it must fill the low half alone.
        assertEquals(new UUID("aid".hashCode(), ((long) "imei-1".hashCode() << 32) | ("89860012345".hashCode() & 0xffffffffL)).toString(), uuid);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("imei-2");
        // Once made, the UUID is read back: a new device id does not change it.
        assertEquals(uuid, IdentifyCode.readOrCreateUUID(app));
    }

    @Test
    public void applicationStartsItsCachesAndDirectories() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Start-up stores the application in the static globalContext.
        assertEquals(app, MainApplication.globalContext);
        assertNotNull(app.getSessionCache());
        assertNotNull(app.getLocalCache());
        FileManager files = app.getFileManager();
        assertTrue(files.getTempDirectory().isDirectory());
        // The temp directory is created directly under the root directory, alongside the image and
        // file caches.
        assertEquals(files.getRootDirectory(), files.getTempDirectory().getParentFile());
        assertTrue(files.getImagesCacheDirectory().isDirectory() && files.getFilesCacheDirectory().isDirectory());
        assertNotNull(AppUtils.getFullProcessName(app));
    }
}
