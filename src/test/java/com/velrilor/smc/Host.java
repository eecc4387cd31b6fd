/*
 * Recreates a running React Native app for tests: a set-up ReactActivity, a
 * ReactApplicationContext resumed on it, and each native module and view manager that SmcPackage
 * creates, stored by name for get. Helpers serve an image over HTTP, wait for background work, and
 * capture what a module answers.
 */
package com.velrilor.smc;

import android.os.Looper;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Plays the React Native app: makes the context and the activity and loads SmcPackage. */
public class Host {
    /**
     * setup() takes the activity through create, start and resume.
     */
    public final ReactActivity activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(activity);
    private final Map<String, Object> loaded = new HashMap<>();

    public Host() {
        context.onHostResume(activity);
        SmcPackage smcPackage = new SmcPackage();
        // Modules and view managers share one map, so a later entry with the same name replaces an
        // earlier one.
        for (NativeModule module : smcPackage.createNativeModules(context)) loaded.put(module.getName(), module);
        for (ViewManager manager : smcPackage.createViewManagers(context)) loaded.put(manager.getName(), manager);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        // An unknown name gives null, and a wrong T fails at the caller's assignment.
        return (T) loaded.get(name);
    }

    /** Serves one of the project's drawables at /<name>.png on a loopback HTTP server. */
    public static HttpServer serveDrawable(String name) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/" + name + ".png"));
        // Port 0 lets the system pick a free port, so callers read the port from getAddress() and
        // must stop the server themselves.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/" + name + ".png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Lets other threads run, up to five seconds of real time, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms give five real seconds and up to 20 s on the main looper's clock. On
        // timeout the method returns quietly, so callers must assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public ThemedReactContext themedContext() {
        return new ThemedReactContext(context, activity);
    }

    /** What JavaScript gets back: a callback's arguments or a promise's outcome. */
    public static class Answer implements Callback, Promise {
        /**
         * Volatile so that an answer set on another thread is seen by the test thread.
         */
        public volatile Object[] args;

        public WritableMap map() {
            // After reject, args[0] is the code string, so this cast throws; null means nothing
            // has answered yet.
            return args == null ? null : (WritableMap) args[0];
        }

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }

        @Override
        public void resolve(Object value) {
            args = new Object[]{value};
        }

        @Override
        public void reject(String code, String message) {
            args = new Object[]{code, message};
        }
    }
}
