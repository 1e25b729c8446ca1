/*
 * Contract for saving screenshots, deleting saved files and loading AR content by title, with each
 * result delivered through one of the three callback interfaces. The position passed to deleteFile
 * is handed back unchanged in onDeleted.
 */
package com.branelor.modules.scarcore.arcore;

import android.graphics.Bitmap;

import com.branelor.modules.scarcore.arcontent.ContentBundle;

import java.io.File;

public interface ArCache {

  void saveScreenshot(Bitmap bitmap, SaveCallback callback);

  void deleteFile(String path, int position, DeleteCallback callback);

  void loadContent(String title, boolean fromSaved, LoadCallback callback);

  boolean hasScreenshot();

  void clear();

  interface SaveCallback {
    void onSaved(File file);
    void onSaveFailed();
  }

  interface DeleteCallback {
    void onDeleted(int position);
    void onDeleteFailed(int error);
  }

  interface LoadCallback {
    void onLoaded(ContentBundle bundle);
    void onEmpty();
  }
}
