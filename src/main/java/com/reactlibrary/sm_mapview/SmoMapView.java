/*
 * Wraps an AMap 2D MapView in a FrameLayout so React Native can show tag markers, drawn routes and
 * a driving-route search, all supplied as ReadableMaps. updateMapView edits three lists (tags,
 * routes, search points), and reloadMapView redraws them in a fixed order once the map has loaded:
 * setMapTagData clears the map and draws tags, setMapRouteData draws polylines and moves the
 * camera, and setMapSearchData starts an asynchronous drive-route query. That query's callback,
 * onDriveRouteSearched, draws the path and its markers. Points are converted with marsCoords when
 * geotype is BD_09, and tapping a marker's info window either sends a tag ID to JavaScript or
 * offers to open an external map app for navigation.
 */
package com.reactlibrary.sm_mapview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * The view registers itself in the constructor as the listener for info-window clicks, map load,
 * marker clicks and route-search results, so all those callbacks arrive on this instance.
 */
public class SmoMapView extends FrameLayout implements AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener , RouteSearch.OnRouteSearchListener{
    private static String TAG = "RNSMOBILERMAP";
    private Context mContext;
    private ReactApplicationContext mReactContext;

    /**
     * Compared case-insensitively with "BD_09"; only that value makes every drawing path run
     * points through marsCoords, and any other value leaves coordinates as given.
     */
    private String _geotype = "";
    /**
     * Used only by centerMap when exactly one tag point and no route points are shown; every other
     * case fits the camera to bounds instead.
     */
    private double _zoomlevel = 17;
    /**
     * When true, a tap on a tag's info window emits an event to JavaScript instead of opening the
     * navigation dialog; it is read only at click time, so changing it needs no redraw.
     */
    private boolean _tagcallback = true;

    /**
     * Stays false until onMapLoaded, and reloadMapView does nothing while it is false, so data and
     * props set earlier are drawn only once the map reports it has loaded.
     */
    private boolean loadView;
    /**
     * Holds only the tag points actually drawn, after conversion and after points with a zero
     * coordinate are dropped; centerMap fits them and onInfoWindowClick searches them.
     */
    private List<LatLng> mMapTagPoint;
    /** The tag of each entry of mMapTagPoint, at the same index. */
    private List<ReadableMap> mMapTagPointData;
    /**
     * Collects the points of every route in drawing order; openMap takes its first and last
     * entries as the navigation start and destination.
     */
    private List<LatLng> mMapRoutePoint;
    /**
     * Raw tag, route and search entries as received from JavaScript; each redraw rebuilds the map
     * from these lists.
     */
    private List<ReadableMap> mMapTag;
    private List<ReadableMap> mMapRoute;
    private List<ReadableMap> mMapSearch;

    /**
     * Shared by all marker-building code, including Glide callbacks; each use creates a new
     * MarkerOptions before filling it, so no settings carry over between markers.
     */
    private MarkerOptions markerOption;
    /**
     * The most recently tapped marker, which onMarkerClick removes and replaces.
     */
    private Marker marker;

    protected MapView m_map;
    protected AMap aMap;
    private RouteSearch routeSearch;
    private boolean _tagClick = false;
    /** Counts aMap.clear() calls, so an image that arrives after a clear adds no marker. */
    private int mClearCount = 0;
    /**
     * Passed as the driving mode of every DriveRouteQuery; nothing in this class changes it from
     * 0.
     */
    private int drivingMode = 0;
    private DriveRouteResult driveRouteResult;

