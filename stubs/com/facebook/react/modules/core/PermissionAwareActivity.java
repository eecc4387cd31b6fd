// Stand-in for React Native's PermissionAwareActivity: the bridge can't run on a desktop JVM.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
