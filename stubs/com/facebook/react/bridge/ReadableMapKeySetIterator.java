// Stand-in for React Native's ReadableMapKeySetIterator: the bridge can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
