/*
 * Converts React Native bridge maps to JSON text, and JSON objects back into writable bridge maps.
 * Each direction uses a pair of recursive overloads, one for objects and one for arrays, and each
 * calls the other for nested values. Numbers cross as doubles in both directions, so an integer 3
 * ends up as 3.0.
 */
package com.velrilor.smc;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts between React Native maps and JSON. A number that JSON can't hold (NaN, infinity)
 * throws JSONException.
 */
public class JsonUtils {
    /**
     * Builds the JSONObject recursively with toJson, then prints it without indentation; a nested
     * Map or Array becomes a nested object or array.
     */
    public static String react2jsonstr(ReadableMap map) throws JSONException {
        return toJson(map).toString();
    }

    /**
     * Each value takes the first branch that matches; JSONObject.NULL and any other class fall
     * through to putNull. Numbers go through doubleValue, so a long beyond 2^53 loses precision:
     * 9007199254740993 arrives as 9007199254740992.
     */
    public static WritableMap jsonToReact(JSONObject json) throws JSONException {
        WritableMap map = new WritableNativeMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, jsonToReact((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, jsonToReact((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putNull(key);
            }
        }
        return map;
    }

    /**
     * Array twin of the method above, reached only for nested arrays; elements keep their index
     * order.
     */
    private static WritableArray jsonToReact(JSONArray json) throws JSONException {
        WritableArray array = new WritableNativeArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(jsonToReact((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(jsonToReact((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushNull();
            }
        }
        return array;
    }

    /**
     * Inverse of jsonToReact: each key is switched on its bridge type and written with the
     * matching getter, recursing into maps and arrays.
     */
    private static JSONObject toJson(ReadableMap map) throws JSONException {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator keys = map.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (map.getType(key)) {
                case Null:
                    // JSONObject.NULL keeps the key; putting a Java null would remove the mapping
                    // instead.
                    json.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(key, map.getBoolean(key));
                    break;
                case Number:
                    // getDouble is used for every number, so an int 5 from JavaScript is stored as
                    // the double 5.0.
                    json.put(key, map.getDouble(key));
                    break;
                case String:
                    json.put(key, map.getString(key));
                    break;
                case Map:
                    json.put(key, toJson(map.getMap(key)));
                    break;
                case Array:
                    json.put(key, toJson(map.getArray(key)));
                    break;
            }
        }
        return json;
    }

    /**
     * Array form; JSONArray.put appends, so the output order matches the bridge array index by
     * index.
     */
    private static JSONArray toJson(ReadableArray array) throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    json.put(JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(array.getBoolean(i));
                    break;
                case Number:
                    json.put(array.getDouble(i));
                    break;
                case String:
                    json.put(array.getString(i));
                    break;
                case Map:
                    json.put(toJson(array.getMap(i)));
                    break;
                case Array:
                    json.put(toJson(array.getArray(i)));
                    break;
            }
        }
        return json;
    }
}
