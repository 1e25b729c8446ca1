/*
 * Maps page requests to game fragments. Only the "throw" type is handled, and the page id is
 * passed on as an argument. An id such as "Tab2.html" is lowercased and matched as tab plus
 * digits, so it opens InfoFragment; any other id opens ThrowGameFragment. Any other type gives
 * null.
 */
package com.branelor.modules.scgames;

import android.content.Context;
import android.os.Bundle;

import com.branelor.FragmentInfo;
import com.branelor.BaseModuleDelegate;
import com.branelor.PageRequest;

public class ModuleDelegate extends BaseModuleDelegate {

    public ModuleDelegate() {
    }

    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageRequest pageRequest) {
        if (pageRequest.getType().equals("throw")) {
            Bundle args = new Bundle();
            args.putString("pageId", pageRequest.getPageId());
            if (pageRequest.getPageId().toLowerCase().matches("^tab\\d+.html")) {
                return new FragmentInfo(InfoFragment.class.getName(), args);
            }
            else {
                return new FragmentInfo(ThrowGameFragment.class.getName(), args);
            }
        } else {
            return null;
        }
    }
}
