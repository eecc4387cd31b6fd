/*
 * Exposes SMOMapRoute to React Native under the name sm_maproute_MapRoute, creating one view per
 * JS component and forwarding props to its setters. JS drives drawing through a single command,
 * onReceive, whose first argument is a map naming a method: showRoute with a route array, or
 * clear. The color, width and arrow length props only take effect on routes drawn afterwards.
 */
package com.reactlibrary.sm_maproute;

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

public class SMOMapRouteManager extends SimpleViewManager<SMOMapRoute> {

    protected static final String REACT_CLASS = "sm_maproute_MapRoute";
    /**
     * Static, so every view instance shares the context from the most recent constructor call.
     */
    private static ReactApplicationContext mReactContext = null;

    public static final int COMMAND_ON_RECEIVE = 1;

    public SMOMapRouteManager(ReactApplicationContext context){
        mReactContext = context;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public SMOMapRoute createViewInstance(ThemedReactContext context) {
        return new SMOMapRoute(context,mReactContext);
    }

    /**
     * 发送控件事件
     * @param view
     * @param event
     */
    public void sendNativeEvent(View view,  WritableMap event){
        // Emits the map as a topChange event addressed to the view's id; the view's context must
        // be a ReactContext or the cast throws.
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
    public void receiveCommand(SMOMapRoute view, int commandId, ReadableArray args) {
        switch (commandId){
            case COMMAND_ON_RECEIVE:{
                // Empty args, a missing method key, an unknown method name, or showRoute without a
                // route key are all ignored silently; method names match case-insensitively.
                if(args.size()>0){
                    ReadableMap params=args.getMap(0);
                    if(params.hasKey("method")){
                        String method=params.getString("method");
                        if("showRoute".equalsIgnoreCase(method)){
                            if(params.hasKey("route")){
                                ReadableArray route=params.getArray("route");
                                view.showRoute(route);
                            }
                        }else if("clear".equalsIgnoreCase(method)){
                            view.clear();
                        }
                    }
                }
                break;
            }
        }
    }

    @ReactProp(name = "resource")
    public void setResource(SMOMapRoute view, String resource){
        view.setResource(resource);
    }
    /**
     * customType Color makes React Native convert a JS color value into the Integer passed here.
     */
    @ReactProp(name = "routeColor",customType = "Color")
    public void setRouteColor(SMOMapRoute view,  Integer routeColor){
        view.setRouteColor(routeColor);
    }
    @ReactProp(name = "routeWidth")
    public void setRouteWidth(SMOMapRoute view, double  routeWidth){
        view.setRouteWidth(routeWidth);
    }
    @ReactProp(name = "arrowLength")
    public void setArrowLength(SMOMapRoute view, double  arrowLength){
        view.setArrowLength(arrowLength);
    }
    @ReactProp(name = "enable")
    public void setEnable(SMOMapRoute view, boolean enable){
        view.setEnable(enable);
    }
}
