/*
 * Lazily created singleton that passes screenshot, delete and screenshot-state calls straight to a
 * FileArCache. It keeps the last bundle loaded from config in memory. loadContent answers from
 * that copy when the title matches and the copy has an item list, and otherwise reloads. clear()
 * drops the copy so the next load reads the config again.
 */
package com.branelor.modules.scarcore.arcore;

import android.graphics.Bitmap;

import com.branelor.modules.scarcore.arcontent.ContentBundle;

public class ArCoreManager implements ArCache {

  private volatile static ArCoreManager instance;
  private ArCache fileCache = new FileArCache();
  private ContentBundle content;

  public static ArCache getInstance() {
    if (instance == null) {
      instance = new ArCoreManager();
    }
    return instance;
  }

  private ArCoreManager() {}

  @Override
  public void saveScreenshot(Bitmap bitmap, SaveCallback callback) {
    fileCache.saveScreenshot(bitmap, callback);
  }

  @Override
  public void deleteFile(String path, int position, DeleteCallback callback) {
    fileCache.deleteFile(path, position, callback);
  }

  @Override
  public void loadContent(final String title, final boolean refresh, final LoadCallback callback) {
    // A null or empty title reports onEmpty at once and never reaches the file cache.
    if (title == null || title.isEmpty()) {
      callback.onEmpty();
    } else if (refresh || content == null || !title.equals(content.getTitle())
        || content.getItems() == null) {
      fileCache.loadContent(title, refresh, new LoadCallback() {
        @Override
        public void onLoaded(ContentBundle bundle) {
          // A bundle listed from saved files (refresh true) is passed on but not cached, so the
          // cached copy stays the config content.
          if (!refresh) {
            ArCoreManager.this.content = bundle;
          }
          callback.onLoaded(bundle);
        }

        @Override
        public void onEmpty() {
          callback.onEmpty();
        }
      });
    } else {
      callback.onLoaded(content);
    }
  }

  @Override
  public boolean hasScreenshot() {
    return fileCache.hasScreenshot();
  }

  @Override
  public void clear() {
    content = null;
  }
}
