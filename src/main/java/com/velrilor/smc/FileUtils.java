/*
 * Saves a bitmap as a PNG file at the given path; open or write failures are printed, not thrown.
 */
package com.velrilor.smc;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * 保存图片到指定路径 (PNG)
     * @param bitmap
     * @param path
     * @param quality
     */
    public static void saveBitmapToSD(Bitmap bitmap, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
