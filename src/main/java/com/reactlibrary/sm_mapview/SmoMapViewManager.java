/*
 * Registers SmoMapView with React Native as sm_mapview_SmoMapView and maps JS props and commands
 * onto it. The onReceive command passes its first argument map unchanged to updateMapView. The
 * geotype, zoomlevel and tagcallback props go to matching setters. sendNativeEvent can push a map
 * back to JS as a topChange event for a given view.
 */
package com.reactlibrary.sm_mapview;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

public class SmoMapViewManager extends SimpleViewManager<SmoMapView> {

    protected static final String REACT_CLASS = "sm_mapview_SmoMapView";
    /**
     * Static, shared by every view created, and replaced each time a manager is constructed.
     */
    private static ReactApplicationContext reactContext = null;

    public static final int COMMAND_ON_RECEIVE = 1;

    public SmoMapViewManager(ReactApplicationContext context){
        reactContext = context;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public SmoMapView createViewInstance(ThemedReactContext context) {
        return new SmoMapView(context,reactContext);
    }

    /**
     * 发送控件事件
     * @param view
     * @param event
     */
    public void sendNativeEvent(View view,  WritableMap event){
        // This local hides the static field; the event uses the view's own context, which must be
        // a ReactContext for the cast to succeed.
        ReactContext reactContext = (ReactContext) view.getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                view.getId(),
                "topChange",
                event);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("onReceive",COMMAND_ON_RECEIVE);
    }

    @Override
    public void receiveCommand(SmoMapView view, int commandId, ReadableArray args) {
        switch (commandId){
            case COMMAND_ON_RECEIVE:{
                // Calls without arguments are ignored, and any arguments after the first are
                // dropped.
                if(args.size()>0){
                    ReadableMap params=args.getMap(0);
                    view.updateMapView(params);
                }
                break;
            }
        }
    }



    @ReactProp(name = "geotype")
    public void setGeotype(SmoMapView view, String geotype){
        view.setGeotype(geotype);
    }
    /**
     * React Native passes the prop as a double, and it goes to SmoMapView unchanged.
     */
    @ReactProp(name = "zoomlevel")
    public void setZoomlevel(SmoMapView view, double zoomlevel){
        view.setZoomlevel(zoomlevel);
    }

    @ReactProp(name = "tagcallback")
    public void setTagcallback(SmoMapView view, boolean flag){
        view.setTagcallback(flag);
    }
}
