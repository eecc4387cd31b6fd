// Stand-in for React Native's JavaScriptModule: the bridge can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
