// Stand-in for the onlylemi indoor MapView, which no reachable registry serves: shows the loaded
// bitmap, draws its layers over it, and drags the map on touch while touch is enabled.
package com.onlylemi.mapview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.onlylemi.mapview.library.layer.RouteLayer;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<RouteLayer> mLayers = new ArrayList<>();
    private MapViewListener mMapViewListener;
    private Bitmap mBitmap;
    private boolean mEnableTouch = true;
    private float mOffsetX, mOffsetY, mLastX, mLastY;

    public MapView(Context context) {
        super(context);
    }

    /** The result reaches the listener after this call returns, so one set just after hears it. */
    public void loadMap(final Bitmap bitmap) {
        mBitmap = bitmap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMapViewListener == null) {
                    return;
                }
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    mMapViewListener.onMapLoadSuccess();
                } else {
                    mMapViewListener.onMapLoadFail();
                }
            }
        });
        refresh();
    }

    public void setMapViewListener(MapViewListener mapViewListener) {
        mMapViewListener = mapViewListener;
    }

    public void addLayer(RouteLayer layer) {
        mLayers.add(layer);
    }

    public void cleanLayer() {
        mLayers.clear();
    }

    public void refresh() {
        invalidate();
    }

    public void setEnableTouch(boolean enableTouch) {
        mEnableTouch = enableTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mOffsetX, mOffsetY);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        for (RouteLayer layer : mLayers) {
            layer.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Only one-finger dragging is handled here, unlike the real map view, which also zooms and
     * rotates the map on touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableTouch) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mOffsetX += event.getX() - mLastX;
            mOffsetY += event.getY() - mLastY;
            refresh();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
