/*
 * Exercises the reflection-based bean conversions in TransformUtils, the null-returning readers in
 * JsonUtils and the name-based lookups in ResourceUtils, each test building its input inline and
 * asserting on the result. The nested beans supply the edge cases: a field without accessors, a
 * class without a no-argument constructor, and setters whose types differ from what JSON or a map
 * carries. Robolectric supplies the Android org.json classes and the application resources the
 * last test reads.
 */
package com.sybero.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldemex.plaza.R;
import com.sybero.core.engine.ExpressOption;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A bean with one field that has no getter or setter. */
    public static class Partial {
        private String name = "n";
        /**
         * Has neither getter nor setter, so it triggers the getter check when mapping and the
         * setter check when a JSON key names it.
         */
        private int hidden;

        public String getName() {
            return name;
        }
    }

    /** A bean with no no-argument constructor. */
    public static class NoDefault {
        /**
         * The only constructor takes an argument, so no no-argument constructor exists and
         * transform throws ConstructorNotFoundException.
         */
        public NoDefault(int x) {
        }
    }

    /** A bean with fields that JSON and maps carry in other types. */
    public static class Kinds {
        /**
         * JSON parses 7 as an integer and 1.5 as a double, so the test checks that the values
         * arrive narrowed to short and float.
         */
        private short s;
        private float f;
        private char c;
        private Thread.State state;
        /**
         * Filled from a Map rather than JSON, so the map path of transform is checked as well.
         */
        private int n;

        public void setS(short s) {
            this.s = s;
        }

        public void setF(float f) {
            this.f = f;
        }

        public void setC(char c) {
            this.c = c;
        }

        public void setState(Thread.State state) {
            this.state = state;
        }

        public void setN(int n) {
            this.n = n;
        }
    }

    @Test
    public void narrowCharEnumAndPrimitiveFieldsAreSet() throws Exception {
        Kinds kinds = TransformUtils.transform(new JSONObject("{\"s\":7,\"f\":1.5,\"c\":\"y\",\"state\":\"BLOCKED\"}"), Kinds.class);
        assertEquals(7, kinds.s);
        assertEquals(1.5f, kinds.f, 0);
        assertEquals('y', kinds.c);
        assertEquals(Thread.State.BLOCKED, kinds.state);
        assertEquals(4, TransformUtils.transform(java.util.Collections.<String, Object>singletonMap("n", 4), Kinds.class).n);
    }

    @Test
    public void beansTurnIntoMapsAndJsonAndBack() throws Exception {
        ExpressOption option = TransformUtils.transform(
                new JSONObject("{\"title\":\"T\",\"showBackward\":false,\"showType\":2,\"extraParams\":{\"a\":[1,{\"b\":2}]}}"),
                ExpressOption.class);
        assertEquals("T", option.getTitle());
        assertFalse(option.getShowBackward());
        assertEquals(Integer.valueOf(2), option.getShowType());
        // Nested JSON inside extraParams comes back as plain Java collections: the array
        // [1,{"b":2}] becomes a List holding 1 and a Map, so equality with Arrays.asList holds.
        assertEquals(Arrays.asList(1, java.util.Collections.singletonMap("b", 2)), option.getExtraParams().get("a"));

        // With true, fields without getters are tolerated; the test expects no target key in the
        // result, and the JSON never named one.
        Map<String, Object> map = TransformUtils.transform2Map(option, true);
        assertEquals("T", map.get("title"));
        assertFalse(map.containsKey("target"));
        JSONObject json = TransformUtils.jsonWithObject(option, false);
        assertEquals(2, json.getInt("showType"));
        assertEquals("T", TransformUtils.transform(map, ExpressOption.class).getTitle());

        List<ExpressOption> list = TransformUtils.transform2List(new JSONArray("[{\"title\":\"a\"},{\"title\":\"b\"}]"), ExpressOption.class);
        assertEquals("b", list.get(1).getTitle());
        assertArrayEquals(new String[] {"x", "y"}, (String[]) TransformUtils.transform2Array(new JSONArray("[\"x\",\"y\"]"), String[].class));
        // With true, nested JSONArrays become nested Lists, so [1,[2]] equals a List holding 1 and
        // a List holding 2.
        assertEquals(Arrays.asList(1, Arrays.asList(2)), TransformUtils.transform2List(new JSONArray("[1,[2]]"), true));
        // Converts JSON to a map and back and compares exact text, so the check depends on both
        // conversions keeping keys in input order, k before l.
        assertEquals("{\"k\":{\"n\":1},\"l\":[1,2]}", TransformUtils.jsonWithMap(
                TransformUtils.transform2Map(new JSONObject("{\"k\":{\"n\":1},\"l\":[1,2]}"), true)).toString());
        assertEquals("[1,\"a\"]", TransformUtils.jsonArrayWithValues(1, "a").toString());
        assertEquals("v", TransformUtils.jsonWithKeysAndValues("k", "v").getString("k"));
    }

    @Test
    public void transformsReportWhatTheBeanLacks() throws Exception {
        // Only name has a getter, so the tolerant mapping yields one entry and skips hidden.
        assertEquals(1, TransformUtils.transform2Map(new Partial(), true).size());
        try {
            TransformUtils.transform2Map(new Partial(), false);
            fail();
        } catch (TransformUtils.GetterNotFoundException expected) {
        }
        try {
            TransformUtils.transform(new JSONObject("{\"hidden\":1}"), Partial.class);
            fail();
        } catch (TransformUtils.SetterNotFoundException expected) {
        }
        try {
            TransformUtils.transform(new JSONObject(), NoDefault.class);
            fail();
        } catch (TransformUtils.ConstructorNotFoundException expected) {
        }
        try {
            // An odd number of arguments leaves a key without a value, which is reported as a
            // JSONException.
            TransformUtils.jsonWithKeysAndValues("k");
            fail();
        } catch (JSONException expected) {
        }
        assertNull(TransformUtils.transform((JSONObject) null, ExpressOption.class));
    }

    @Test
    public void jsonUtilsAnswerNullForMissingOrMistypedValues() throws Exception {
        JSONObject json = new JSONObject("{\"n\":3,\"s\":\"x\",\"o\":{},\"a\":[true]}");
        assertEquals(Integer.valueOf(3), JsonUtils.getInteger(json, "n"));
        // A present key of the wrong type also yields null: "x" cannot be read as an integer.
        assertNull(JsonUtils.getInteger(json, "s"));
        assertNull(JsonUtils.getString(json, "missing"));
        assertEquals(0, JsonUtils.getJSONObject(json, "o").length());
        assertTrue(JsonUtils.getBoolean(JsonUtils.getJSONArray(json, "a"), 0));
        // The array's first element is the boolean true, so asking for it as an object gives null.
        assertNull(JsonUtils.getJSONObject(JsonUtils.getJSONArray(json, "a"), 0));
    }

    @Test
    public void resourcesAreFoundByName() {
        assertEquals(R.xml.express, ResourceUtils.getResourceId(RuntimeEnvironment.getApplication(), "express", "xml"));
        // An unknown name yields 0, Android's value for no resource.
        assertEquals(0, ResourceUtils.getResourceId(RuntimeEnvironment.getApplication(), "nothing", "xml"));
        assertEquals(RuntimeEnvironment.getApplication().getString(android.R.string.ok),
                ResourceUtils.replaceStringRes(RuntimeEnvironment.getApplication(), android.R.string.ok, new String[0]));
        int template = RuntimeEnvironment.getApplication().getResources().getIdentifier("cfTemplateForwarded", "string", "android");
        assertEquals("{0}: {1}", RuntimeEnvironment.getApplication().getString(template));
        // The arguments contain $ and a backslash, which a regex replacement would treat as a
        // group reference and an escape; expecting "$5: C:\x" checks that they are inserted
        // literally into {0} and {1}.
        assertEquals("$5: C:\\x", ResourceUtils.replaceStringRes(RuntimeEnvironment.getApplication(), template, new String[] {"$5", "C:\\x"}));
    }
}
