package com.velrilor.smc;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactlibrary.sm_maproute.SMOMapRouteManager;
import com.reactlibrary.sm_mapview.SmoMapViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The package that the React Native app registers: the native modules ApiModule, LoadingModule
 * and UtilsModule, and the views sm_mapview_SmoMapView and sm_maproute_MapRoute.
 */
public class SmcPackage implements ReactPackage {
    static {
        // UtilsModule.nativeInvoke lives in the native core.
        System.loadLibrary("smc");
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new ApiModule(reactContext),
                new LoadingModule(reactContext),
                new UtilsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new SmoMapViewManager(reactContext),
                new SMOMapRouteManager(reactContext));
    }
}
