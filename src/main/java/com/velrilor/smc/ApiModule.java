/*
 * Exposes device services to React Native JavaScript through this bridge module: memory and
 * status-bar queries, Bluetooth and Wi‑Fi checks, clipboard access, image-cache clearing,
 * screenshots, file listing, removal, opening and sharing, ping, a one-shot location fix and app
 * exit. Every method that takes a Callback replies with one map of named fields. Most reply before
 * returning, but takeScreenShot replies from the UI thread. The file picker and the location fix
 * reply later, through the single pending callback mCallBack. onActivityResult answers the picker,
 * mAMapLocationListener answers the location request, and getFileList also uses mCallBack for its
 * error replies.
 */
package com.velrilor.smc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements ActivityEventListener so the picker's result comes back through onActivityResult; the
 * constructor registers the listener.
 */
public class ApiModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String TAG = "ApiModule";

    private final static int SDCORD_FILE = 320;
    /**
     * Request code given to the file picker; onActivityResult acts only on this value and ignores
     * results for every other code.
     */
    private final static int REQUESTCODE_FROM_ACTIVITY = 321;

    /**
     * Static, so it holds the context of the most recently constructed instance;
     * getWIFILocalIpAdress and statusbarheight read services and resources through it.
     */
    private static ReactApplicationContext reactContext;

    /**
     * Pending reply for a deferred request, written by gotoSdFiles, getFileList and
     * getGpsLocation. Each path that answers it invokes it and then sets it back to null, so a
     * stored callback fires at most once, and a newer request replaces one still waiting.
     */
    private Callback mCallBack;

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Registers for activity results, then builds one location client that every getGpsLocation
     * call reuses, set up for a single high-accuracy result taken as the most accurate recent fix.
     */
    public ApiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.reactContext.addActivityEventListener(this);


        //初始化定位
        mLocationClient = new AMapLocationClient(reactContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        //获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);

        // The options take effect only once they are applied to the client here, before any
        // startLocation call.
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * JavaScript looks the module up under this exact name.
     */
    @Override
    public String getName() {
        return "ApiModule";
    }

    /**
     * 检查当前内存
     * @param callback
     */
    @ReactMethod
    public void checkMemory(Callback callback) {
        //得到运行的最大内存
        Runtime rt = Runtime.getRuntime();

        // maxMemory is the heap limit of this process, not the memory currently free.
        WritableMap response = Arguments.createMap();
        // Reported in megabytes on every API level: a 512 MB heap reports 512.
        int maxMemory = (int)(rt.maxMemory() / 1024L / 1024L);
        // Below KitKat any value under 256 is replaced by a fixed 128: a 64 MB heap on API 18
        // reports 128, while a 300 MB heap reports 300.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && maxMemory < 256)
        {
            maxMemory = 128;
        }
        response.putInt("maxMemory", maxMemory);
        callback.invoke(response);
    }

    /**
     * 跳转到蓝牙设置
     */
    @ReactMethod
    public void gotoBluetooth(){
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // With no current activity nothing is started and nothing is reported.
        if (activity != null)
            activity.startActivity(intent);
    }

    /**
     * 判断手机蓝牙状态，如果已经打开回调函数返回true，否则返回false
     * @param callback
     */
    @ReactMethod
    public void isOpenBlueTooth(Callback callback) {
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        WritableMap response = Arguments.createMap();
        // A null default adapter means the device has no Bluetooth; it is reported the same as a
        // switched-off adapter, enable false.
        if (blueadapter == null || !blueadapter.isEnabled()) {//BluetoothAdapter 为空  或者 蓝牙未开启
            response.putBoolean("enable", false);
            callback.invoke(response);
        } else {//蓝牙已开启
            response.putBoolean("enable", true);
            callback.invoke(response);
        }
    }

    /**
     * 清空缓存图片
     */
    @ReactMethod
    public void clearCache() {
        // Clears the main and small-image disk caches of the image pipeline; no memory cache is
        // cleared by this method.
        ImagePipelineFactory.getInstance().getMainFileCache().clearAll();
        ImagePipelineFactory.getInstance().getSmallImageFileCache().clearAll();
    }

    /**
     * 进入sd卡路径选择
     * @param callback
     */
    @ReactMethod
    public void gotoSdFiles(String filePath, Callback callback) {
        // The callback is stored before the activity check, so with no activity it stays pending
        // until another request replaces it. Otherwise the picker's result reaches it through
        // onActivityResult.
        mCallBack = callback;
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // Only a non-empty path is passed as the start directory; null or empty leaves the
            // picker at its own default location. Both branches allow several files to be picked.
            if(filePath != null && filePath.length() > 0) {
                new LFilePicker()
                        .withActivity(activity)
                        .withRequestCode(REQUESTCODE_FROM_ACTIVITY)
                        .withStartPath(filePath)
                        .withTitle("文件选择")
                        .withMutilyMode(true)
                        .withNotFoundBooks("至少选择一个文件")
                        .start();
            } else {
                new LFilePicker()
                        .withActivity(activity)
                        .withRequestCode(REQUESTCODE_FROM_ACTIVITY)
                        .withTitle("文件选择")
                        .withMutilyMode(true)
                        .withNotFoundBooks("至少选择一个文件")
                        .start();
            }

        }
    }

    /**
     * 截屏
     * @param callback
     */
    @ReactMethod
    public void takeScreenShot(final Callback callback) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // Drawing-cache calls must run on the UI thread, so capture, save and reply all happen
            // there; with no current activity the callback is never invoked.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = activity.getWindow().getDecorView();
                    // 允许当前窗口保存缓存信息
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache();
                    Bitmap b1 = view.getDrawingCache();
                    // 获取状态栏高度
                    Rect frame = new Rect();
                    activity.getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(frame);
                    // frame.top is the first row below the status bar, so it serves as the
                    // status-bar height.
                    int statusBarHeight = frame.top;
                    System.out.println(statusBarHeight);
                    // 获取屏幕长和高
                    int width = activity.getWindowManager().getDefaultDisplay().getWidth();
                    // The crop starts at row statusBarHeight and keeps height minus that many
                    // rows: a 1080 by 1920 display with a 72-pixel status bar gives a 1080 by 1848
                    // bitmap.
                    int height = activity.getWindowManager().getDefaultDisplay().getHeight();
                    // 去掉状态栏
                    Bitmap bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
                            height - statusBarHeight);
                    // The drawing cache is destroyed only after the crop has been taken from it.
                    view.destroyDrawingCache();

                    // Every call writes the same file name in the external cache directory, so
                    // each screenshot replaces the previous one; mkdir creates only the
                    // UploadImage level.
                    File thumbDir = new File(activity.getExternalCacheDir() + "/UploadImage/");
                    if (!thumbDir.exists()) {
                        thumbDir.mkdir();
                    }
                    String path = activity.getExternalCacheDir() + "/UploadImage/shotpicture.png";

                    // Quality 80 is passed to the save helper. The reply below judges success only
                    // by whether a file exists at the path afterwards.
                    FileUtils.saveBitmapToSD(bitmap, path, 80);

                    WritableMap response = Arguments.createMap();

                    File file = new File(path);
                    if (file.exists()) {
                        response.putBoolean("success", true);
                        response.putString("path", "file://" + path);
                    } else {
                        response.putString("path", "");
                        response.putBoolean("success", false);
                        response.putString("error", "save image faild");
                    }
                    callback.invoke(response);
                }
            });
        }
    }

    /**
     * 删除文件
     * @param filePath
     * @param callback
     */
    @ReactMethod
    public void removeFile(String filePath, Callback callback) {
        // error stays empty on success. A missing file and a file that cannot be deleted give
        // different messages, and both give success false.
        boolean success = false;
        String error = "";
        File file = new File(filePath);
        if(file.exists()) {
            boolean flag = file.delete();

            if(flag) {
                success = true;
            } else {
                error = "error to remove file";
            }
        } else {
            error = "file not exist";
        }
        WritableMap response = Arguments.createMap();
        response.putBoolean("success", success);
        response.putString("error", error);
        callback.invoke(response);
    }

    /**
     * 获取文件列表
     * @param filePath
     * @param callback
     */
    @ReactMethod
    public void getFileList(String filePath, Callback callback) {
        // The callback is stored so callBackWithError can answer the error cases. The success path
        // answers directly and then clears it.
        mCallBack = callback;
        File f = new File(filePath);
        if (!f.exists()) {
            callBackWithError("filePath not exist");
        } else {
            // listFiles returns null when the path is not a directory or cannot be read, and both
            // cases are reported as not have permission.
            File[] files = f.listFiles();
            if (files == null) {
                callBackWithError("not have permission");
            } else {
                WritableArray list = new WritableNativeArray();
                for (File _file : files) {
                    // Subdirectories and other non-regular entries are skipped. Entries keep the
                    // order listFiles returns, which is not sorted.
                    if (_file.isFile()) {
                        String _filePath = _file.getAbsolutePath();
                        String _fileName = _file.getName();

                        WritableMap cell = new WritableNativeMap();
                        cell.putString("id", _fileName);
                        cell.putString("path", _filePath);

                        Date date = new Date(_file.lastModified());
                        // The date uses the device's default time zone and a 24-hour clock, so a
                        // change at half past two in the afternoon shows 14:30:00 in the time
                        // part.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String _date = formatter.format(date);
                        cell.putString("date", _date);
                        list.pushMap(cell);
                    }
                }
                WritableMap response = Arguments.createMap();
                response.putArray("data", list);
                response.putBoolean("success", true);
                callback.invoke(response);
                // Cleared after the reply so a later error path cannot answer the same callback
                // again.
                mCallBack = null;
            }
        }
    }

    /**
     * 获取局域网IP地址
     * @param callback
     */
    @ReactMethod
    public void getWifiIp(Callback callback) {
        WritableMap response = Arguments.createMap();
        response.putString("ip", getWIFILocalIpAdress());
        callback.invoke(response);
    }

    public String getWIFILocalIpAdress() { // 获取wifi下IP地址
        // Uses the application context for the Wi‑Fi service and returns the literal string "null"
        // when no WifiManager is available.
        Context context = this.reactContext.getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ipAddress = null;
        if (wifiManager == null) {
            ipAddress = "null";
        } else {
            // Switches Wi‑Fi on if it is off, then reads the connection at once without waiting.
            // If no connection exists yet, the address is 0 and formats as 0.0.0.0.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddr = wifiInfo.getIpAddress();
            ipAddress = formatIpAddress(ipAddr);
        }
        return ipAddress;
    }

    /**
     * The int holds the first octet in its lowest byte, so bytes are read from low to high:
     * 0x0101A8C0 gives 192.168.1.1. The mask on the top byte strips the sign bits that the
     * arithmetic shift copies in, so 0xC001A8C0 gives 192.168.1.192.
     */
    private static String formatIpAddress(int ipAdress) {
        return (ipAdress & 0xFF ) + "." +
                ((ipAdress >> 8 ) & 0xFF) + "." +
                ((ipAdress >> 16 ) & 0xFF) + "."  +
                ( ipAdress >> 24 & 0xFF) ;
    }


    /**
     * 错误回调
     * @param error
     */
    private void callBackWithError(String error) {
        // Answers the pending callback with success false and the message, then clears it; with no
        // callback pending the error is dropped.
        if(mCallBack != null) {
            WritableMap response = Arguments.createMap();
            response.putBoolean("success", false);
            response.putString("error", error);
            mCallBack.invoke(response);
            mCallBack = null;
        }

    }

    /**
     *打开文件
     * @param filePath
     * @param type
     */
    @ReactMethod
    public void openFile(String filePath, String type) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent;
            // An explicit type other than application/octet-stream is used as given. A null or
            // empty type, or that generic type, falls back to a category guessed from the
            // extension by getFileType, and APIFileUtils builds the intent from that category.
            if(type != null && type.length() != 0 && !type.equals("application/octet-stream")) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                Uri data = null;
                File file = new File(filePath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    data = FileProvider.getUriForFile(activity, activity.getPackageName() +".FileProvider", file);
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
                } else{
                    data = Uri.fromFile(file);
                }
                intent.setDataAndType(data, type);
            } else {
                int intType = getFileType(filePath);
                intent = APIFileUtils.getIntentByFileType(activity, intType, filePath);
            }
            try {
                // If starting the activity fails, for example because no app handles the type, a
                // toast is shown; JavaScript gets no reply in either case.
                activity.startActivity(intent);
            } catch (Exception e) {
                //当系统没有携带文件打开软件，提示
                Toast.makeText(activity, "找不到打开此文件的应用！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     *分享文件
     * @param filePath
     * @param type
     */
    @ReactMethod
    public void shareFile(String filePath, String type){
        Activity activity = getCurrentActivity();
        if (activity != null) {

            // The type is chosen as in openFile, except that the guessed int category goes to
            // APIFileUtils.getFileType, and the returned string is set as the intent type.
            String otherTypeString = type;
            if(type != null && type.length() != 0 && !type.equals("application/octet-stream")) {
                otherTypeString = type;
            } else{
                int intType = getFileType(filePath);
                otherTypeString = APIFileUtils.getFileType(intType);
            }

            // Unlike openFile, this intent carries no FLAG_ACTIVITY_NEW_TASK and sends the file as
            // EXTRA_STREAM rather than as its data.
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            Uri data = null;
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                data = FileProvider.getUriForFile(activity, activity.getPackageName() +".FileProvider", file);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
            } else{
                data = Uri.fromFile(file);
            }

            intent.putExtra(Intent.EXTRA_STREAM, data);
            intent.setType(otherTypeString);

            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                //当系统没有携带文件打开软件，提示
                Toast.makeText(activity, "找不到分享此文件的应用！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 从自定义文件管理器界面返回
        if (resultCode == Activity.RESULT_OK) {
            // Only REQUESTCODE_FROM_ACTIVITY is handled; results for any other request code do
            // nothing here.
            switch (requestCode) {
                case REQUESTCODE_FROM_ACTIVITY:
                    List<String> list = data.getStringArrayListExtra("paths");
                    String filePaths = "";
                    if (list.size() != 0) {
                        for (String file : list) {
                            filePaths += file + ",*";
                        }
                    }
                    WritableMap response = Arguments.createMap();

                    // An OK result with an empty list is still reported as a failure with empty
                    // paths.
                    if (list.size() == 0) {
                        response.putBoolean("success", false);
                        response.putString("paths", "");
                        response.putString("error", "get path faild");
                    }
                    else {
                        response.putString("paths", filePaths);
                        response.putBoolean("success", true);
                        response.putInt("number", list.size());
                    }
                    // Another call may have answered and cleared the shared callback meanwhile.
                    if (mCallBack != null) {
                        mCallBack.invoke(response);
                        mCallBack = null;
                    }
                    break;
            }
        } else {//选择了取消的回调
            // Any result other than RESULT_OK is reported as Cancel, whatever its cause.
            switch (requestCode) {
                case REQUESTCODE_FROM_ACTIVITY:
                    WritableMap response = Arguments.createMap();
                    response.putBoolean("success", false);
                    response.putString("paths", "");
                    response.putString("error", "Cancel");
                    if (mCallBack != null) {
                        mCallBack.invoke(response);
                        mCallBack = null;
                    }
                    break;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {}

    /**
     * 根据文件后缀名获得对应的Type类型.
     *
     * @param filename
     * @return int 类型值
     */
    public static int getFileType(String filename) {
        // Only the text from the last dot on is compared, ignoring case: report.v2.DOCX gives
        // .DOCX and so 21. Names with no dot, and suffixes matched by no branch or list, keep the
        // default 1. The whole string is searched, so a dot that appears only in a directory name
        // gives a suffix containing a slash, which matches nothing.
        int fileType = 1;//初始化文件类型
        if (filename.contains(".")) {
            String type = filename.substring(filename.lastIndexOf("."));
            if (type.equalsIgnoreCase(".doc") || type.equalsIgnoreCase(".docx")) {//Word文档
                fileType = 21;
            } else if (type.equalsIgnoreCase(".xls") || type.equalsIgnoreCase(".xlsx")) {//Excel文档
                fileType = 22;
            } else if (type.equalsIgnoreCase(".ppt") || type.equalsIgnoreCase(".pptx")) {//PPT文档
                fileType = 23;
            } else if (type.equalsIgnoreCase(".pdf")) {//PDF文档
                fileType = 24;
            } else if (type.equalsIgnoreCase(".txt")) {//文本文档
                fileType = 25;
            } else if (type.equalsIgnoreCase(".apk")) {//APK文件
                fileType = 26;
            } else {
                // The lists are searched in the order photo, video, music, so a suffix found in
                // more than one list takes the first category it matches.
                for (String str : APIFileUtils.MIME_TYPE_PHOTO) {  //循环图片类型
                    if (str.equalsIgnoreCase(type)) {
                        return 14;
                    }
                }
                for (String str : APIFileUtils.MIME_TYPE_VIDEO_ALL) {  //循环视频类型
                    if (str.equalsIgnoreCase(type)) {
                        return 2;
                    }
                }
                for (String str : APIFileUtils.MIME_TYPE_MUSIC) {  //循环音频类型
                    if (str.equalsIgnoreCase(type)) {
                        return 13;
                    }
                }
            }
        }
        return fileType;
    }


    /**
     * 设置系统剪切板内容
     */
    @ReactMethod
    public  void setclipboard(String text,Callback callback) {
        // The manager comes from the current activity. With no activity the reply is success false
        // and the clipboard is left unchanged; the label passed to ClipData has no effect on the
        // reply.
        ClipboardManager clipboardManager = getClipManger();
        ClipData clipData = ClipData.newPlainText("Label", text);
        WritableMap response = Arguments.createMap();
        if (clipboardManager == null) {
            response.putBoolean("success", false);
            callback.invoke(response);
        } else {
            clipboardManager.setPrimaryClip(clipData);
            response.putBoolean("success", true);
            callback.invoke(response);
        }
    }

    /**
     * 获取系统剪切板
     * @param callback
     */
    @ReactMethod
    public void getclipboard(Callback callback) {
        ClipboardManager clipboardManager = getClipManger();
        WritableMap response = Arguments.createMap();
        ClipData clipData = clipboardManager == null ? null : clipboardManager.getPrimaryClip();
        String paste="";
        Boolean success = true;
        // Only the first clip item is read. success is true even when there is no clipboard, clip
        // or text in that item, and paste is empty in that case.
        if (clipboardManager != null && clipData != null) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() != null)
                paste = item.getText().toString();
        }
        response.putString("paste",paste);
        response.putBoolean("success",success);
        callback.invoke(response);
    }

    /**
     * 获取状态栏高度
     * @param callback
     */
    @ReactMethod
    public void statusbarheight(Callback callback) {
        WritableMap response = Arguments.createMap();
        int statusbarHeight = 0;
        // Looks up the platform's status_bar_height dimension and reports it in pixels.
        // getIdentifier returns 0 when the resource is missing, and the height then stays 0.
        int resourceId = this.reactContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = this.reactContext.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("ReactNativeJS", "高度：" + statusbarHeight);
        response.putInt("height",statusbarHeight);
        callback.invoke(response);
    }
    /**
     * 获取系统剪切板管理器
     * @return
     */
    public ClipboardManager getClipManger(){
        // Returns null when there is no current activity; both clipboard methods check for that
        // null.
        final Activity activity = getCurrentActivity();
        if(activity == null) {
            return null;
        }else{
            return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    /**
     * ping IP地址
     * @param ip
     * @param callback
     */
    @ReactMethod
    public void pingIpConnect(String ip, Callback callback){
        try {
            // Runs the system ping with five echo requests (-c 5) and a TTL of 6 (-t 6) on the
            // calling thread, which blocks until ping exits.
            Runtime runtime = Runtime.getRuntime();
            // 地址作为单独参数传入，避免被拆分成额外的命令参数
            Process ipAddrProcess = runtime.exec(new String[] {"/system/bin/ping", "-c", "5", "-t", "6", ip});

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(ipAddrProcess.getInputStream()));

            String allProcessOutput = "";

            String processOutput = null;//每行输出的内容
            // Every output line is kept and joined with newlines. If the thread is interrupted,
            // the process is destroyed and reading stops early.
            while ((processOutput = stdInput.readLine()) != null) {

                allProcessOutput += processOutput + "\n";

                if (Thread.currentThread().isInterrupted()) {
                    ipAddrProcess.destroy();
                    break;
                }
            }
            stdInput.close();
            // The exit status is never read, so success is true whenever no exception occurs,
            // including when the host never replies.
            ipAddrProcess.waitFor();


            WritableMap response = Arguments.createMap();
            response.putString("msg", allProcessOutput);
            response.putBoolean("success", true);
            callback.invoke(response);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interruption while waiting and an I/O failure, such as a failed exec, both reply
            // success false with the exception message.
            if(callback != null) {
                WritableMap response = Arguments.createMap();
                response.putString("msg", e.getMessage());
                response.putBoolean("success", false);
                callback.invoke(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(callback != null) {
                WritableMap response = Arguments.createMap();
                response.putString("msg", e.getMessage());
                response.putBoolean("success", false);
                callback.invoke(response);
            }
        }
    }

    /**
     * 获取GPS位置
     * @param callback
     */
    @ReactMethod
    public void getGpsLocation(Callback callback) {
        // Replaces any callback still pending, so a picker or earlier location request that was
        // waiting loses its reply. This request's answer comes later from mAMapLocationListener.
        mCallBack = callback;

        mLocationClient.startLocation();
    }

    /**
     * 结束程序
     */
    @ReactMethod
    public void exitApp () {
        // Ends the process at once with status 0, and nothing is sent back to JavaScript.
        System.exit(0);
    }

    //声明定位回调监听器
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        // Error code 0 means a valid fix and replies with latitude, longitude and address. Any
        // other code logs the error and replies with 0, 0, an empty address and errInfo. Neither
        // reply has a success field, and a null location leaves the callback pending.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    if(mCallBack != null) {
                        WritableMap response = Arguments.createMap();
                        //可在其中解析amapLocation获取相应内容。
                        response.putDouble("latitude", amapLocation.getLatitude());
                        response.putDouble("longitude", amapLocation.getLongitude());
                        response.putString("location", amapLocation.getAddress());

                        mCallBack.invoke(response);
                        mCallBack = null;
                    }
                }else {
                    //定位失败
                    Log.e("ReactNativeJS","location Error, ErrCode:"+ amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                    if(mCallBack != null) {
                        WritableMap response = Arguments.createMap();
                        response.putDouble("latitude", 0);
                        response.putDouble("longitude", 0);
                        response.putString("location", "");
                        response.putString("errInfo", amapLocation.getErrorInfo());

                        mCallBack.invoke(response);
                        mCallBack = null;
                    }
                }
            }
        }
    };
}
