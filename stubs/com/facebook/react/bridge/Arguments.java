// Stand-in for React Native's Arguments: the bridge can't run on a desktop JVM.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
