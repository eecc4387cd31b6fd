/*
 * Customises AMap's 2D driving route overlay so the line color and width come from fields set
 * through setView, and start and end markers use this module's drawables.
 */
package com.reactlibrary.sm_mapview;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class CustomRouteViewOvelay extends DrivingRouteOverlay {
    /**
     * Both fields default to 0 until setView is called, so the getters below return 0 before then.
     */
    public int color;
    public float lineWidth;

    public CustomRouteViewOvelay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, drivePath, start, end);
    }

    @Override
    protected float getBuslineWidth() {
        return lineWidth;
    }

    /**
     * Left empty, so this step adds no start or end markers.
     */
    @Override
    protected void addStartAndEndMarker() {
    }

    @Override
    protected int getDriveColor() {
        return color;
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_end);
    }

    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_start);
    }

    /**
     * 设置视图
     * @param color
     * @param width
     */
    public void setView(int color, float width){
        this.color = color;
        this.lineWidth = width;
    }
}
