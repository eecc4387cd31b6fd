// Stand-in for React Native's ReactActivity, the host's activity: it asks for permissions for a
// PermissionListener and hands activity results to the host's ReactContext.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

public class ReactActivity extends Activity implements PermissionAwareActivity {
    private ReactContext mReactContext;
    private PermissionListener mPermissionListener;

    public void setReactContext(ReactContext reactContext) {
        mReactContext = reactContext;
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A listener that answers true is done and is dropped.
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactContext != null) {
            mReactContext.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
