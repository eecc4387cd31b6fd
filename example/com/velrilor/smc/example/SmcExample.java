package com.velrilor.smc.example;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.velrilor.smc.ApiModule;
import com.velrilor.smc.SmcPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the React Native host's part: makes the app's context and activity, loads SmcPackage and
 * calls ApiModule.checkMemory as JavaScript would, printing what the callback got.
 * Run: mvn -B test -Dtest=SmcExample
 */
@RunWith(RobolectricTestRunner.class)
public class SmcExample {
    @Test
    public void run() {
        ReactActivity activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        for (NativeModule module : new SmcPackage().createNativeModules(context)) {
            if (module.getName().equals("ApiModule")) {
                ((ApiModule) module).checkMemory(new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        System.out.println("ApiModule.checkMemory answered " + args[0]);
                    }
                });
            }
        }
    }
}
