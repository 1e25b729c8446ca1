/*
 * Collects static view and file helpers for the notes screens. They count and prune non-visible
 * children of a checklist layout, build a note's image folder path under the app storage path,
 * show and hide the soft keyboard, delete a note's cached JPEG and hand a listener to the hosting
 * SCNotesActivity. None keeps state, and each works only on the arguments it is given and the app
 * context.
 */
package com.branelor.modules.scnotes.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.branelor.AppContext;
import com.branelor.modules.scnotes.SCNotesActivity;

import java.io.File;

public class NoteViewUtils {

    public static int countVisibleChildren(LinearLayout checklist) {
        int childCount = checklist.getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            if (checklist.getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    public static String imagesPath(String noteId) {
        String base = AppContext.getInstance().getStoragePath();
        // For note "n1" this gives the storage path followed by "/n1/images".
        return  base + '/' + noteId + "/images";
    }

    public static void showKeyboard(Activity activity, View view) {
        // The keyboard is requested only if the view actually took focus, because showSoftInput
        // targets the focused view.
        if (view.requestFocus() && activity != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void deleteNoteImage(Context context, String noteId) {
        // The cached image lives in the external cache directory, not under imagesPath; note "n1"
        // maps to the cache path followed by "/n1/note.jpeg". The isFile check keeps a directory
        // of that name from being deleted.
        String imagePath =
                context.getExternalCacheDir() + "/" + noteId + "/note.jpeg";
        File image = new File(imagePath);
        if (image.exists() && image.isFile()) {
            image.delete();
        }
    }

    public static void dispatchToActivity(Fragment fragment, SCNotesActivity.Listener action) {
        // instanceof is false for a null activity, so a detached fragment or a different host
        // activity is left alone.
        if (fragment.getActivity() instanceof SCNotesActivity) {
            ((SCNotesActivity) fragment.getActivity()).setListener(action);
        }
    }

    public static void removeHiddenChildren(LinearLayout layout) {
        // The count comparison skips the loop entirely when every child is visible.
        if (layout.getChildCount() != countVisibleChildren(layout)) {
            // Iterate backwards so removals don't shift unvisited children
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                View child = layout.getChildAt(i);
                if (child.getVisibility() == View.GONE || child.getVisibility() == View.INVISIBLE) {
                    layout.removeView(child);
                }
            }
        }
    }

    public static boolean isBlank(String text) {
        // getTrimmedLength ignores leading and trailing whitespace, so "  " counts as blank, just
        // like null and "".
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

}
