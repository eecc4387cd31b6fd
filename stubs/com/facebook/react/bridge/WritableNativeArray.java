// Stand-in for React Native's WritableNativeArray, backed by a Java list: the bridge's own is
// native code that can't run on a desktop JVM. Numbers are kept as doubles, as JavaScript has them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> mList = new ArrayList<>();

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public ReadableType getType(int index) {
        return ReadableType.of(mList.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mList.get(index);
    }

    @Override
    public double getDouble(int index) {
        return (Double) mList.get(index);
    }

    @Override
    public int getInt(int index) {
        return ((Double) mList.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mList.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mList.get(index);
    }

    @Override
    public void pushNull() {
        mList.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mList.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mList.add(value);
    }

    @Override
    public void pushString(String value) {
        mList.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        // This stub keeps the pushed array by reference and leaves it usable, unlike React Native,
        // whose native array takes over a pushed native array so that later use of it throws an
        // already-consumed error.
        mList.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        // Maps pushed here are likewise kept by reference rather than consumed as in React Native.
        mList.add(map);
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
