/*
 * Robolectric tests for ApiModule. Each test gets the module registered under that name from Host
 * and hands it a Host.Answer as the callback, then checks the answered map, the intents started on
 * the host activity, toasts, files or the clipboard. The file picker tests replay the platform's
 * result flow by hand: they build the picker from the started intent and return its result. The
 * location and exit tests wait on the looper or intercept System.exit.
 */
package com.velrilor.smc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.react.bridge.ReadableArray;
import com.leon.lfilepickerlibrary.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiModuleTest {
    private final Host host = new Host();
    private final ApiModule api = host.get("ApiModule");
    private final Host.Answer answer = new Host.Answer();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates or overwrites a file in the app's files directory, holding the text "content".
     */
    private File newFile(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), "content".getBytes());
        return file;
    }

    @Test
    public void checkMemoryReportsMegabytes() {
        api.checkMemory(answer);
        // The expected value is maxMemory in whole megabytes, for example 268435456 bytes / 1024 /
        // 1024 = 256.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024 / 1024, (long) answer.map().getDouble("maxMemory"));
    }

    @Test
    public void gotoBluetoothOpensItsSettings() {
        api.gotoBluetooth();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void isOpenBlueToothFollowsTheAdapter() {
        // The shadow adapter's state is flipped between calls, and the answer must follow it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        api.isOpenBlueTooth(answer);
        assertFalse(answer.map().getBoolean("enable"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api.isOpenBlueTooth(answer);
        assertTrue(answer.map().getBoolean("enable"));
    }

    @Test
    public void clearCacheEmptiesBothDiskCaches() throws Exception {
        // Initialises Fresco's image pipeline and puts one key into both its main and small-image
        // disk caches, so clearCache must empty both.
        ImagePipelineFactory.initialize(app);
        ImagePipelineFactory pipeline = ImagePipelineFactory.getInstance();
        SimpleCacheKey key = new SimpleCacheKey("image");
        pipeline.getMainFileCache().insert(key, WriterCallbacks.from(new byte[]{1, 2, 3}));
        pipeline.getSmallImageFileCache().insert(key, WriterCallbacks.from(new byte[]{4, 5}));
        assertTrue(pipeline.getMainFileCache().hasKey(key) && pipeline.getSmallImageFileCache().hasKey(key));
        api.clearCache();
        assertFalse(pipeline.getMainFileCache().hasKey(key));
        assertFalse(pipeline.getSmallImageFileCache().hasKey(key));
    }

    private Activity startPicker(String path) {
        // With activity checks on, a start with no matching activity throws; the picker is then
        // built from the intent ApiModule started for a result, as the system would.
        shadowOf(app).checkActivities(true);
        api.gotoSdFiles(path, answer);
        Intent request = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PickerActivity.class, request).setup().get();
    }

    private void returnResult(Activity picker) {
        ShadowActivity shadow = shadowOf(picker);
        // Passes the picker's result code and data back to the host activity, paired with the
        // picker's intent so it matches the pending request.
        shadowOf(host.activity).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void gotoSdFilesAnswersTheTickedFiles() throws Exception {
        File a = newFile("a.txt"), b = newFile("b.txt");
        Activity picker = startPicker(app.getFilesDir().getPath());
        // The picker's root layout holds the file list at child 1 and the confirm button at child
        // 2.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        Button confirm = (Button) layout.getChildAt(2);
        // Confirming with nothing ticked keeps the picker open and shows a toast saying at least
        // one file must be chosen.
        confirm.performClick();
        assertFalse(picker.isFinishing());
        assertEquals("至少选择一个文件", ShadowToast.getTextOfLatestToast());

        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        confirm.performClick();
        returnResult(picker);
        assertTrue(answer.map().getBoolean("success"));
        // The first two entries (a.txt, b.txt) are ticked; each path in the answer ends with ",*",
        // so two files give "<a>,*<b>,*" and number 2.
        assertEquals(a.getPath() + ",*" + b.getPath() + ",*", answer.map().getString("paths"));
        assertEquals(2, (int) answer.map().getDouble("number"));
    }

    @Test
    public void gotoSdFilesCancelled() {
        Activity picker = startPicker(null);
        // Back leaves the picker without a result, which the module answers as a failure with
        // error Cancel.
        picker.onBackPressed();
        returnResult(picker);
        assertFalse(answer.map().getBoolean("success"));
        assertEquals("Cancel", answer.map().getString("error"));
    }

    @Test
    public void pickerReturningAfterAnotherCallAnsweredIsIgnored() {
        Activity picker = startPicker(null);
        Host.Answer listed = new Host.Answer();
        // getFileList answers in between, so the picker's late result must not reach the first
        // callback: its args stay null.
        api.getFileList(app.getFilesDir().getPath(), listed);
        picker.onBackPressed();
        returnResult(picker);
        assertTrue(listed.map().getBoolean("success"));
        assertNull(answer.args);
    }

    @Test
    public void takeScreenShotSavesThePngWithoutTheStatusBar() throws Exception {
        api.takeScreenShot(answer);
        String path = answer.map().getString("path");
        assertTrue(answer.map().getBoolean("success"));
        assertEquals("file://" + app.getExternalCacheDir() + "/UploadImage/shotpicture.png", path);
        Bitmap png = BitmapFactory.decodeFile(path.substring("file://".length()));
        assertEquals(host.activity.getWindowManager().getDefaultDisplay().getWidth(), png.getWidth());
    }

    @Test
    public void removeFileDeletesOrSaysItIsAbsent() throws Exception {
        File file = newFile("gone.txt");
        // Deleting an existing file answers success with an empty error; deleting it again answers
        // file not exist.
        api.removeFile(file.getPath(), answer);
        assertTrue(answer.map().getBoolean("success"));
        assertEquals("", answer.map().getString("error"));
        assertFalse(file.exists());
        api.removeFile(file.getPath(), answer);
        assertFalse(answer.map().getBoolean("success"));
        assertEquals("file not exist", answer.map().getString("error"));
    }

    @Test
    public void getFileListListsTheFolderFiles() throws Exception {
        File file = newFile("list.txt");
        // The subfolder is left out, so only list.txt is listed, with its name as id, its absolute
        // path, and its modified time formatted in local time.
        new File(app.getFilesDir(), "folder").mkdir();
        api.getFileList(app.getFilesDir().getPath(), answer);
        assertTrue(answer.map().getBoolean("success"));
        ReadableArray data = answer.map().getArray("data");
        assertEquals(1, data.size());
        assertEquals("list.txt", data.getMap(0).getString("id"));
        assertEquals(file.getAbsolutePath(), data.getMap(0).getString("path"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified())), data.getMap(0).getString("date"));
    }

    @Test
    public void getFileListErrors() throws Exception {
        // A missing path and a path naming a plain file give different errors.
        api.getFileList("/no/such/folder", answer);
        assertFalse(answer.map().getBoolean("success"));
        assertEquals("filePath not exist", answer.map().getString("error"));
        api.getFileList(newFile("plain.txt").getPath(), answer);
        assertEquals("not have permission", answer.map().getString("error"));
    }

    @Test
    public void getWifiIpFormatsTheAddress() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        api.getWifiIp(answer);
        assertEquals("192.168.1.23", answer.map().getString("ip"));
    }

    @Test
    public void openFileGoesThroughTheFileProvider() throws Exception {
        // The second call passes a different MIME type yet expects application/pdf, so the test
        // expects the type to come from the file's last extension regardless of case:
        // report.final.PDF gives application/pdf.
        File pdf = newFile("report.final.PDF");
        api.openFile(pdf.getPath(), "application/pdf");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The content URI uses the authority com.velrilor.smc.FileProvider and the root path name,
        // followed by the absolute file path, with read access granted.
        assertEquals("content://com.velrilor.smc.FileProvider/root" + pdf.getAbsolutePath(), intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        api.openFile(pdf.getPath(), "application/octet-stream");
        intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("application/pdf", intent.getType());
        assertEquals("content://com.velrilor.smc.FileProvider/root" + pdf.getAbsolutePath(), intent.getData().toString());
    }

    @Test
    public void openFileWithNoAppShowsAToast() throws Exception {
        // With activity checks on and no app able to view the MP4, no activity starts and a no-app
        // toast shows.
        shadowOf(app).checkActivities(true);
        api.openFile(newFile("clip.MP4").getPath(), null);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertEquals("找不到打开此文件的应用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFileSendsTheStream() throws Exception {
        File song = newFile("song.mp3");
        api.shareFile(song.getPath(), "");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("audio/*", intent.getType());
        assertEquals(Uri.parse("content://com.velrilor.smc.FileProvider/root" + song.getAbsolutePath()),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));
        api.shareFile(song.getPath(), "audio/mpeg");
        assertEquals("audio/mpeg", shadowOf(host.activity).getNextStartedActivity().getType());
    }

    @Test
    public void clipboardRoundTrip() {
        api.setclipboard("复制的文字", answer);
        assertTrue(answer.map().getBoolean("success"));
        Host.Answer paste = new Host.Answer();
        api.getclipboard(paste);
        assertTrue(paste.map().getBoolean("success"));
        assertEquals("复制的文字", paste.map().getString("paste"));

        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding only a URI still answers success, with an empty paste.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/")));
        api.getclipboard(paste);
        assertTrue(paste.map().getBoolean("success"));
        assertEquals("", paste.map().getString("paste"));
    }

    @Test
    public void statusbarheightIsTheSystemDimension() {
        api.statusbarheight(answer);
        // The expected height is the platform's status_bar_height dimension in pixels, looked up
        // by name.
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertTrue(answer.map().getDouble("height") > 0);
        assertEquals(app.getResources().getDimensionPixelSize(id), (int) answer.map().getDouble("height"));
    }

    @Test
    public void pingIpConnectAnswersPingsOutput() {
        // Pings the loopback address; the answer carries the ping output, which reports five
        // packets sent.
        api.pingIpConnect("127.0.0.1", answer);
        assertTrue(answer.map().getBoolean("success"));
        assertTrue(answer.map().getString("msg"), answer.map().getString("msg").contains("5 packets transmitted"));
    }

    /** Asks for one fix; the host hands the location service a GPS fix once the SDK asks for one. */
    private void locate(Location fix) throws InterruptedException {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        api.getGpsLocation(answer);
        // Runs up to 400 rounds, each advancing the main looper 100 ms and sleeping 20 ms, so at
        // most 40 s of looper time and 8 s of real time. Once a GPS request is registered, every
        // round feeds the fix.
        for (int i = 0; i < 400 && answer.args == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (fix != null && !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()) {
                shadowOf(locationManager).simulateLocation(fix);
            }
        }
    }

    @Test
    public void getGpsLocationAnswersTheFixOrZeroWithoutPermission() throws Exception {
        // With both location permissions denied, the answer is (0, 0) with a non-empty errInfo.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locate(null);
        assertEquals(0, answer.map().getDouble("latitude"), 0);
        assertEquals(0, answer.map().getDouble("longitude"), 0);
        assertTrue(answer.map().getString("errInfo").length() > 0);

        // Clearing args lets locate wait for the second answer.
        answer.args = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        // The fix is stamped with the current time and 5 m accuracy; the answer must match within
        // 0.01 degrees and carry no errInfo.
        fix.setTime(System.currentTimeMillis());
        locate(fix);
        assertEquals(31.2304, answer.map().getDouble("latitude"), 0.01);
        assertEquals(121.4737, answer.map().getDouble("longitude"), 0.01);
        assertFalse(answer.map().hasKey("errInfo"));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAppEndsTheProcessWithZero() {
        SecurityManager jvm = System.getSecurityManager();
        int[] status = {-1};
        // checkPermission allows everything, including restoring the old manager in finally.
        // checkExit records the code and throws, so exitApp's exit ends in an exception and the
        // JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            api.exitApp();
            // Reached only if exitApp returns without trying to exit.
            fail();
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
        } finally {
            System.setSecurityManager(jvm);
        }
    }
}
