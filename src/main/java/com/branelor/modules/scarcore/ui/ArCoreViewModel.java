/*
 * Saves screenshots through the repository and reports the outcome as a single-delivery event. The
 * event carries the saved file, or null when saving failed.
 */
package com.branelor.modules.scarcore.ui;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;

import com.branelor.modules.scarcore.arcontent.SingleLiveEvent;
import com.branelor.modules.scarcore.arcore.ArCache;

import java.io.File;

public class ArCoreViewModel extends SCArCoreViewModel {

    private final SingleLiveEvent<File> savedFile = new SingleLiveEvent<>();

    void saveBitmap(Bitmap bitmap) {
        repository.saveScreenshot(bitmap, new ArCache.SaveCallback() {
            @Override
            public void onSaved(File file) {
                // postValue, unlike setValue, may be called from a background thread, and it
                // delivers the value on the main thread.
                savedFile.postValue(file);
            }

            @Override
            public void onSaveFailed() {
                // Null tells observers that the save failed, so they must check for it before
                // using the file.
                savedFile.postValue(null);
            }
        });
    }

    void reset() {
        repository.saveScreenshot(null, null);
    }

    /**
     * Returned under the broader MutableLiveData type, but the object is still the
     * SingleLiveEvent, so each result is delivered once.
     */
    MutableLiveData<File> getSavedFile() {
        return savedFile;
    }
}
