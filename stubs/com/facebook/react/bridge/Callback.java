// Stand-in for React Native's Callback: the bridge can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
