/*
 * Stores and reads AR media on disk under the storage directory's "Sceneform" folder. Config loads
 * go to ParseConfigTask and screenshot saves to SaveBitmapTask, both asynchronous, while listing
 * and deleting saved files run on the calling thread. A flag is set by saveScreenshot and cleared
 * whenever saved files are listed. It tells whether a screenshot was taken since the last listing.
 */
package com.branelor.modules.scarcore.arcore;

import android.graphics.Bitmap;

import com.branelor.AppContext;
import com.branelor.modules.scarcore.arcontent.ContentBundle;
import com.branelor.modules.scarcore.arcontent.MediaItem;
import com.branelor.modules.scarcore.arcore.task.ParseConfigTask;
import com.branelor.modules.scarcore.arcore.task.SaveBitmapTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class FileArCache implements ArCache {

  private boolean screenshotTaken = false;

  private List<MediaItem> listSavedFiles() {
    List<MediaItem> list = new ArrayList<>();

    File savedDir = new File(AppContext.getInstance().getStorageDirectory(), "Sceneform");
    // listFiles() returns null when the folder is missing or is not a directory, which leaves the
    // list empty.
    if (savedDir.listFiles() != null) {
      for (File file : savedDir.listFiles()) {
        if (file.isFile()) {
          // A name without a dot yields the whole name as its extension, which then fails the
          // check below. The check is case-sensitive, so "photo.JPG" is skipped.
          String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
          if (isSupportedExtension(ext)) {
            // Only mp4 counts as video; each other accepted extension is an image.
            boolean isImage = !ext.equals("mp4");
            MediaItem item = new MediaItem.MediaItemBuilder()
                    .setTimestamp(file.lastModified()).setFilePath(file.getPath())
                    .setSource(file.getName()).setImage(isImage).build();
            list.add(item);
          }
        }
      }
    }

    // Sorts by MediaItem's own ordering, then reverses that order.
    Collections.sort(list);
    Collections.reverse(list);
    screenshotTaken = false;

    return list;
  }

  private void loadConfig(String title, LoadCallback callback) {
    new ParseConfigTask(callback).execute(title);
  }

  private boolean isSupportedExtension(String ext) {
    return (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
        || ext.equals("gif") || ext.equals("mp4"));
  }

  @Override
  public void saveScreenshot(Bitmap bitmap, SaveCallback callback) {
    // The flag is set even when the bitmap or callback is null and nothing is saved.
    screenshotTaken = true;

    if (bitmap != null && callback != null) {
      new SaveBitmapTask(callback).execute(bitmap);
    }
  }

  @Override
  public void deleteFile(String filePath, int position, DeleteCallback callback) {
    boolean result = false;
    if (filePath != null && !filePath.isEmpty()) {
      File file = new File(filePath);
      if (file.exists()) {
        result = file.delete();
      }
    }

    if (callback != null) {
      if (result) {
        callback.onDeleted(position);
      } else {
        // -1 is reported alike for an empty path, a missing file or a failed delete.
        callback.onDeleteFailed(-1);
      }
    }
  }

  @Override
  public void loadContent(String title, boolean fromSaved, LoadCallback callback) {
    if (!fromSaved) {
      loadConfig(title, callback);
    } else {
      List<MediaItem> list = listSavedFiles();
      if (callback != null) {
        if (list.isEmpty()) {
          callback.onEmpty();
        } else {
          callback.onLoaded(new ContentBundle(list));
        }
      }
    }
  }

  @Override
  public boolean hasScreenshot() {
    return screenshotTaken;
  }

  @Override
  public void clear() {
  }
}
