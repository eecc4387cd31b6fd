package com.velrilor.smc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * File type codes of ApiModule.getFileType, their MIME types and the intent that opens a file.
 */
public class APIFileUtils {
    /**
     * Lower-case extensions, each with its leading dot, grouped by photo, video and music.
     */
    public static final String[] MIME_TYPE_PHOTO = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    public static final String[] MIME_TYPE_VIDEO_ALL = {".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rmvb"};
    public static final String[] MIME_TYPE_MUSIC = {".mp3", ".wav", ".amr", ".aac", ".m4a", ".ogg", ".flac", ".wma"};

    /**
     * 类型值对应的MIME类型
     * @param type ApiModule.getFileType的类型值
     * @return
     */
    public static String getFileType(int type) {
        switch (type) {
            case 21:
                return "application/msword";
            case 22:
                return "application/vnd.ms-excel";
            case 23:
                return "application/vnd.ms-powerpoint";
            case 24:
                return "application/pdf";
            case 25:
                return "text/plain";
            case 26:
                return "application/vnd.android.package-archive";
            case 14:
                return "image/*";
            case 2:
                return "video/*";
            case 13:
                return "audio/*";
            default:
                return "*/*";
        }
    }

    /**
     * 打开文件的Intent
     * @param activity
     * @param type
     * @param filePath
     * @return
     */
    public static Intent getIntentByFileType(Activity activity, int type, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上通过FileProvider授权
            data = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, getFileType(type));
        return intent;
    }
}
