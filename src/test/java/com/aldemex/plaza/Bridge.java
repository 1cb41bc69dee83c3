package com.aldemex.plaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/** Stands in for the page's script: calls a container's plugins through its Cordova bridge and reads the answers. */
public class Bridge {

    /** A callback whose results the test reads. */
    public static class Call extends CallbackContext {
        final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        Call(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        /** The next result, running the main looper while the plugin works; null after five seconds. */
        public PluginResult await() throws InterruptedException {
            for (int i = 0; i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                PluginResult result = results.poll(20, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
    }

    /** A field of an object that its class or a superclass declares, whatever its access. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no " + name + " in " + object);
    }

    /** The Cordova web view of an activity, fragment or dialog. */
    public static CordovaWebView appView(Object container) throws Exception {
        return field(container, "appView");
    }

    public static CordovaPlugin plugin(Object container, String service) throws Exception {
        return appView(container).getPluginManager().getPlugin(service);
    }

    /** Calls service.action(args) the way cordova.exec does, and returns the pending call. */
    public static Call exec(Object container, String service, String action, Object... args) throws Exception {
        CordovaWebView webView = appView(container);
        Call call = new Call(webView);
        webView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), call);
        return call;
    }

    /** The text of the first TextView in a view tree, or null. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
