// Stand-in for the onlylemi indoor map view's RouteLayer, which no reachable registry serves: draws
// the route through nodeList[routeList[k]] with an arrow on each leg.
package com.onlylemi.mapview.library.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.onlylemi.mapview.library.MapView;

import java.util.List;

public class RouteLayer {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mArrowLength = 20;
    private List<PointF> mNodeList;
    private List<Integer> mRouteList;

    /**
     * The map view goes unused in this stub, and draw takes only a canvas, so no map matrix or
     * zoom is applied here, unlike the library's layer, which its MapView draws with the map's
     * current transform.
     */
    public RouteLayer(MapView mapView) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setArrowLength(float arrowLength) {
        mArrowLength = arrowLength;
    }

    public void setNodeList(List<PointF> nodeList) {
        mNodeList = nodeList;
    }

    public void setRouteList(List<Integer> routeList) {
        mRouteList = routeList;
    }

    public void draw(Canvas canvas) {
        if (mNodeList == null || mRouteList == null) {
            return;
        }
        Path path = new Path();
        for (int k = 0; k + 1 < mRouteList.size(); k++) {
            PointF from = mNodeList.get(mRouteList.get(k));
            PointF to = mNodeList.get(mRouteList.get(k + 1));
            path.moveTo(from.x, from.y);
            path.lineTo(to.x, to.y);
            // The arrow's two barbs at the leg's middle, 30 degrees off its direction.
            double angle = Math.atan2(to.y - from.y, to.x - from.x);
            float midX = (from.x + to.x) / 2, midY = (from.y + to.y) / 2;
            for (double barb : new double[]{angle + Math.PI * 5 / 6, angle - Math.PI * 5 / 6}) {
                path.moveTo(midX, midY);
                path.lineTo(midX + (float) (mArrowLength * Math.cos(barb)), midY + (float) (mArrowLength * Math.sin(barb)));
            }
        }
        canvas.drawPath(path, mPaint);
    }
}
