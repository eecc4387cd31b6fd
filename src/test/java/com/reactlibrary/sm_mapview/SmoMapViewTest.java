/*
 * Robolectric tests for the 2D map view. Each test lays out and draws a 400 by 400 view so that
 * its map loads, then sends Tag and Route commands through onReceive and checks the markers, lines
 * and camera of view.aMap. Markers are found by title, which the tests expect to be the point's
 * Description, and are told apart by the colour of their icon's centre pixel. Route searches go
 * through a local DrivingRouteServer started as a proxy.
 */
package com.reactlibrary.sm_mapview;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.ServiceSettings;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import routeserver.DrivingRouteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmoMapViewTest {
    /**
     * Expected centre-pixel colours of the plain tag, route start, route end and waypoint icons.
     */
    private static final int POINT = 0xff1a73e8, START = 0xff2e9e44, END = 0xffd93025, WAYPOINT = 0xfff29900;

    private final Host host = new Host();
    private final SmoMapViewManager manager = host.get("sm_mapview_SmoMapView");
    private final SmoMapView view = manager.createViewInstance(host.themedContext());
    private HttpServer server;

    /** The host lays the view out and draws it, which loads the map. */
    @Before
    public void show() {
        // Exact 400 px specs give the view a real size; idling the main looper then runs anything
        // posted to the main thread.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        // Only some tests start a server; the proxy properties are cleared so that no proxy
        // setting outlives the test.
        if (server != null) server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static WritableMap point(String id, double latitude, double longitude, String description) {
        WritableMap point = Arguments.createMap();
        point.putString("ID", id);
        point.putDouble("Latitude", latitude);
        point.putDouble("Longitude", longitude);
        point.putString("Description", description);
        return point;
    }

    /**
     * Sends {Source, Type, key: [items]} as onReceive's one argument; the key names the list, such
     * as Tag, Route or Point.
     */
    private void send(String source, String type, String key, WritableMap... items) {
        WritableMap params = Arguments.createMap();
        params.putString("Source", source);
        params.putString("Type", type);
        WritableNativeArray array = new WritableNativeArray();
        for (WritableMap item : items) array.pushMap(item);
        params.putArray(key, array);
        WritableNativeArray args = new WritableNativeArray();
        args.pushMap(params);
        manager.receiveCommand(view, manager.getCommandsMap().get("onReceive"), args);
    }

    /**
     * A route is an ID plus its ordered points under Point; an ID alone is enough for Remove.
     */
    private static WritableMap route(String id, WritableMap... points) {
        WritableMap route = Arguments.createMap();
        route.putString("ID", id);
        WritableNativeArray array = new WritableNativeArray();
        for (WritableMap point : points) array.pushMap(point);
        route.putArray("Point", array);
        return route;
    }

    private List<Marker> markers() {
        List<Marker> visible = new ArrayList<>();
        // Screen markers may lack a position or be hidden; only placed, visible ones count.
        for (Marker marker : view.aMap.getMapScreenMarkers()) {
            if (marker.getPosition() != null && marker.isVisible()) visible.add(marker);
        }
        return visible;
    }

    private Marker marker(String title) {
        for (Marker marker : markers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /** The lines that the map draws. */
    private int polylines() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Each drawn path adds a line starting "Path ["; two such lines split the text into three
        // pieces, which gives 2.
        return shadowOf(canvas).getDescription().split("\nPath \\[").length - 1;
    }

    private static int colour(Marker marker) {
        // The first icon's centre pixel, compared with the colour constants above.
        Bitmap icon = marker.getIcons().get(0).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void propsRedrawTheMap() {
        send("Tag", "Add", "Tag", point("a", 39.915, 116.404, "A"));
        manager.setZoomlevel(view, 12);
        assertEquals(12, view.aMap.getCameraPosition().zoom, 0.01);
        // Setting geotype to BD_09 re-places existing tags: the tag at (39.915, 116.404) is
        // expected near (39.909, 116.397).
        manager.setGeotype(view, "BD_09");
        LatLng converted = marker("A").getPosition();
        assertEquals(39.909, converted.latitude, 0.001);
        assertEquals(116.397, converted.longitude, 0.001);
    }

    @Test
    public void tagsAreAddedRemovedAndCleared() throws Exception {
        server = Host.serveDrawable("icon_nav_waypoint");
        WritableMap pictured = point("c", 39.93, 116.42, "C");
        pictured.putString("ImageUrl", "http://localhost:" + server.getAddress().getPort() + "/icon_nav_waypoint.png");

        // Of four tags, the one at (0, 0) gets no marker, and the %20 in a description shows as a
        // space. C has an image URL, so its marker appears only once the download finishes.
        send("Tag", "Add", "Tag", point("a", 39.91, 116.40, "A"), point("zero", 0, 0, "Zero"),
                point("b", 39.92, 116.41, "B%20b"), pictured);
        Host.waitFor(() -> marker("C") != null);
        assertEquals(3, markers().size());
        assertEquals(POINT, colour(marker("A")));
        assertEquals(POINT, colour(marker("B b")));
        assertEquals(WAYPOINT, colour(marker("C")));
        // The camera is expected at the middle of the three placed tags, latitude 39.91..39.93 and
        // longitude 116.40..116.42, so (0, 0) is left out.
        LatLng centre = view.aMap.getCameraPosition().target;
        assertEquals(39.92, centre.latitude, 0.002);
        assertEquals(116.41, centre.longitude, 0.002);

        // Remove matches on ID alone; the zero coordinates and empty description don't matter.
        send("Tag", "Remove", "Tag", point("a", 0, 0, ""));
        Host.waitFor(() -> marker("C") != null);
        assertNull(marker("A"));
        assertEquals(2, markers().size());

        send("Tag", "Clear", "Tag");
        assertTrue(markers().isEmpty());

        // A new query string keeps the image from being served from cache, so C is removed before
        // its download can finish. D then reuses the URL, and once D shows, the late image must
        // not bring C back.
        pictured.putString("ImageUrl", pictured.getString("ImageUrl") + "?uncached");
        send("Tag", "Add", "Tag", pictured);
        send("Tag", "Remove", "Tag", pictured);
        WritableMap later = point("d", 39.93, 116.42, "D");
        later.putString("ImageUrl", pictured.getString("ImageUrl"));
        send("Tag", "Add", "Tag", later);
        Host.waitFor(() -> marker("D") != null);
        assertNull(marker("C"));
    }

    @Test
    public void routesGetStartWaypointAndEndMarkers() {
        // The tests expect the first point of all routes to get the start icon, the last point the
        // end icon, the first point of a later route a waypoint icon, and the other points no
        // marker; each route draws one line.
        send("Route", "Add", "Route",
                route("r1", point("", 39.90, 116.40, "S"), point("", 39.95, 116.45, "M")),
                route("r2", point("", 40.00, 116.50, "W"), point("", 40.10, 116.60, "E")));
        assertEquals(3, markers().size());
        assertEquals(START, colour(marker("S")));
        assertNull(marker("M"));
        assertEquals(WAYPOINT, colour(marker("W")));
        assertEquals(END, colour(marker("E")));
        assertEquals(2, polylines());
        LatLng centre = view.aMap.getCameraPosition().target;
        // The centre is the middle of all points: latitude 39.90..40.10 gives 40.0, and longitude
        // 116.40..116.60 gives 116.5.
        assertEquals(40.0, centre.latitude, 0.01);
        assertEquals(116.5, centre.longitude, 0.01);

        send("Route", "Remove", "Route", route("r2"));
        // With r2 gone, M is the last point and takes the end icon.
        assertEquals(END, colour(marker("M")));
        send("Route", "Clear", "Route");
        assertTrue(markers().isEmpty());
    }

    @Test
    public void driveRouteSearchDrawsTheRouteAndItsPoints() throws Exception {
        // The search runs against the local proxy with a key set; markers appear asynchronously,
        // so the test waits for the end one.
        server = DrivingRouteServer.startAsProxy();
        ServiceSettings.getInstance().setApiKey("host-key");
        send("Route", "Search", "Point", point("", 39.90, 116.40, "From"), point("", 39.95, 116.45, "Via"),
                point("", 40.00, 116.50, "To"));
        Host.waitFor(() -> marker("To") != null);
        assertEquals(START, colour(marker("From")));
        assertEquals(WAYPOINT, colour(marker("Via")));
        assertEquals(END, colour(marker("To")));
        assertTrue(polylines() > 0);
        // Centre latitude 39.95 lies midway between From at 39.90 and To at 40.00.
        assertEquals(39.95, view.aMap.getCameraPosition().target.latitude, 0.01);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driveRouteSearchFailuresToast() throws Exception {
        // No proxy is started yet, so the search fails and the toast carries the error code.
        send("Route", "Search", "Point", point("", 39.90, 116.40, "From"), point("", 40.00, 116.50, "To"));
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("搜索失败:1804", ShadowToast.getTextOfLatestToast());

        server = DrivingRouteServer.startAsProxy();
        ServiceSettings.getInstance().setApiKey("");
        // The toast record is reset so the next wait sees only the new toast; with the key
        // blanked, the search reports a key error and draws no end marker.
        ShadowToast.reset();
        send("Route", "Search", "Point", point("", 39.90, 116.40, "From"), point("", 40.00, 116.50, "To"));
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("高德key错误", ShadowToast.getTextOfLatestToast());
        assertNull(marker("To"));
    }

    @Test
    public void tagTapSendsItsIdWhenTagcallbackIsOn() {
        send("Tag", "Add", "Tag", point("zero", 0, 0, "Zero"), point("a", 39.91, 116.40, "A"));
        // With tagcallback on, tapping A's info window sends a topChange event through
        // receiveEvent, whose map holds A's ID.
        manager.setTagcallback(view, true);
        view.onInfoWindowClick(marker("A"));
        Object[] call = host.context.getJSCalls().get(0);
        assertEquals("receiveEvent", call[0]);
        assertEquals("topChange", call[2]);
        assertEquals("a", ((WritableMap) call[3]).getString("ID"));
    }

    /**
     * Taps A's info window, presses the button at the given index in the chooser dialog's custom
     * row, and expects the dialog to be dismissed.
     */
    private void choose(int button) {
        view.onInfoWindowClick(marker("A"));
        Dialog chooser = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) chooser.findViewById(android.R.id.custom);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(button).performClick();
        assertFalse(chooser.isShowing());
    }

    @Test
    public void tagTapOffersTheNavigationApps() {
        send("Tag", "Add", "Tag", point("a", 39.91, 116.40, "A"), point("b", 39.92, 116.41, "B"));
        // With tagcallback off, the three buttons launch three navigation apps by URI scheme; the
        // second button carries A's latitude and longitude as dlat and dlon.
        manager.setTagcallback(view, false);
        choose(0);
        assertTrue(shadowOf(host.activity).getNextStartedActivity().getDataString().startsWith("baidumap://map/direction?destination=latlng:39.91"));
        choose(1);
        assertEquals("androidamap://route?sourceApplication=softname&dlat=39.91&dlon=116.4&dname=终点&dev=0&m=0&t=2",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        choose(2);
        assertTrue(shadowOf(host.activity).getNextStartedActivity().getDataString().startsWith("qqmap://map/routeplan?type=drive"));

        // From here a start with no resolving activity fails, so the second choice shows the
        // not-installed toast and nothing reaches JavaScript.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(1);
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertTrue(host.context.getJSCalls().isEmpty());
    }

    @Test
    public void markerTapShowsItsInfoWindow() {
        send("Tag", "Add", "Tag", point("a", 39.91, 116.40, "A"));
        Marker tapped = marker("A");
        // A marker tap is consumed; the view swaps in a new marker object with the same place and
        // icon and shows its info window.
        assertTrue(view.onMarkerClick(tapped));
        Marker shown = marker("A");
        assertNotSame(tapped, shown);
        assertEquals(1, markers().size());
        assertEquals(POINT, colour(shown));
        assertEquals(39.91, shown.getPosition().latitude, 1e-9);
        assertTrue(shown.isInfoWindowShown());
    }
}
