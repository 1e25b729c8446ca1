/*
 * Writes a bitmap to a file path at fixed quality 90, closing the stream in every case through
 * try-with-resources.
 */
package com.branelor.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** Writes the bitmap to the path in the given format; false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The result is compress's own success flag. Quality matters only for lossy formats.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Log.e("BitmapUtils", "save bitmap to " + path, e);
            return false;
        }
    }
}
