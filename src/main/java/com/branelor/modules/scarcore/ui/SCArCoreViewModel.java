/*
 * Holds a page's item list, a links flag and delete results, filling them from the ArCache
 * returned by ArCoreManager.getInstance(). loadObjects asks the cache for a page's content and
 * publishes either an empty list or the bundle's items. reloadIfAvailable forces that load only
 * when the cache reports a screenshot. deleteFile forwards to the cache and publishes the integer
 * its callback returns. Observers reach the data only through the three getters.
 */
package com.branelor.modules.scarcore.ui;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.branelor.modules.scarcore.arcontent.ContentBundle;
import com.branelor.modules.scarcore.arcontent.MediaItem;
import com.branelor.modules.scarcore.arcontent.SingleLiveEvent;
import com.branelor.modules.scarcore.arcore.ArCache;
import com.branelor.modules.scarcore.arcore.ArCoreManager;

import java.util.ArrayList;
import java.util.List;

public class SCArCoreViewModel extends ViewModel {

    private final SingleLiveEvent<List<MediaItem>> objectsData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> hasLinksData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer> deleteResultData = new SingleLiveEvent<>();

    ArCache repository = ArCoreManager.getInstance();

    /**
     * Success posts the deleted position and failure posts -1, both on the delete result.
     */
    void deleteFile(String path, int position) {
        repository.deleteFile(path, position, new ArCache.DeleteCallback() {
            @Override
            public void onDeleted(int position) {
                deleteResultData.setValue(position);
            }

            @Override
            public void onDeleteFailed(int error) {
                deleteResultData.setValue(error);
            }
        });
    }

    void loadObjects(String pageId, boolean force) {
        repository.loadContent(pageId, force, new ArCache.LoadCallback() {
            @Override
            public void onEmpty() {
                // setValue needs the main thread, so these callbacks must arrive there, while
                // postValue below works from any thread. An empty list rather than null gives
                // observers a list on this path too.
                objectsData.setValue(new ArrayList<>());
            }

            @Override
            public void onLoaded(ContentBundle bundle) {
                objectsData.setValue(bundle.getItems());
                // The links flag is posted only when links exist; it is never posted as false
                // here.
                if (bundle.getLinks() != null && !bundle.getLinks().isEmpty()) {
                    hasLinksData.postValue(true);
                }
            }
        });
    }

    void reloadIfAvailable(String pageId) {
        if (repository.hasScreenshot()) {
            // Forced reload only when the cache reports a screenshot; otherwise nothing is loaded
            // or posted.
            loadObjects(pageId, true);
        }
    }

    MutableLiveData<List<MediaItem>> getObjects() {
        return objectsData;
    }

    SingleLiveEvent<Integer> getDeleteResult() {
        return deleteResultData;
    }

    MutableLiveData<Boolean> getHasLinks() {
        return hasLinksData;
    }

}
