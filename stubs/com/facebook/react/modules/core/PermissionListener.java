// Stand-in for React Native's PermissionListener: the bridge can't run on a desktop JVM.
package com.facebook.react.modules.core;

public interface PermissionListener {
    /** Returns true when the listener is done and may be removed. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
