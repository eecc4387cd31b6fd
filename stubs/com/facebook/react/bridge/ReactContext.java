// Stand-in for React Native's ReactContext: the bridge can't run on a desktop JVM. The host's side
// sets the current activity, hands activity results on and reads what reached JavaScript.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.ReactActivity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    /** Each call that reached a JS module: the method's name followed by its arguments. */
    private final List<Object[]> mJSCalls = new CopyOnWriteArrayList<>();
    private volatile Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    int count = args == null ? 0 : args.length;
                    Object[] call = new Object[count + 1];
                    call[0] = method.getName();
                    if (count > 0) System.arraycopy(args, 0, call, 1, count);
                    mJSCalls.add(call);
                    return null;
                }));
    }

    // The host's side.

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (activity instanceof ReactActivity) {
            ((ReactActivity) activity).setReactContext(this);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public List<Object[]> getJSCalls() {
        return mJSCalls;
    }
}
