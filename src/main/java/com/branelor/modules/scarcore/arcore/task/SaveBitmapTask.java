/*
 * Background task that writes a bitmap as a PNG into the storage directory's "Sceneform" folder.
 * The file name is the current local time to the second plus "_screenshot.png". The saved file, or
 * a failure, is reported to the callback on the main thread.
 */
package com.branelor.modules.scarcore.arcore.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.branelor.AppContext;
import com.branelor.modules.scarcore.arcore.ArCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class SaveBitmapTask extends AsyncTask<Bitmap, Void, File> {

  private ArCache.SaveCallback callback;

  public SaveBitmapTask(ArCache.SaveCallback callback) {
    this.callback = callback;
  }

  protected File saveBitmap(Bitmap... params) {
    Bitmap bitmap = params[0];
    String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    String filePath = AppContext.getInstance().getStorageDirectory() + File.separator + "Sceneform" + File.separator + timestamp + "_screenshot.png";
    File file = new File(filePath);
    // The result of mkdirs is not checked. If the folder cannot be made, opening the stream throws
    // a FileNotFoundException, which the IOException handler catches.
    if (!file.getParentFile().exists()) {
      //noinspection ResultOfMethodCallIgnored
      file.getParentFile().mkdirs();
    }

    FileOutputStream outputStream = null;
    ByteArrayOutputStream baos = null;
    try {
      outputStream = new FileOutputStream(file);
      baos = new ByteArrayOutputStream();
      // Quality 100 is ignored for lossless PNG. The whole image is encoded in memory before it is
      // written to the file.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      baos.writeTo(outputStream);

      outputStream.flush();
      outputStream.close();
      baos.close();

      return file;
    } catch (IOException ex) {
      Log.e("SaveBitmapAsyncTask", "save bitmap", ex);
    } finally {
      try {
        if (outputStream != null) {
          outputStream.close();
        }
        if (baos != null) {
          baos.close();
        }
      } catch (IOException e) {
        Log.e("SaveBitmapAsyncTask", "save bitmap", e);
      }
    }

    return null;
  }

  protected void deliverResult(File file) {
    if (file != null) {
      callback.onSaved(file);
    } else {
      callback.onSaveFailed();
    }
  }

  @Override
  protected File doInBackground(Bitmap... params) {
    // params[0] must be a non-null bitmap; FileArCache only starts the task with one.
    return saveBitmap(params);
  }

  @Override
  protected void onPostExecute(File result) {
    deliverResult(result);
  }
}
