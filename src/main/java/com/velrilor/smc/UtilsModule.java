/*
 * Bridge module that passes a JavaScript parameter map to a native function and resolves the
 * promise with that function's JSON reply, converted back into a React map. On Android 6.0 and
 * later it first requests READ_PHONE_STATE at runtime if that permission is missing. The request's
 * params and promise are held in fields, and onRequestPermissionsResult either calls invoke again
 * or rejects. Before each native call it starts crash reporting, which happens only once per
 * process, using the current activity's application context. If no activity exists yet, it retries
 * once after a second.
 */
package com.velrilor.smc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsModule extends ReactContextBaseJavaModule implements PermissionListener{
    private static final String TAG = "UtilsModule";

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_PHONE = 222;
    /**
     * Static, so crash reporting is initialised once per process across module instances.
     */
    private static boolean mInitBugly = false;

    /**
     * Held for the permission round trip; a second invoke before the answer replaces them, so only
     * the latest promise is settled.
     */
    private ReadableMap mParams = null;
    private Promise mPromise = null;

    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void invoke(ReadableMap params, Promise promise) {

        // Android 6.0 手机状态权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            mParams = params;
            mPromise = promise;

            PermissionAwareActivity permissionAwareActivity = (PermissionAwareActivity) getCurrentActivity();

            if (permissionAwareActivity != null) {
                String[] PERMISSIONS = {
                        Manifest.permission.READ_PHONE_STATE
                };

                permissionAwareActivity.requestPermissions(PERMISSIONS, PERMISSION_READ_PHONE, this);
            }
        } else {

            Activity nowActivity = getCurrentActivity();

            if (nowActivity == null) {

                // One-shot check after 1000 ms. If there is still no activity, the flag stays
                // false and a later invoke tries again.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Activity nowActivity = getCurrentActivity();
                        if (nowActivity != null) {
                            initBugly(nowActivity);
                        }
                    }
                }, 1000);
            } else
                initBugly(nowActivity);

            try {
                // Round trip: React map to JSON string, into native code, JSON string back, then
                // to a WritableMap. Only JSONException becomes a rejection.
                String result_str = nativeInvoke(JsonUtils.react2jsonstr(params));
                JSONObject result = new JSONObject(result_str);
                WritableMap map = JsonUtils.jsonToReact(result);
                promise.resolve(map);
            } catch (JSONException e) {
                promise.reject("json error", e.getMessage());
            }
        }
    }

    public void initBugly(Activity nowActivity) {

        // The flag is set before setup, so re-entry during setup does not initialise twice.
        if (!mInitBugly) {
            // Bugly 初始化
            mInitBugly = true;

            Context appContext = nowActivity.getApplicationContext();
            String appId = "YOUR_BUGLY_APP_ID";
            boolean isDebug = false;
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
            // The device id from DeviceInfo tags crash reports. The channel is "RELEASE" because
            // isDebug is false.
            strategy.setDeviceID(DeviceInfo.getDeviceId(appContext));
            strategy.setAppChannel(isDebug ? "DEBUG" : "RELEASE");

            CrashReport.initCrashReport(appContext, appId, isDebug, strategy);

            BuglyLog.setCache(20480);
        }

    }

    @ReactMethod
    public void setFrameworkVersion(String version) {
        // Version string attached to later crash reports.
        CrashReport.setAppVersion(this.getReactApplicationContext(), version);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_READ_PHONE:
                // An interrupted request answers with no results, which counts as denied.
                boolean readPhoneGrant = grantResults.length > 0;

                // Fill with actual results from user
                if (grantResults.length > 0) {

                    // Any result that is not granted denies the request, so [GRANTED] gives true
                    // and [GRANTED, DENIED] gives false.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            readPhoneGrant = false;
                            break;
                        }
                    }
                }

                // Copies the original request, then replaces its "params" entry with a map that
                // carries readPhoneGrant.
                WritableMap param_map = Arguments.createMap();
                param_map.merge(mParams);
                WritableMap inside_param_map = Arguments.createMap();
                inside_param_map.putBoolean("readPhoneGrant", true);
                param_map.putMap("params", inside_param_map);

                if (readPhoneGrant) {
                    // Re-enters invoke; once granted, checkPermission returns false, so this
                    // reaches the native branch. On denial the stored promise is rejected.
                    invoke(param_map, mPromise);
                } else
                    mPromise.reject("permission denied", Manifest.permission.READ_PHONE_STATE);

                break;

            default:
        }

        // For the React Native PermissionListener, true means the listener may be removed after
        // this result.
        return true;

    }

    /**
     * Returns true when the permission is missing and must be requested. Any exception from the
     * check counts as not needing the request, so invoke goes straight to the native call.
     */
    public boolean checkPermission(String permission) {
        boolean needPermission = true;
        try {
            if (ContextCompat.checkSelfPermission(getCurrentActivity(), permission)
                    == PackageManager.PERMISSION_GRANTED) {
                needPermission = false;
            }
        } catch (Exception e) {
            needPermission = false;
        }

        return needPermission;
    }

    /**
     * Implemented in native code through JNI and called on the bridge thread that runs invoke.
     */
    private static native String nativeInvoke(String params);
}
