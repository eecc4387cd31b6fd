/*
 * Robolectric tests for the map-route view. Each test gets the manager registered as
 * sm_maproute_MapRoute from Host, creates a view, serves a drawable over a local HTTP server as
 * the map image, and drives the view through the onReceive command and its props. Results are read
 * back by drawing the view onto a shadow canvas and inspecting what was recorded: a Bitmap entry
 * for the map and one painted path per route.
 */
package com.reactlibrary.sm_maproute;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.sun.net.httpserver.HttpServer;
import com.velrilor.smc.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMOMapRouteTest {
    private final Host host = new Host();
    private final SMOMapRouteManager manager = host.get("sm_maproute_MapRoute");
    private final SMOMapRoute view = manager.createViewInstance(host.themedContext());
    private HttpServer server;
    private String mapUrl;

    @Before
    public void serveMap() throws Exception {
        // A new server for each test; the URL uses whatever port the server reports, so no fixed
        // port is needed.
        server = Host.serveDrawable("icon_nav_point");
        mapUrl = "http://localhost:" + server.getAddress().getPort() + "/icon_nav_point.png";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Lets the download thread run until the map shows. */
    private void settle() throws InterruptedException {
        Host.waitFor(() -> hasMap(drawn()));
    }

    private Canvas drawn() {
        // A fresh canvas on each call, so path counts and indices refer to this one draw only.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /**
     * Sends {method, route: [[x, y], ...]} as the single argument of the onReceive command; with
     * no points, route is an empty array.
     */
    private void send(String method, int[]... points) {
        WritableMap params = Arguments.createMap();
        params.putString("method", method);
        WritableNativeArray route = new WritableNativeArray();
        for (int[] point : points) {
            WritableNativeArray xy = new WritableNativeArray();
            xy.pushDouble(point[0]);
            xy.pushDouble(point[1]);
            route.pushArray(xy);
        }
        params.putArray("route", route);
        WritableNativeArray args = new WritableNativeArray();
        args.pushMap(params);
        manager.receiveCommand(view, manager.getCommandsMap().get("onReceive"), args);
    }

    private static boolean hasMap(Canvas canvas) {
        // The description has one drawing call per line, so the map's Bitmap call may sit in the
        // middle or be the last line.
        return shadowOf(canvas).getDescription().contains("\nBitmap\n") || shadowOf(canvas).getDescription().endsWith("\nBitmap");
    }

    private static RectF bounds(Canvas canvas, int path) {
        RectF bounds = new RectF();
        // Paths are indexed in draw order; exact bounds are computed.
        shadowOf(canvas).getDrawnPath(path).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void resourceLoadsTheMapImage() throws Exception {
        manager.setResource(view, mapUrl.replace("icon_nav_point", "none"));
        settle();
        assertFalse(hasMap(drawn()));
        manager.setResource(view, mapUrl);
        settle();
        assertTrue(hasMap(drawn()));
    }

    @Test
    public void showRouteWaitsForTheMapThenDraws() throws Exception {
        // Both routes arrive before any map is set: the one-point route is refused with a toast,
        // and nothing is drawn yet.
        send("showRoute", new int[]{10, 10}, new int[]{60, 80}, new int[]{110, 10});
        send("showRoute", new int[]{5, 5});
        assertEquals("路线信息错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(drawn()).getPathPaintHistoryCount());

        manager.setResource(view, mapUrl);
        settle();
        Canvas canvas = drawn();
        // The earlier three-point route is drawn once the map loads; its bounds span x 10..110 and
        // y 10..80, in the default blue.
        assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());
        assertEquals(new RectF(10, 10, 110, 80), bounds(canvas, 0));
        assertEquals(0xFF0000FF, shadowOf(canvas).getDrawnPathPaint(0).getColor());

        // A later route adds a second path rather than replacing the first.
        send("showRoute", new int[]{150, 150}, new int[]{190, 150});
        assertEquals(2, shadowOf(drawn()).getPathPaintHistoryCount());
    }

    @Test
    public void clearRemovesTheRoutes() throws Exception {
        manager.setResource(view, mapUrl);
        settle();
        send("showRoute", new int[]{10, 10}, new int[]{110, 10});
        // Clear drops every path but keeps the map image.
        send("clear");
        Canvas canvas = drawn();
        assertEquals(0, shadowOf(canvas).getPathPaintHistoryCount());
        assertTrue(hasMap(canvas));
    }

    @Test
    public void stylePropsShapeTheNextRouteAndEnableSwitchesTouch() throws Exception {
        manager.setResource(view, mapUrl);
        settle();
        manager.setRouteColor(view, 0xFFFF0000);
        manager.setRouteWidth(view, 9);
        manager.setArrowLength(view, 30);
        send("showRoute", new int[]{10, 100}, new int[]{110, 100});
        Canvas canvas = drawn();
        assertEquals(0xFFFF0000, shadowOf(canvas).getDrawnPathPaint(0).getColor());
        assertEquals(9, shadowOf(canvas).getDrawnPathPaint(0).getStrokeWidth(), 0);
        // The route is horizontal at y 100, so its line has zero height; the 30 px height of the
        // bounds comes from the arrowhead set by arrowLength.
        assertEquals(30, bounds(canvas, 0).height(), 0.01);

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
        // The same down event at (50, 50) is refused while the view is disabled and consumed once
        // it is enabled.
        manager.setEnable(view, false);
        assertFalse(view.dispatchTouchEvent(down));
        manager.setEnable(view, true);
        assertTrue(view.dispatchTouchEvent(down));
    }
}
