/*
 * Maps a page request whose type is "augmentedReality", matched ignoring case, to a
 * SceneListFragment whose arguments carry the page id under "PAGE_ID". Any other type yields null.
 */
package com.branelor.modules.scarcore;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageRequest;
import com.branelor.modules.scarcore.arcore.ArCoreManager;
import com.branelor.modules.scarcore.ui.SceneListFragment;

public class ModuleDelegate extends BaseModuleDelegate {

    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageRequest request) {
      if (request.getType().equalsIgnoreCase("augmentedReality")) {
        Bundle args = new Bundle();
        args.putString("PAGE_ID", request.getPageId());

        // Drops the shared in-memory content so the new page reloads its config instead of reusing
        // a previous page's bundle.
        ArCoreManager.getInstance().clear();

        return new FragmentInfo(SceneListFragment.class.getName(), args);
      }

      return null;
    }
}
