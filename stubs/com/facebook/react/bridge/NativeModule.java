// Stand-in for React Native's NativeModule: the bridge can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void onCatalystInstanceDestroy();
}
