/*
 * Background task that reads a JSON config named after a title, resolved as
 * "config_arcore_<title>.json" through the app's resource URL, and builds a ContentBundle of
 * models and about items. It expects a top-level object, reads the "arcore_models" and
 * "about_items" arrays and skips every other key. Parsing runs in doInBackground. onPostExecute
 * reports the result on the main thread as onLoaded or onEmpty.
 */
package com.branelor.modules.scarcore.arcore.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.branelor.AppContext;
import com.branelor.modules.scarcore.arcontent.AboutItem;
import com.branelor.modules.scarcore.arcontent.ContentBundle;
import com.branelor.modules.scarcore.arcontent.MediaItem;
import com.branelor.modules.scarcore.arcore.ArCache;

import org.apache.commons.io.FilenameUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ParseConfigTask extends AsyncTask<String, Void, ContentBundle> {

  private ArCache.LoadCallback callback;

  public ParseConfigTask(ArCache.LoadCallback callback) {
    this.callback = callback;
  }

  private String resolveConfigUrl(String configName) {
    String filePath = "config_arcore_" + configName + ".json";
    return AppContext.getInstance().getResourceUrl(filePath);
  }

  /**
   * Each object in the array becomes one MediaItem, even when none of its keys is recognised. A
   * JSON null for a known key falls to the skip branch.
   */
  private void readModels(List<MediaItem> items, JsonReader reader) throws IOException {
    reader.beginArray();
    while (reader.hasNext()) {
      reader.beginObject();
      MediaItem.MediaItemBuilder builder = new MediaItem.MediaItemBuilder();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if ("id".equals(name) && reader.peek() != JsonToken.NULL) {
          // the configured id is consumed but a random one is used instead
          reader.nextString();
          builder.setName(UUID.randomUUID().toString());
        } else if ("image".equals(name) && reader.peek() != JsonToken.NULL) {
          String src = reader.nextString();
          // Image paths are turned into resource URLs the same way as the config file name.
          builder.setSource(AppContext.getInstance().getResourceUrl(src));
        } else if ("model_path".equals(name) && reader.peek() != JsonToken.NULL) {
          String path = reader.nextString();
          if (path != null && !path.isEmpty()) {
            // Keeps everything up to the last dot and appends "sfb", e.g. "models/chair.obj"
            // becomes "models/chair.sfb"; a name without an extension keeps all of it and gets
            // ".sfb".
            int dotIndex = path.lastIndexOf(".");
            // A dot in a directory name, as in "v1.2/chair", lies before the last separator. It is
            // then not taken as an extension, so the path becomes "v1.2/chair.sfb".
            int separatorIndex = FilenameUtils.indexOfLastSeparator(path);
            if (separatorIndex > dotIndex) {
              dotIndex = -1;
            }
            path = dotIndex < 0 ? path + "." : path.substring(0, dotIndex + 1);
            path += "sfb";
            // The model URL points into the APK assets.
            builder.setModelUrl("file:///android_asset/" + path);
          }
        } else {
          reader.skipValue();
        }
      }
      reader.endObject();
      items.add(builder.build());
    }
    reader.endArray();
  }

  /**
   * An about entry is kept only when it has a title, author or link; an entry with only a license
   * link is dropped.
   */
  private void readAboutItems(List<AboutItem> items, JsonReader reader) throws IOException {
    reader.beginArray();
    while (reader.hasNext()) {
      String title = null;
      String author = null;
      String link = null;
      String licenseUrl = null;
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if ("title".equals(name) && reader.peek() != JsonToken.NULL) {
          title = reader.nextString();
        } else if ("author".equals(name) && reader.peek() != JsonToken.NULL) {
          author = reader.nextString();
        } else if ("link".equals(name) && reader.peek() != JsonToken.NULL) {
          link = reader.nextString();
        } else if ("license_link".equals(name) && reader.peek() != JsonToken.NULL) {
          licenseUrl = reader.nextString();
        } else {
          reader.skipValue();
        }
      }
      reader.endObject();
      if (title != null || author != null || link != null) {
        items.add(new AboutItem(title, author, link, licenseUrl));
      }
    }
    reader.endArray();
  }

  /**
   * Returns null when the URL has no path, the file cannot be opened or the JSON does not match
   * the expected shape. OutOfMemoryError is caught as well.
   */
  protected ContentBundle parseConfig(String... params) {
    InputStream inputStream = null;
    JsonReader reader = null;
    List<MediaItem> items = new ArrayList<>();
    List<AboutItem> aboutItems = new ArrayList<>();
    try {
      String title = params[0];
      // Only the URI's path is used, opened as a local file, so the resource URL must resolve to
      // the file system.
      Uri uri = Uri.parse(resolveConfigUrl(title));
      if (uri.getPath() == null) {
        return null;
      }
      inputStream = new FileInputStream(uri.getPath());

      reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if ("arcore_models".equals(name) && reader.peek() != JsonToken.NULL) {
          readModels(items, reader);
        } else if ("about_items".equals(name) && reader.peek() != JsonToken.NULL) {
          readAboutItems(aboutItems, reader);
        } else {
          reader.skipValue();
        }
      }
      reader.endObject();
      // The finally block closes both streams again, whether or not parsing succeeded.
      reader.close();
      inputStream.close();

      return new ContentBundle(items, aboutItems, title);
    } catch (Exception | OutOfMemoryError ex) {
      // any failure while reading the config yields a null result
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        Log.e("ParseJsonAsyncTask", "Exception when try close stream: ", e);
      }
    }

    return null;
  }

  /**
   * A null result, from a missing or unreadable config, reports onEmpty. A bundle without models
   * reports onEmpty even when it has about items.
   */
  protected void deliverResult(ContentBundle bundle) {
    if (bundle == null || bundle.getItems() == null || bundle.getItems().isEmpty()) {
      callback.onEmpty();
    } else {
      callback.onLoaded(bundle);
    }
  }

  @Override
  protected ContentBundle doInBackground(String... params) {
    return parseConfig(params);
  }

  @Override
  protected void onPostExecute(ContentBundle result) {
    deliverResult(result);
  }
}