    /**
     * The React context is kept for its current activity, which hosts the navigation dialog, the
     * external-app intents and their toasts.
     */
    public SmoMapView(Context context,ReactApplicationContext reactContext) {
        super(context);
        mContext = context;
        mReactContext = reactContext;
        loadView = false;
        mMapTagPoint = new ArrayList<>();
        mMapTagPointData = new ArrayList<>();
        mMapRoutePoint = new ArrayList<>();
        mMapTag = new ArrayList<>();
        mMapRoute = new ArrayList<>();
        mMapSearch= new ArrayList<>();

        // The MapView fills this layout and gets onCreate before getMap is called, so aMap is
        // ready for configuration in the lines below.
        m_map = new MapView(mContext);
        m_map.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(m_map);
        m_map.onCreate(null);
        aMap = m_map.getMap();
        //设置地图类型,白天普通地图
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = aMap.getUiSettings();
        //设置缩放比例尺
        uiSettings.setScaleControlsEnabled(true);
        //缩放按钮放大或缩小
        uiSettings.setZoomControlsEnabled(false);
        //设置信息窗口单击监听
        aMap.setOnInfoWindowClickListener(this);
        //设置地图加载完成监听
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        // Only driving searches are started, so onDriveRouteSearched is the only result callback
        // with any code.
        routeSearch = new RouteSearch(mContext);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * A new geotype changes how every stored point is converted, so everything is redrawn.
     */
    public void setGeotype(String geotype)
    {
        _geotype = geotype;
        reloadMapView();
    }

    /**
     * Redraws so that centerMap applies the new zoom in the single-tag case.
     */
    public void setZoomlevel(double zoomlevel)
    {
        _zoomlevel = zoomlevel;
        reloadMapView();
    }
    public void setTagcallback(boolean tagcallback)
    {
        _tagcallback = tagcallback;
    }

    /**
     * Order matters: setMapTagData clears the whole map, so it runs first, then routes are drawn
     * and centered, and the search query is started last because its result comes back
     * asynchronously.
     */
    public void reloadMapView()
    {
        if (loadView)
        {
            setMapTagData();
            setMapRouteData();
            setMapSearchData();
        }
    }
    /**
     * Source picks the list ("Tag" or "Route") and Type picks the edit: Clear, Remove by ID, Add,
     * or, for Route only, Search; unmatched values change nothing beyond clearing mMapSearch
     * before the redraw.
     */
    public void updateMapView(ReadableMap params)
    {
        String source = params.getString("Source");
        String type = params.getString("Type");
        // Search points are cleared on every update, so a search result survives only until the
        // next update of any kind.
        mMapSearch.clear();
        if (source.equals("Tag"))
        {
            if (type.equals("Clear"))
                mMapTag.clear();
            else if (type.equals("Remove"))
            {
                ReadableArray rmpoints = params.getArray("Tag");
                //遍历待删除的所有点
                for (int i = 0; i < rmpoints.size(); i++) {
                    //获取每个点对象
                    String rmID = rmpoints.getMap(i).getString("ID");
                    // Removing with j-- re-checks the element that shifts into slot j, so each
                    // entry with the ID goes: removing "a" from [a, a, b] leaves [b].
                    for (int j = 0; j < mMapTag.size(); j++) {
                        String ID = mMapTag.get(j).getString("ID");
                        if (ID.equals(rmID))
                            mMapTag.remove(j--);
                    }
                }
            }
            else if (type.equals("Add"))
            {
                ReadableArray addpoints = params.getArray("Tag");
                //遍历待添加的所有点
                for( int i = 0;i < addpoints.size(); i++){
                    //获取每个点对象
                    mMapTag.add(addpoints.getMap(i));
                }
            }
        }
        else if (source.equals("Route"))
        {
            if (type.equals("Clear"))
                mMapRoute.clear();
            else if (type.equals("Remove"))
            {
                ReadableArray rmpoints = params.getArray("Route");
                //遍历待删除的所有点
                for (int i = 0; i < rmpoints.size(); i++) {
                    //获取每个点对象
                    String rmID = rmpoints.getMap(i).getString("ID");
                    for (int j = 0; j < mMapRoute.size(); j++) {
                        String ID = mMapRoute.get(j).getString("ID");
                        if (ID.equals(rmID))
                            mMapRoute.remove(j--);
                    }
                }
            }
            else if (type.equals("Add"))
            {
                ReadableArray addpoints = params.getArray("Route");
                //遍历待添加的所有点
                for(int i = 0;i < addpoints.size(); i++){
                    //获取每个点对象
                    mMapRoute.add(addpoints.getMap(i));
                }
            }
            else if (type.equals("Search"))
            {
                // A search replaces all tags and routes, so the redraw shows only the searched
                // route and its markers.
                mMapTag.clear();
                mMapRoute.clear();
                ReadableArray points = params.getArray("Point");
                //遍历待添加的所有点
                for(int i = 0;i < points.size(); i++){
                    //获取每个点对象
                    mMapSearch.add(points.getMap(i));
                }
            }
        }
        //刷新标记显示
        reloadMapView();
    }

    /**
     * Clears every marker and line on the map, then redraws the tag list; route and search drawing
     * rely on this clear having happened first in reloadMapView.
     */
    public void setMapTagData()
    {
        aMap.clear();
        // Bumping the count makes customizeMarkerIcon drop any image still loading from before
        // this clear, so stale markers do not reappear.
        mClearCount++;
        mMapTagPoint.clear();
        mMapTagPointData.clear();
        if (mMapTag.size() == 0)
        {

        }
        else
        {
            try {
                //遍历所有标注点
                for (int i = 0; i < mMapTag.size(); i++) {
                    ReadableMap point = mMapTag.get(i);
                    LatLng p1 = new LatLng(point.getDouble("Latitude"), point.getDouble("Longitude"));
                    //判断底图，如果是百度地图所采用的是百度经纬度
                    if (_geotype.equalsIgnoreCase("BD_09")) {
                        p1 = marsCoords(p1);
                    }
                    String imageUrl = null;
                    // ImageUrl is optional and Description is required; both are URL-decoded as
                    // UTF-8 before use.
                    if (point.hasKey("ImageUrl"))
                        imageUrl = URLDecoder.decode(point.getString("ImageUrl"), "UTF-8");
                    String name = URLDecoder.decode(point.getString("Description"), "UTF-8");
                    // Both coordinates must be non-zero for the point to be drawn or stored; a tag
                    // at latitude 0 and longitude 116.3 is skipped.
                    if (p1.latitude != 0 && p1.longitude != 0) {
                        //保存这些点用来计算中心，和显示的时候使用
                        mMapTagPoint.add(p1);
                        // Added together with the point so that index i in both lists refers to
                        // the same tag.
                        mMapTagPointData.add(point);
                        // A custom image marker appears later, when its download completes, while
                        // the default icon marker is added immediately.
                        if (null != imageUrl && imageUrl.length() > 0) {
                            customizeMarkerIcon(imageUrl,p1,name);
                        } else {
                            markerOption = new MarkerOptions();
                            markerOption.position(p1);
                            markerOption.title(name);
                            markerOption.draggable(true);
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_point));
                            aMap.addMarker(markerOption);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not clear the map itself; it draws on top of what setMapTagData left, and with no
     * routes it only centers on the tags.
     */
    public void setMapRouteData() {
        mMapRoutePoint.clear();
        if (mMapRoute.size() == 0) {
            if (mMapTag.size() > 0)//在没有设置路线时，如果有标注点则设置中心点
                centerMap();
        } else {
            try {
                for (int i = 0; i < mMapRoute.size(); i++) {
                    // Each route holds a Point array; markers go only on route endpoints while
                    // every point feeds the polyline.
                    ReadableArray points = mMapRoute.get(i).getArray("Point");
                    for (int j = 0; j < points.size(); j++) {
                        ReadableMap point = points.getMap(j);
                        LatLng p1 = new LatLng(point.getDouble("Latitude"), point.getDouble("Longitude"));
                        //判断底图，如果是百度地图所采用的是百度经纬度
                        if (_geotype.equalsIgnoreCase("BD_09")) {
                            p1 = marsCoords(p1);
                        }
                        String name = URLDecoder.decode(point.getString("Description"), "UTF-8");
                        String imageUrl = null;
                        if (point.hasKey("ImageUrl"))
                            imageUrl = URLDecoder.decode(point.getString("ImageUrl"), "UTF-8");
                        mMapRoutePoint.add(p1);
                        // The end check comes first: with two 3-point routes, route 0 point 0 gets
                        // the start icon, route 1 point 0 the waypoint icon, route 1 point 2 the
                        // end icon, and the rest get no marker; a lone one-point route gets the
                        // end icon.
                        if (i == mMapRoute.size() - 1 && j == points.size() - 1) {
                            //添加终点标记
                            if (null != imageUrl && imageUrl.length() > 0) {
                                customizeMarkerIcon(imageUrl,p1,name);
                            }
                            else{
                                markerOption = new MarkerOptions();
                                markerOption.position(p1);
                                markerOption.title(name);
                                markerOption.draggable(true);
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_end));
                                aMap.addMarker(markerOption);
                            }
                        }
                        else if (j == 0) {
                            //添加起始点标记
                            if (null != imageUrl && imageUrl.length() > 0) {
                                customizeMarkerIcon(imageUrl,p1,name);
                            }
                            else{
                                        markerOption = new MarkerOptions();
                                        markerOption.position(p1);
                                        markerOption.title(name);
                                        markerOption.draggable(true);
                                        if (i == 0)
                                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_start));
                                        else
                                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_waypoint));
                                        aMap.addMarker(markerOption);
                            }
                        }
                    }
                    // The polyline uses every point collected so far, including earlier routes, so
                    // route i's line runs through the points of routes 0 to i in order.
                    PolylineOptions polylineOptions = new PolylineOptions().addAll(mMapRoutePoint).width(5).color(Color.BLUE);
                    aMap.addPolyline(polylineOptions);
                }
                if (mMapRoute.size() != 0)
                    centerMap();
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Needs at least two search points; it only starts the query, and the path and markers are
     * drawn in onDriveRouteSearched.
     */
    public void setMapSearchData()
    {
        if (mMapSearch.size() == 0) {

        }
        else
        {
            LatLonPoint startPoint = null, endPoint = null;
            List<LatLonPoint> passedByPoints = new ArrayList<>();
            try
            {
                if (mMapSearch.size() < 2)
                    return;
                for(int i = 0; i< mMapSearch.size(); i++){
                    ReadableMap point = mMapSearch.get(i);
                    LatLng p1 = new LatLng(point.getDouble("Latitude"),point.getDouble("Longitude"));
                    //判断底图，如果是百度地图所采用的是百度经纬度
                    if (_geotype.equalsIgnoreCase("BD_09")) {
                        p1 = marsCoords(p1);
                    }
                    String name=URLDecoder.decode(point.getString("Description"),"UTF-8");
                    // The first point is the origin, the last is the destination and the rest are
                    // waypoints; with four points, points 1 and 2 become waypoints, and with two
                    // the waypoint list is empty and null is passed.
                    if (i == 0)
                        startPoint = new LatLonPoint(p1.latitude,p1.longitude);
                    else if (i == mMapSearch.size() - 1)
                        endPoint = new LatLonPoint(p1.latitude,p1.longitude);
                    else {
                        passedByPoints.add(new LatLonPoint(p1.latitude,p1.longitude));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, e.toString());
            }
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.DriveRouteQuery query =
                    new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,
                            passedByPoints.isEmpty() ? null : passedByPoints,
                            null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            //路径规划地址和类型
            routeSearch.calculateDriveRouteAsyn(query);//异步路径规划驾车模式查询
        }
    }

    /**
     * Shifts the point by fixed offsets, then perturbs its polar radius and angle and converts
     * back to latitude and longitude, undoing baiduCoords; for example latitude 0.006, longitude
     * 0.0065 gives x = y = 0, so z = 0 and the result is (0, 0).
     */
    public LatLng marsCoords(LatLng coords)
    {
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = coords.longitude - 0.0065;
        double y = coords.latitude - 0.006;
        double z = sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * cos(theta);
        double gg_lat = z * sin(theta);
        return new LatLng(gg_lat,gg_lon);
    }

    /**
     * Inverse of marsCoords, used only to build coordinates for the first navigation app; (0, 0)
     * gives z = 0, so the result is latitude 0.006, longitude 0.0065.
     */
    private LatLng baiduCoords(LatLng coords)
    {
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x =  coords.longitude;
        double y = coords.latitude ;
        double z = sqrt(x * x + y * y) + 0.00002 * sin(y * x_pi);
        double theta = atan2(y, x) + 0.000003 * cos(x * x_pi);
        double bd_lon = z * cos(theta) + 0.0065;
        double bd_lat = z * sin(theta) + 0.006;
        return new LatLng(bd_lat,bd_lon);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * When the tapped marker's position is found among the drawn tag points, either the tag's ID
     * is sent to JavaScript or, with callbacks off, navigation targets that tag alone; otherwise
     * navigation uses the route or search endpoints.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        final LatLng point = marker.getPosition();
        // Reset on every tap so a previous tag tap does not make a later route tap navigate to a
        // single point.
        _tagClick = false;
        for(int i= 0; i< mMapTagPoint.size(); i++){
            if (point == mMapTagPoint.get(i)) {
                if (_tagcallback) {
                    ReadableMap touchTag = mMapTagPointData.get(i);
                    ReactContext reactContext = (ReactContext) getContext();
                    WritableMap event = Arguments.createMap();
                    event.putString("ID", touchTag.getString("ID"));
                    // The event is emitted as "topChange" for this view's id, carrying only the
                    // tag's ID, and no dialog is shown.
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topChange", event);
                    return;
                }
                _tagClick = true;
                break;
            }
        }
        // The button order fixes the positions openMap receives: 0, 1 and 2 for the three map
        // apps, and 3 for cancel.
        final String[] button = {"百度地图","高德地图","腾讯地图","取消"};
        new AlertView("请选择导航所需地图", null, null, null,
                button,
                mReactContext.getCurrentActivity(), AlertView.Style.Alert, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o,int position){
                openMap(position,point);
            }
        }).setCancelable(true).show();
    }
    /**
     * Position 3 does nothing; for tag taps only the destination is sent, and for route taps the
     * start and stop are picked below, with the first app getting baiduCoords-converted values and
     * the other two the drawn coordinates.
     */
    private void openMap(int position,LatLng point){
        if(position!=3){
            // Every point starts as the tapped position, and baiduCoords is precomputed for the
            // single-destination case of the first app.
            LatLng pointStart = point,pointStop = point,startCoords = point,stopCoords = point,baiduCoords = baiduCoords(point);
            if(_tagClick){
                pointStop = point;
            }
            else {
                // Drawn route points are preferred and are already converted; otherwise the first
                // and last search points are read raw and converted here, and with fewer than two
                // of them nothing opens.
                if (mMapRoutePoint.size() >= 2) {
                    pointStart = mMapRoutePoint.get(0);
                    pointStop = mMapRoutePoint.get(mMapRoutePoint.size() - 1);
                } else {
                    if (mMapSearch.size() < 2)
                        return;
                    ReadableMap point1 = mMapSearch.get(0);
                    pointStart = new LatLng(point1.getDouble("Latitude"), point1.getDouble("Longitude"));
                    ReadableMap point2 = mMapSearch.get(mMapSearch.size() - 1);
                    pointStop = new LatLng(point2.getDouble("Latitude"), point2.getDouble("Longitude"));
                    //判断底图，如果是百度地图所采用的是百度经纬度
                    if (_geotype.equalsIgnoreCase("BD_09")) {
                        pointStart = marsCoords(pointStart);
                        pointStop = marsCoords(pointStop);
                    }
                }
                startCoords = baiduCoords(pointStart);
                stopCoords = baiduCoords(pointStop);
            }
            // Any exception from building or starting the intent, such as no installed app
            // handling the scheme, shows a toast naming that app.
            if (position == 0) {
                try {
                    Uri uri;
                    if (_tagClick){
                        uri = Uri.parse("baidumap://map/direction?" + "destination=latlng:" + baiduCoords.latitude + "," + baiduCoords.longitude + "|name:终点" + "&mode=driving");
                    }
                    else{
                        uri = Uri.parse("baidumap://map/direction?" + "origin=latlng:" + startCoords.latitude + "," + startCoords.longitude + "|name:起点" + "&destination=latlng:" + stopCoords.latitude + "," + stopCoords.longitude + "|name:终点" + "&mode=driving");
                    }
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    mReactContext.getCurrentActivity().startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(mReactContext.getCurrentActivity(), "未安装百度地图", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (position == 1) {
                try {
                    Uri uri;
                    if (_tagClick){
                        // This app gets the drawn coordinates unchanged, with only the destination
                        // when a tag was tapped.
                        uri = Uri.parse("androidamap://route?" + "sourceApplication=softname" + "&dlat=" + pointStop.latitude + "&dlon=" + pointStop.longitude + "&dname=终点" + "&dev=0&m=0&t=2");
                    }
                    else {
                        uri = Uri.parse("androidamap://route?" + "sourceApplication=softname" + "&slat=" + pointStart.latitude + "&slon=" + pointStart.longitude + "&sname=起点" + "&dlat=" + pointStop.latitude + "&dlon=" + pointStop.longitude + "&dname=终点" + "&dev=0&m=0&t=2");
                    }
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    mReactContext.getCurrentActivity().startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(mReactContext.getCurrentActivity(), "未安装高德地图", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (position == 2) {
                try {
                    Uri uri;
                    if (_tagClick){
                        // With a tag tap the origin is left to the app's own location and only the
                        // destination coordinate is sent.
                        uri = Uri.parse("qqmap://map/routeplan?" + "type=drive" + "&from=我的位置" + "&to=终点" + "&tocoord=" + pointStop.latitude + "," + pointStop.longitude + "&policy=1" + "&referer=Velrilor");
                    }
                    else {
                        uri = Uri.parse("qqmap://map/routeplan?" + "type=drive" + "&from=起点" + "&fromcoord=" + pointStart.latitude + "," + pointStart.longitude + "&to=终点" + "&tocoord=" + pointStop.latitude + "," + pointStop.longitude + "&policy=1" + "&referer=Velrilor");
                    }
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    mReactContext.getCurrentActivity().startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(mReactContext.getCurrentActivity(), "未安装腾讯地图", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the tapped marker with a non-draggable copy that keeps its position, title and
     * first icon, then shows the info window only if it was hidden, so a second tap hides it;
     * returning true stops the SDK's own handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //防止marker手指点击本身的新实例会隐藏infowindow，所以进行判断
        boolean isShow = marker.isInfoWindowShown();
        //有了在本事件保存的marker，切换其他的marker时可以关闭marker的infowindow
        this.marker = marker;
        final LatLng point = marker.getPosition();
        String location = marker.getTitle();
        //获取本身的图标
        BitmapDescriptor image = marker.getIcons().get(0);
        //删除marker之后，再新增一个新的实例，让其获取焦点，显示infowindow
        this.marker.remove();
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(point);
        markerOption.visible(true);
        markerOption.draggable(false);
        markerOption.title(location);
        markerOption.icon(image);
        Marker marker1 = aMap.addMarker(markerOption);
        if(!isShow){
            //显示信息窗口
            marker1.showInfoWindow();
        }
        return true;
    }

    /**
     * First point at which drawing is allowed; props and data that arrived earlier are applied
     * now.
     */
    @Override
    public void onMapLoaded() {
        loadView = true;
        reloadMapView();
    }

    /**
     * With one tag and no route points it centers there at _zoomlevel; otherwise it fits every tag
     * and route point with 10 pixels of padding, and any exception only prints a message.
     */
    public void centerMap()
    {
        //获取标注点坐标的中心点
        try {
            LatLngBounds.Builder builder =  new LatLngBounds.Builder();
            if (mMapTagPoint.size() == 1 && mMapRoutePoint.size() == 0) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(mMapTagPoint.get(0)));
                aMap.moveCamera(CameraUpdateFactory.zoomTo((float)_zoomlevel));
            }
            else
            {
                for (int i=0; i< mMapTagPoint.size(); i++) {
                    LatLng p1 = mMapTagPoint.get(i);
                    builder.include(p1);
                }
                for (int i=0; i< mMapRoutePoint.size(); i++) {
                    LatLng p1 = mMapRoutePoint.get(i);
                    builder.include(p1);
                }
                LatLngBounds bounds = builder.build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,10));
            }
        }
        catch(Exception e) {
            System.out.println("坐标点错误信息");
        }
    }

    /**
     * Only the first returned path is drawn; search markers are added here, after the path, with
     * icons chosen by index (first start, last end, others waypoint) unless an image URL is given.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null
                    && driveRouteResult.getPaths().size() > 0) {
                this.driveRouteResult = driveRouteResult;
                DrivePath drivePath = this.driveRouteResult.getPaths()
                        .get(0);
                CustomRouteViewOvelay drivingRouteOverlay = new CustomRouteViewOvelay(
                        mContext, aMap, drivePath,
                        this.driveRouteResult.getStartPos(),
                        this.driveRouteResult.getTargetPos());
                drivingRouteOverlay.setView(Color.BLUE,5);
                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                // The overlay is removed before it is added and then zoomed to its span, so the
                // camera follows the searched route rather than centerMap.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();

                try
                {
                    //遍历所有标注点
                    for (int j = 0; j < mMapSearch.size(); j++) {
                        ReadableMap point = mMapSearch.get(j);
                        LatLng p1 = new LatLng(point.getDouble("Latitude"), point.getDouble("Longitude"));
                        //判断底图，如果是百度地图所采用的是百度经纬度
                        if (_geotype.equalsIgnoreCase("BD_09")) {
                            p1 = marsCoords(p1);
                        }
                        String name = URLDecoder.decode(point.getString("Description"), "UTF-8");
                        String imageUrl = null;
                        if (point.hasKey("ImageUrl"))
                            imageUrl = URLDecoder.decode(point.getString("ImageUrl"), "UTF-8");
                        if (null != imageUrl && imageUrl.length() > 0) {
                            customizeMarkerIcon(imageUrl,p1,name);
                        }
                        else{
                            markerOption = new MarkerOptions();
                            markerOption.position(p1);
                            markerOption.title(name);
                            markerOption.draggable(true);
                            if (j == 0)
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_start));
                            else if (j == mMapSearch.size() - 1)
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_end));
                            else
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_waypoint));
                            aMap.addMarker(markerOption);
                        }
                    }
                }
                catch(UnsupportedEncodingException e)
                {
                    Log.d(TAG, e.toString());
                }
            }
            else
                Toast.makeText(mContext, "没有搜索到路线", Toast.LENGTH_SHORT).show();
        }
        else if(errorCode==AMapException.CODE_AMAP_INVALID_USER_KEY)
        {
            Log.d(TAG, "高德key错误");
            Toast.makeText(mContext, "高德key错误", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mContext, "搜索失败:" + errorCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }

    /**
     * The loaded image must arrive as a BitmapDrawable, because the cast would throw otherwise.
     * The marker is added when loading finishes, unless the map was cleared meanwhile, and it
     * reuses the shared markerOption field.
     */
    private void customizeMarkerIcon(String url,LatLng point,String name)
    {
        // Captures the clear count at request time; the callback compares it with mClearCount to
        // tell whether a clear has happened since.
        final int clearCount = mClearCount;
        Glide.with(mContext)
                .load(url)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The bitmap becomes the marker icon only if the map still exists and has
                        // not been cleared since the request; otherwise the image is discarded.
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        Bitmap bm = bd.getBitmap();
                        if (null != aMap && clearCount == mClearCount) {
                            markerOption = new MarkerOptions();
                            markerOption.position(point);
                            markerOption.title(name);
                            markerOption.draggable(true);
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(bm));
                            aMap.addMarker(markerOption);
                        }
                    }
                });
    }
}
