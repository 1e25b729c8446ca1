/*
 * Turns a camera-cover page into the arguments for CameraCoverFragment: the full paths of its
 * cover images and its email. It also sets the covers folder as a side effect.
 */
package com.branelor.modules.cameracover;

import android.content.Context;
import android.os.Bundle;

import com.branelor.AppContext;
import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles only pages whose type is "cameraCover" (any letter case); every other page type yields null.
 * The page's params name its cover images in the resources folder ("covers") and the address that
 * shared covers go to ("email").
 */
public class ModuleDelegate extends BaseModuleDelegate {

    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageRequest request) {
        if (!request.getType().equalsIgnoreCase("cameraCover")) {
            return null;
        }
        // Set on every lookup, before any cover screen reads CoverStorage.directoryPath.
        CoverStorage.directoryPath = AppContext.getInstance().getStoragePath() + "/covers";
        ArrayList<String> covers = new ArrayList<>();
        Object names = request.getParams().get("covers");
        // A single string instead of a list gives no covers; each name becomes a path under the
        // resources folder, e.g. frame.png becomes files/resources/frame.png.
        if (names instanceof List) {
            for (Object name : (List<?>) names) {
                covers.add(AppContext.getInstance().getResourcePath((String) name));
            }
        }
        Bundle args = new Bundle();
        args.putString("PAGE_ID", request.getPageId());
        args.putStringArrayList("EXTRA_CAMERA_COVERS_ARRAY", covers);
        // The value is null when the page has no email param.
        args.putString("EMAIL_TO_SEND", (String) request.getParams().get("email"));
        return new FragmentInfo(CameraCoverFragment.class.getName(), args);
    }
}
