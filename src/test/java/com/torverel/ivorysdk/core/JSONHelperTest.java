/*
 * Exercises JSONHelper's conversions among JSON text, JSONObject, Bundle and Map, in plain and
 * flattened form. One sample document holds a string, an int, a long, a double, a boolean, a mixed
 * array and an object nested two levels deep. The launcher activity is built before each test.
 * Malformed input is expected to throw JSONException, and an empty Bundle converts to null.
 */
package com.torverel.ivorysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quavera.skateparty2lite.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {
    /**
     * 12345678901 is larger than Integer.MAX_VALUE (2147483647), so "l" can only come through as a
     * long.
     */
    private static final String JSON = "{\"s\":\"FooA\",\"i\":7,\"l\":12345678901,\"d\":1.5,\"b\":true,"
            + "\"arr\":[\"x\",2,[3]],\"obj\":{\"sub\":\"FooC\",\"n\":{\"deep\":false}}}";

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void convertsBetweenJsonBundlesAndMaps() throws JSONException {
        JSONObject plain = JSONHelper.JsonStringToJson(JSON, false);
        assertEquals("FooC", plain.getJSONObject("obj").getString("sub"));
        assertEquals(3, plain.getJSONArray("arr").length());

        // One level flattened: array items by index, nested entries by position, parent keys dropped.
        JSONObject flat = JSONHelper.JsonStringToJson(JSON, true);
        assertFalse(flat.has("arr") || flat.has("obj"));
        // Array items take the parent key plus their index: arr0, arr1 and arr2. The inner [3] is
        // left as an array.
        assertEquals("x", flat.get("arr0"));
        assertEquals(2, flat.get("arr1"));
        assertEquals(3, flat.getJSONArray("arr2").getInt(0));
        // Object entries take their own key plus their position in the object: "sub" at position 0
        // becomes sub0, and "n" at position 1 becomes n1, which still holds an object.
        assertEquals("FooC", flat.get("sub0"));
        assertFalse(flat.getJSONObject("n1").getBoolean("deep"));

        Bundle flatBundle = JSONHelper.JsonStringToBundle(JSON, true);
        assertEquals("FooA", flatBundle.getString("s"));
        assertEquals(7, flatBundle.getInt("i"));
        assertEquals(12345678901L, flatBundle.getLong("l"));
        assertEquals(1.5, flatBundle.getDouble("d"), 0);
        assertTrue(flatBundle.getBoolean("b"));
        // The bundle flattens one level further than the flattened JSON: arr2's inner [3] becomes
        // arr20 (parent key plus index), and the object under n1 becomes deep0 (entry key plus
        // position 0).
        assertEquals(3, flatBundle.getInt("arr20"));
        assertFalse(flatBundle.getBoolean("deep0", true));

        Bundle nested = JSONHelper.JsonToBundle(new JSONObject(JSON), false);
        // Without flattening, arrays become serializable lists (nested arrays become lists too)
        // and objects become nested Bundles.
        assertEquals(Arrays.asList("x", 2, Collections.singletonList(3)), nested.getSerializable("arr"));
        assertFalse(nested.getBundle("obj").getBundle("n").getBoolean("deep", true));

        // Converting back to JSON keeps the long value and produces exactly one key for each
        // bundle entry.
        JSONObject back = new JSONObject(JSONHelper.BundleToJsonString(flatBundle));
        assertEquals(12345678901L, back.getLong("l"));
        assertEquals("FooC", back.getString("sub0"));
        assertEquals(flatBundle.size(), back.length());

        // In map form arrays become lists and objects become maps. JsonToMap on a parsed object
        // gives the same map.
        Map<String, Object> map = JSONHelper.JsonStringToMap(JSON, false);
        assertEquals(Arrays.asList("x", 2, Collections.singletonList(3)), map.get("arr"));
        assertEquals(Collections.singletonMap("deep", false), ((Map<?, ?>) map.get("obj")).get("n"));
        assertEquals("x", JSONHelper.JsonStringToMap(JSON, true).get("arr0"));
        assertEquals(map, JSONHelper.JsonToMap(new JSONObject(JSON)));
        // A JSON null inside an object stays JSONObject.NULL rather than becoming a Java null.
        assertEquals(Arrays.asList(1, Collections.singletonMap("a", JSONObject.NULL)),
                JSONHelper.RecursiveJsonToList(new JSONArray("[1,{\"a\":null}]")));
    }

    @Test
    public void malformedJsonThrowsAndAnEmptyBundleGivesNull() throws JSONException {
        assertThrows(JSONException.class, () -> JSONHelper.JsonStringToJson("{\"a\":", false));
        assertThrows(JSONException.class, () -> JSONHelper.JsonStringToBundle("not json", true));
        // A top-level array is rejected by the map conversion.
        assertThrows(JSONException.class, () -> JSONHelper.JsonStringToMap("[1,2]", false));
        // An empty Bundle gives null, not "{}".
        assertNull(JSONHelper.BundleToJsonString(new Bundle()));
    }
}
