/*
 * Turns an image URI into a file path in three tiers. A file URI returns its own path. A content
 * URI first asks the media store for its data column. Failing that, its bytes are copied into the
 * cache folder. Only the copy creates a file, and null means no tier could read the URI.
 */
package com.branelor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UriUtils {

    /**
     * The file path of a picked image: a file URI's own path, else the media store's file of a content
     * URI, else a copy of its content in the cache folder; null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // No resolver is needed here: the URI already names the file.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Some providers have no data column, return a null cursor or hold null there. Each case
        // falls through to the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w("UriUtils", "no media store path for " + uri, e);
        }
        // Named by the current milliseconds, so each call that reaches this point leaves a new
        // file in the cache folder.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null, for example from a provider that has nothing to
            // read.
            if (in == null) {
                return null;
            }
            FileUtils.copyInputStreamToFile(in, copy);
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            Log.e("UriUtils", "read " + uri, e);
            return null;
        }
    }
}
