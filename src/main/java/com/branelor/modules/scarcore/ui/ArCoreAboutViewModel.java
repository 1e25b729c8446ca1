/*
 * Loads a content bundle through the repository and publishes its about links as a single-delivery
 * event for AboutActivity.
 */
package com.branelor.modules.scarcore.ui;

import com.branelor.modules.scarcore.arcontent.AboutItem;
import com.branelor.modules.scarcore.arcontent.ContentBundle;
import com.branelor.modules.scarcore.arcontent.SingleLiveEvent;
import com.branelor.modules.scarcore.arcore.ArCache;

import java.util.List;

public class ArCoreAboutViewModel extends SCArCoreViewModel {

    SingleLiveEvent<List<AboutItem>> items = new SingleLiveEvent<>();

    void loadContent(String contentId) {
        repository.loadContent(contentId, false, new ArCache.LoadCallback() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onLoaded(ContentBundle contentBundle) {
                // getLinks is null for bundles built without links, and AboutActivity's showLinks
                // skips null values.
                items.setValue(contentBundle.getLinks());
            }
        });
    }
}
