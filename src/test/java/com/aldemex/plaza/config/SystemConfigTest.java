/*
 * Tests of SystemConfig's URL helpers: getURL prefixes relative paths with BASE and keeps absolute
 * URLs, urlReplace fills {name} placeholders by position, list, array or map, and getFileURL
 * percent-encodes only the file name.
 */
package com.aldemex.plaza.config;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SystemConfigTest {

    /**
     * Every expected value is built from this base, so it must match the base SystemConfig
     * prefixes.
     */
    static final String BASE = "http://m.shop.example/android";

    @Test
    public void getUrlPrefixesPathsButLeavesFullUrls() {
        assertEquals(BASE + "/index", SystemConfig.getURL("/index"));
        assertEquals(BASE + "/member", SystemConfig.getURL("member"));
        // A null path yields the base followed by a single "/", while an empty argument array
        // yields the bare base.
        assertEquals(BASE + "/", SystemConfig.getURL((String) null));
        assertEquals("http://127.0.0.1/a", SystemConfig.getURL("http://127.0.0.1/a"));
        assertEquals("http://m.shop.example/x", SystemConfig.getURL("http://m.shop.example/x"));
        assertEquals(BASE, SystemConfig.getURL(new Object[0]));
        // The single argument 5 fills {id}; {y}, left without a value, becomes its plain name.
        assertEquals(BASE + "/goods/5/sku/y", SystemConfig.getURL("/goods/{id}/sku/{y}", 5));
    }

    @Test
    public void urlReplaceFillsPlaceholdersByPositionOrName() {
        assertEquals(BASE + "/a/5/y", SystemConfig.urlReplace("/a/{x}/{y}", (Object) "5"));
        assertEquals(BASE + "/a/2/1", SystemConfig.urlReplace("/a/{x}/{y}", Arrays.<Object>asList("2", "1")));
        assertEquals(BASE + "/a/3/y", SystemConfig.urlReplace("/a/{x}/{y}", new String[] {"3"}));
        // A map fills by name, so only {y} becomes 7 and {x} falls back to "x".
        assertEquals(BASE + "/a/x/7", SystemConfig.urlReplace("/a/{x}/{y}", Collections.<String, Object>singletonMap("y", 7)));
        // With an empty array the template comes back as is, without the base prefix.
        assertEquals("/a/{x}", SystemConfig.urlReplace("/a/{x}", new String[0]));
    }

    @Test
    public void getFileUrlEncodesOnlyTheFileName() {
        // The directory keeps its space while the file name's space becomes %20.
        assertEquals(BASE + "/img dir/a%20b.png", SystemConfig.getFileURL("img dir/a b.png"));
        assertEquals("", SystemConfig.getFileURL(""));
    }
}
