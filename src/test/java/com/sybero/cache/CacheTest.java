/*
 * Robolectric tests of the cache layer. LocalCache, obtained with the application Context, stores
 * typed values and serializable objects, and SessionCache keeps values in a singleton. The static
 * facades Cache and CacheManager hand out those same instances and share one token, falling back
 * to MainApplication.globalContext when given a null Context. SharedPreferencesUtils reads and
 * writes keys inside a named storage, each name separate from the others.
 */
package com.sybero.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sybero.application.MainApplication;
import com.sybero.global.CacheManager;
import com.sybero.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void localCacheKeepsTypedValuesAndObjects() {
        Context app = RuntimeEnvironment.getApplication();
        LocalCache cache = LocalCache.getInstance(app);
        // getInstance hands back a shared instance that may hold values from other tests, so it is
        // cleared first; the count of 7 below depends on that.
        cache.clear();
        cache.put("i", 3);
        cache.put("l", 4L);
        cache.put("f", 1.5f);
        cache.put("d", 2.25);
        cache.put("b", true);
        cache.put("s", "text");
        cache.put("list", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(3, cache.getInt("i", 0));
        assertEquals(4L, cache.getLong("l", 0));
        assertEquals(1.5f, cache.getFloat("f", 0), 0);
        assertEquals(2.25, cache.getDouble("d", 0), 0);
        // A key never stored returns the given default.
        assertEquals(9.5, cache.getDouble("none", 9.5), 0);
        assertTrue(cache.getBoolean("b", false));
        assertEquals("text", cache.getString("s"));
        // The ArrayList is stored as a Serializable and comes back equal to the list it held.
        assertEquals(Arrays.asList("a", "b"), cache.getSerializable("list"));
        assertEquals(7, cache.getAll().size());

        cache.remove("s");
        assertFalse(cache.exists("s"));
        cache.clear();
        assertTrue(cache.getAll().isEmpty());
        assertNull(cache.get("list"));
    }

    @Test
    public void sessionCacheKeepsValuesInMemory() {
        SessionCache session = SessionCache.getInstance();
        // The singleton is cleared so the final size counts only this test's entries: two puts and
        // one remove leave 1.
        session.clear();
        session.put("n", 5);
        session.put("name", "ann");
        assertEquals(5, session.getInt("n", 0));
        assertEquals(1, session.getInt("missing", 1));
        assertEquals("ann", session.getString("name"));
        // Both facades return this very instance.
        assertSame(session, Cache.getSessionCache());
        assertSame(session, CacheManager.getSessionCache());
        session.remove("name");
        assertEquals(1, session.getAll().size());
    }

    @Test
    public void tokenAndLocalKeysFallBackToTheApplicationContext() {
        // Null-context calls below work because globalContext is the Robolectric application.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.globalContext);
        // A token set through one facade with a null Context is read back through the other,
        // either with or without a Context.
        Cache.setToken(null, "t-1");
        assertEquals("t-1", Cache.getToken(RuntimeEnvironment.getApplication()));
        assertEquals("t-1", CacheManager.getToken(null));
        CacheManager.setToken(null, "t-2");
        assertEquals("t-2", Cache.getToken(null));
        Cache.setLocalkey(null, "k", "v");
        assertEquals("v", CacheManager.getLocalCache(null).getString("k"));
        // The same LocalCache instance comes back whether the Context is null or the application.
        assertSame(Cache.getLocalCache(null), CacheManager.getLocalCache(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sharedPreferencesUtilsWorkPerStorage() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setStringSetItem(app, "box", "tags", new HashSet<>(Arrays.asList("x", "y")));
        SharedPreferencesUtils.setItem(app, "box", "k", "v");
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), SharedPreferencesUtils.getStringSetItem(app, "box", "tags", null));
        assertTrue(SharedPreferencesUtils.containsItem(app, "box", "k"));
        // Keys are scoped to a storage name: "other" does not see the key written to "box".
        assertFalse(SharedPreferencesUtils.containsItem(app, "other", "k"));
        SharedPreferencesUtils.removeItem(app, "box", "k");
        // After removal the given default comes back.
        assertEquals("none", SharedPreferencesUtils.getItem(app, "box", "k", "none"));
        SharedPreferencesUtils.clear(app, "box");
        assertTrue(SharedPreferencesUtils.getAll(app, "box").isEmpty());
    }
}
