/*
 * Wraps a MapView from the onlylemi library as a React Native view that downloads a map image from
 * a URL and draws routes over it. setResource fetches the bitmap on a worker thread and hands it
 * to mHandler. The handler loads the bitmap into the map and waits for the load-success callback
 * before setting loadMap. Routes sent through showRoute before then are queued in mRouteList and
 * replayed by showRoutes once the map reports success. Each drawn route gets its own RouteLayer,
 * styled from the current color, width and arrow length fields.
 */
package com.reactlibrary.sm_maproute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.onlylemi.mapview.library.MapView;
import com.onlylemi.mapview.library.MapViewListener;
import com.onlylemi.mapview.library.layer.RouteLayer;
import com.onlylemi.mapview.library.utils.MapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
* 封装 com.onlylemi.mapview.library.MapView
* */
public class SMOMapRoute extends MapView {
    private static String TAG = "ReactNativeJS";
    /**
     * Gate for showRoute: it becomes true only in onMapLoadSuccess and is reset to false whenever
     * a new resource starts loading or a bitmap is handed to the map.
     */
    private boolean loadMap=false;
    /**
     * Holds routes received while loadMap is false; showRoutes draws and empties it after the map
     * loads.
     */
    private List<ReadableArray> mRouteList=new ArrayList<>();
    private RouteLayer mRouteLayer=null;
    private List<PointF> mNodesContract=null;
    private List<PointF> mNodes=null;
    /**
     * These style values are read only when showRoute builds a layer, so changing them does not
     * restyle routes already drawn.
     */
    private float routeWidth=6;
    private float arrowLength=20;
    private Integer routeColor = Color.BLUE;
    private Bitmap mImageBitmap=null;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view, and messages from the download thread are processed there. what 0
     * carries the bitmap; what 1, sent on download failure, falls to default and is ignored.
     */
    private Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    mImageBitmap = (Bitmap) msg.obj;
                    loadMap(mImageBitmap);
                    // Cleared again after loadMap so routes keep queuing until the listener below
                    // reports success.
                    loadMap=false;
                    setMapViewListener(new MapViewListener() {
                        @Override
                        public void onMapLoadSuccess() {
                            loadMap=true;
                            if(mRouteList.size()>0){
                                showRoutes(mRouteList);
                            }
                        }

                        @Override
                        public void onMapLoadFail() {

                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };
    private Context mContext;
    private ReactApplicationContext mReactContext;

    public SMOMapRoute(Context context,ReactApplicationContext reactContext) {
        super(context);
        this.mContext=context;
        this.mReactContext=reactContext;
        loadMap=false;
        mRouteList.clear();
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reloads the stored bitmap on every layout pass once one has arrived; nothing is loaded
        // before the first download completes.
        if(mImageBitmap!=null){
            loadMap(mImageBitmap);
        }
    }
    public void setResource(final String resource){
        // Routes arriving while the new image downloads are queued rather than drawn over the old
        // map.
        loadMap=false;
        new Thread(){
            @Override
            public void run() {
                super.run();

                // getBitmap does blocking network I/O, hence the separate thread; the result is
                // posted to mHandler instead of touching the view from here.
                Bitmap bitmap =getBitmap(resource);
                if(bitmap!=null){
                    Message msg=new Message();
                    msg.what = 0;
                    msg.obj = bitmap;
                    mHandler.sendMessage(msg);
                }else{
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }
    public void setRouteColor(Integer color){
        routeColor=color;
    }
    public void setRouteWidth(double width){
        routeWidth=(float)width;
    }
    public void setArrowLength(double length){
        arrowLength=(float)length;
    }
    public void setEnable(boolean enable){
        setEnableTouch(enable);
    }
    /**
     * Performs a GET with a 5-second connect timeout and decodes the body only on HTTP 200.
     * Returns null for any other status, for a malformed URL or other IOException, and when
     * BitmapFactory cannot decode the stream. It blocks, so call it off the UI thread.
     */
    public static Bitmap getBitmap(String imgUrl){
        try {
            URL fileUrl=new URL(imgUrl);
            HttpURLConnection conn=(HttpURLConnection)
                    fileUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                InputStream inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                conn.disconnect();
                return bitmap;
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    public void showRoute(ReadableArray route){
        // A route needs at least a start and an end point; shorter input shows a toast and is
        // dropped, not queued.
        if(route.size()<2){
            Toast.makeText(mReactContext.getCurrentActivity(), "路线信息错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if(loadMap){
            mRouteLayer = new RouteLayer(this);
            mRouteLayer.setColor(routeColor);
            mRouteLayer.setStrokeWidth(routeWidth);
            mRouteLayer.setArrowLength(arrowLength);

            // Edge pairs (j, j+1) for j from 0 to n-1, linking consecutive points; for n = 3 this
            // gives (0,1), (1,2), (2,3).
            mNodesContract=getNodesContactList(route.size());
            mNodes=getNodesList(route);
            MapUtils.init(mNodes.size(),mNodesContract.size());
            // Each call adds a further layer, so earlier routes stay visible until clear() removes
            // all layers.
            addLayer(mRouteLayer);
            // The path returned here is cleared right away; the drawn order is built by hand
            // below.
            List<Integer> routeList = MapUtils.getShortestDistanceBetweenTwoPoints(
                    mNodes.get(0), mNodes.get(route.size()-1), mNodes, mNodesContract);
            routeList.clear();

            // Drawing order is index n as start, then the interior points 1 to n-2, then n+1 as
            // end. For n = 4 this gives [4, 1, 2, 5], so input points 0 and n-1 are not listed.
            routeList.add(route.size()); //线路绘制起点
            for(int i=1;i<route.size()-1;i++) {
                routeList.add(i);
            }
            routeList.add(route.size()+1); //线路绘制终点
            mRouteLayer.setNodeList(mNodes);
            mRouteLayer.setRouteList(routeList);
            refresh();
        }else{
            Log.d(TAG, "界面还没有形成");
            // Queued without further checks; the size check above runs again when it is replayed.
            mRouteList.add(route);
        }
    }
    public void showRoutes(List<ReadableArray> routeList){
        Log.d(TAG, "界面形成,重新渲染");
        for(int i=0;i<routeList.size();i++){
            showRoute(routeList.get(i));
        }
        // Emptied only after the loop so iteration is unaffected; when passed mRouteList this
        // drains the queue.
        routeList.clear();
    }
    void clear(){
        cleanLayer();
        refresh();
    }
    /**
     * Each route entry must be an array whose first two numbers are x and y; both are read with
     * getInt.
     */
    public static List<PointF> getNodesList(ReadableArray route){
        List<PointF> nodes=new ArrayList<>();
        for(int i=0;i<route.size();i++) {
            ReadableArray node=route.getArray(i);
            nodes.add(new PointF(node.getInt(0), node.getInt(1)));
        }
        return nodes;
    }
    public static List<PointF> getNodesContactList(int nodeLeng){
        List<PointF> nodesContact=new ArrayList<>();

        for(int j=0;j<nodeLeng;j++) {
            nodesContact.add(new PointF(j, (j + 1)));
        }
        return nodesContact;
    }
}
