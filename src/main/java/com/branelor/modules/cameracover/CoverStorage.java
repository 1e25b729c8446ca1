/*
 * Keeps the covers folder path that the delegate sets and the compose screen reads, and makes new
 * image file names in that folder.
 */
package com.branelor.modules.cameracover;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the composed cover photos are kept: a folder of the app's storage, set by the module's delegate.
 */
public class CoverStorage {

    public static String directoryPath;

    /** A new JPEG path in the folder, named by the time to the millisecond. */
    public static String createImagePath(String directory) {
        // Locale.US keeps the digits ASCII whatever the device's language; two saves in the same
        // millisecond get the same name.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return directory + File.separator + "cover_" + stamp + ".jpg";
    }
}
