// Stand-in for React Native's SimpleViewManager: the bridge can't run on a desktop JVM.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
