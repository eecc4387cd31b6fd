/*
 * Tests UtilsModule.invoke and the crash reporter settings it leaves behind. When READ_PHONE_STATE
 * is not granted, invoke asks for it and answers the promise only after the result is fed back
 * through the activity's onRequestPermissionsResult, which hands it to the listener that asked.
 * When the permission is already granted, the answer comes at once.
 */
package com.velrilor.smc;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final UtilsModule utils = host.get("UtilsModule");
    private final Host.Answer promise = new Host.Answer();

    @Before
    public void setDeviceId() {
        // Sets the secure ANDROID_ID that the crash reporter is later expected to report as its
        // device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
    }

    @Test
    public void invokeAsksForPhoneStateThenAnswersTheNativeCoresJson() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        WritableMap params = Arguments.createMap();
        params.putString("method", "login");
        // Numbers go in as doubles and come back as doubles, so they are checked with a delta of
        // 0.
        params.putDouble("count", 3);
        params.putBoolean("remember", true);
        params.putNull("token");
        WritableNativeArray list = new WritableNativeArray();
        list.pushString("a");
        list.pushDouble(1.5);
        params.putArray("list", list);
        utils.invoke(params, promise);
        // Nothing has answered yet, because the module is waiting for the permission result.
        assertNull(promise.args);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is set before the result is delivered, and the result reuses the request code
        // that the module asked with.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host.activity.onRequestPermissionsResult(shadowOf(host.activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer echoes every key that was sent, including the null token, and adds a params
        // map that records the grant.
        ReadableMap result = promise.map();
        assertEquals("login", result.getString("method"));
        assertEquals(3, result.getDouble("count"), 0);
        assertTrue(result.getBoolean("remember"));
        assertTrue(result.hasKey("token"));
        assertEquals("a", result.getArray("list").getString(0));
        assertEquals(1.5, result.getArray("list").getDouble(1), 0);
        assertTrue(result.getMap("params").getBoolean("readPhoneGrant"));

        // Answering also starts the crash reporter with this app id, this channel, and the device
        // id set in setDeviceId.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("RELEASE", CrashReport.getAppChannel());
        assertEquals("device-7", CrashReport.getDeviceID(app));
    }

    @Test
    public void invokeRejectsWhenPhoneStateIsDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        utils.invoke(Arguments.createMap(), promise);
        host.activity.onRequestPermissionsResult(shadowOf(host.activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Answer.reject keeps the code first, so args[0] is the rejection code.
        assertEquals("permission denied", promise.args[0]);
    }

    @Test
    public void invokeRejectsWhatJsonCantHold() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WritableMap params = Arguments.createMap();
        // JSON has no NaN, so turning these params into JSON fails.
        params.putDouble("value", Double.NaN);
        utils.invoke(params, promise);
        assertEquals("json error", promise.args[0]);
    }

    @Test
    public void setFrameworkVersionReachesTheCrashReporter() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        utils.invoke(Arguments.createMap(), promise); // starts the crash reporter
        utils.setFrameworkVersion("3.2.1");
        // invoke above started the reporter, and the version then shows as its app version.
        assertEquals("3.2.1", CrashReport.getAppVer());
    }
}
