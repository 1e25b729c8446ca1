/*
 * Holds the app's one storage folder and one resources folder, both under the app's files
 * directory, and turns a page id into a fragment by finding the module that serves the page. init
 * must run once before getInstance is used; App does this at start. Page lookup goes from the
 * configuration to a delegate class loaded by name, and then to App, which shows the fragment.
 */
package com.branelor;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's folders and page navigation, as the modules reach them.
 */
public class AppContext {

    private static final String TAG = "AppContext";
    static final String RESOURCES_ASSET_DIR = "resources";

    private static AppContext instance;

    private final Context context;
    private final File storageDirectory;
    private final File resourcesDirectory;

    private AppContext(Context context) {
        this.context = context;
        storageDirectory = new File(context.getFilesDir(), "storage");
        resourcesDirectory = new File(context.getFilesDir(), RESOURCES_ASSET_DIR);
    }

    /** Called by the App at start; the resources folder is copied from assets at the first start. */
    static void init(Context context) throws IOException {
        instance = new AppContext(context);
        // Only the folder's presence decides: once it exists, later starts copy nothing, even if
        // the assets change.
        if (!instance.resourcesDirectory.exists()) {
            copyAssets(context.getAssets(), RESOURCES_ASSET_DIR, instance.resourcesDirectory);
        }
        instance.storageDirectory.mkdirs();
    }

    /** A folder holds other entries, a file doesn't; assets have no other way to tell them apart. */
    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        // An empty listing marks a file; e.g. listing resources gives a, listing resources/a gives
        // b.png, and resources/a/b.png, which lists as empty, is copied to
        // files/resources/a/b.png.
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            try (InputStream in = assets.open(path)) {
                // FileUtils creates the target's missing parent folders.
                FileUtils.copyInputStreamToFile(in, target);
            }
            return;
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    public File getStorageDirectory() {
        return storageDirectory;
    }

    public String getStoragePath() {
        return storageDirectory.getPath();
    }

    public String getResourcePath(String name) {
        return new File(resourcesDirectory, name).getPath();
    }

    public String getResourceUrl(String name) {
        return Uri.fromFile(new File(resourcesDirectory, name)).toString();
    }

    /** Asks the page's module delegate for its fragment; null for an unknown page or one that no module serves. */
    FragmentInfo getPageFragmentInfo(String pageId) {
        PageRequest page = App.configuration.getPages().get(pageId);
        if (page == null) {
            Log.w(TAG, "unknown page " + pageId);
            return null;
        }
        try {
            // The module name from the configuration picks the class; e.g. module cameracover
            // loads com.branelor.modules.cameracover.ModuleDelegate. A new delegate is made for
            // each lookup.
            BaseModuleDelegate delegate = (BaseModuleDelegate) Class
                    .forName("com.branelor.modules." + page.getModule() + ".ModuleDelegate")
                    .getDeclaredConstructor().newInstance();
            // The delegate itself returns null for a page type it does not serve.
            return delegate.getPageFragmentInfo(context, page);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no delegate for module " + page.getModule(), e);
            return null;
        }
    }

    public void openPage(String pageId, Fragment from) {
        FragmentInfo info = getPageFragmentInfo(pageId);
        // A null result has already been logged, and the current page stays as it is.
        if (info != null) {
            App.openFragment(info, from);
        }
    }
}
