/*
 * A React Native bridge module that shows and hides a spinning progress HUD from JavaScript. A
 * dedicated thread with its own Looper owns the HUD. The bridge methods only post messages to that
 * thread's Handler, so the HUD fields are read and written on that thread. INIT builds the HUD for
 * the current activity. SHOW_DIALOG labels and shows it, DISMISS_DIALOG hides it, and DISMISS_BACK
 * lets the back key cancel it and reports that cancel through the stored callback. Calls made
 * before the first INIT has built the HUD return without queuing anything.
 */
package com.velrilor.smc;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingModule extends ReactContextBaseJavaModule {
    private static final String TAG = "LoadingModule";

    /**
     * Null until INIT finds a current activity; set back to null when the HUD must be rebuilt for
     * a different activity.
     */
    private KProgressHUD mHud = null;
    /**
     * The activity the HUD was created for, compared with the current activity on each show.
     */
    private Activity mHudActivity = null;
    /**
     * Assigned by the worker thread once its Looper is prepared, so it is briefly null after
     * construction and again after a crash in the loop; every bridge method checks it.
     */
    private Handler mHandler = null;
    /**
     * Callback from the latest showLoading; invoked at most once on cancel, then cleared.
     */
    private Callback mCallBack = null;

    /**
     * The what field selects the handler case; arg1 records which bridge method sent a show.
     */
    private final static int DISMISS_DIALOG = 100;
    private final static int SHOW_DIALOG = 101;
    private final static int OPEN_DIALOG = 103;
    private final static int INIT = 102;
    private final static int DISMISS_BACK = 104;

    public LoadingModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // Creates mHandler and schedules the first INIT on the new thread.
        new MyHandlerThread().start();
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void showLoading(String msg, Callback cb) {
        Activity activity = getCurrentActivity();

        // If the HUD is not built yet, the call is dropped rather than queued.
        if (activity == null || mHud == null || mHandler == null)
            return;

        mCallBack = cb;

        Message message = new Message();
        message.what = SHOW_DIALOG;
        message.arg1 = SHOW_DIALOG;
        message.obj = msg;

        // Timeouts left by an earlier call are cleared and restarted. For a call at t=0,
        // back-cancel is enabled at 5000 ms and the HUD hides itself at 10000 ms unless
        // dismissLoading comes first.
        mHandler.removeMessages(DISMISS_DIALOG);
        mHandler.removeMessages(DISMISS_BACK);
        mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, 10000);
        mHandler.sendEmptyMessageDelayed(DISMISS_BACK, 5000);
        mHandler.sendMessage(message);
    }

    @ReactMethod
    public void openLoading(String msg) {
        Activity activity = getCurrentActivity();

        if (activity == null || mHud == null || mHandler == null)
            return;

        Message message = new Message();
        message.what = SHOW_DIALOG;
        message.arg1 = OPEN_DIALOG;
        message.obj = msg;

        // No auto-hide is scheduled, so the HUD stays up until dismissLoading. After 5 s it
        // becomes back-cancellable, and any callback left by an earlier showLoading is the one
        // invoked.
        mHandler.removeMessages(DISMISS_DIALOG);
        mHandler.removeMessages(DISMISS_BACK);
        mHandler.sendEmptyMessageDelayed(DISMISS_BACK, 5000);
        mHandler.sendMessage(message);
    }

    @ReactMethod
    public void dismissLoading() {
        if (mHandler == null) return;

        mHandler.removeMessages(DISMISS_DIALOG);
        mHandler.removeMessages(DISMISS_BACK);
        // Dropping a queued show keeps it from reopening the HUD after this dismiss.
        mHandler.removeMessages(SHOW_DIALOG);
        mHandler.sendEmptyMessage(DISMISS_DIALOG);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Dismiss on teardown so the HUD does not outlive the bridge, then end the looper thread.
        dismissLoading();
        if (mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so myLooper is that thread's Looper. Because it
                    // is queued after the dismiss, the HUD is hidden before the loop ends.
                    Looper.myLooper().quit();
                }
            });
    }

    /**
     * Worker thread that prepares a Looper, installs the Handler that owns every HUD operation,
     * and restarts itself with fresh state if a message throws.
     */
    public class MyHandlerThread extends Thread {

        @Override
        public void run() {

            // Must run before a Handler can be bound to this thread's Looper.
            Looper.prepare();

            mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case DISMISS_DIALOG:
                            if (mHud != null)
                                mHud.dismiss();
                            break;

                        case SHOW_DIALOG:
                            // A HUD built for an activity that has since been replaced is built
                            // again for the current one.
                            if (mHud != null && mHudActivity != getCurrentActivity()) {
                                mHud = null;
                                // Runs INIT synchronously inside this message so the rebuilt HUD
                                // is used at once. If no activity exists, INIT only schedules a
                                // retry and this show does nothing.
                                handleMessage(obtainMessage(INIT));
                            }
                            if (mHud != null)
                            {
                                // Clearing cancellable undoes a back-cancel enabled by an earlier
                                // DISMISS_BACK.
                                mHud.setLabel(msg.obj.toString()).setCancellable(false);
                                // Repeated shows only change the label.
                                if (!mHud.isShowing()) {
                                    mHud.show();
                                }
                            }

                            break;

                        case DISMISS_BACK:
                            if (mHud != null) {
                                // The back key now cancels the HUD, and the listener sends
                                // {cancel: true} to JavaScript.
                                mHud.setCancellable(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (mCallBack != null) {
                                            WritableMap data = Arguments.createMap();
                                            data.putBoolean("cancel", true);
                                            mCallBack.invoke(data);
                                        }

                                        mCallBack = null;
                                    }
                                });
                            }
                            // falls through to INIT
                        case INIT:
                            // The HUD is normally already built when falling through from
                            // DISMISS_BACK, so this only acts when mHud is null.
                            if (mHud == null) {
                                if (getCurrentActivity() != null) {
                                    mHudActivity = getCurrentActivity();
                                    mHud = KProgressHUD.create(getCurrentActivity())
                                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                            .setAnimationSpeed(1)
                                            .setDimAmount(0.5f)
                                            .setGraceTime(500)
                                            .setCancellable(false);
                                } else {
                                    // Keeps retrying every 200 ms until an activity exists.
                                    mHandler.sendEmptyMessageDelayed(INIT, 200);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            };

            mHandler.sendEmptyMessageDelayed(INIT, 200);

            try {
                // An exception from a handler ends the loop. State is cleared and a new thread
                // rebuilds the Handler and the HUD; bridge calls are ignored in between.
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();

                mHandler = null;
                mHud = null;

                new MyHandlerThread().start();
            }
        }
    }

}
