/*
 * Robolectric tests of the notes module's view helpers: counting and pruning non-visible children,
 * blank-text detection, the per-note images path, deleting a note's cached image, showing and
 * hiding the keyboard, and back-press forwarding. The last test contrasts the notes activity,
 * where a fragment's listener takes the back press, with the launcher, where the listener is not
 * called and back finishes the activity.
 */
package com.branelor.modules.scnotes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branelor.AppContext;
import com.branelor.LauncherActivity;
import com.branelor.Pages;
import com.branelor.modules.scnotes.SCNotesActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteViewUtilsTest {

    @Test
    public void countsAndRemovesHiddenChildren() {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        // Worked case: of VISIBLE, INVISIBLE, GONE, VISIBLE only the two VISIBLE views count, so
        // INVISIBLE is treated as hidden just like GONE, and removing hidden children leaves 2.
        int[] states = {View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE};
        for (int state : states) {
            View child = new View(layout.getContext());
            child.setVisibility(state);
            layout.addView(child);
        }
        assertEquals(2, NoteViewUtils.countVisibleChildren(layout));
        NoteViewUtils.removeHiddenChildren(layout);
        assertEquals(2, layout.getChildCount());
        assertEquals(2, NoteViewUtils.countVisibleChildren(layout));
    }

    @Test
    public void blankTextAndPaths() throws Exception {
        // null and whitespace-only text (space, newline, tab) count as blank; text holding a
        // letter does not, even with spaces around it.
        assertTrue(NoteViewUtils.isBlank(null));
        assertTrue(NoteViewUtils.isBlank(" \n\t"));
        assertFalse(NoteViewUtils.isBlank(" a "));
        // The expected path is the storage path, a slash, the note id, then /images, joined as
        // plain strings.
        assertEquals(AppContext.getInstance().getStoragePath() + "/n1/images", NoteViewUtils.imagesPath("n1"));

        Context context = RuntimeEnvironment.getApplication();
        // The image sits at external cache / note id / note.jpeg; its folder is made first so
        // createNewFile can succeed.
        File image = new File(context.getExternalCacheDir(), "n1/note.jpeg");
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());
        NoteViewUtils.deleteNoteImage(context, "n1");
        assertFalse(image.exists());
        // Only the image file is removed; the note's folder stays.
        assertTrue(image.getParentFile().isDirectory());
        // A second delete, with the file already gone, must complete without an exception.
        NoteViewUtils.deleteNoteImage(context, "n1");
    }

    @Test
    public void showsAndHidesTheKeyboard() {
        LauncherActivity activity = Pages.open("tab1.html").get();
        EditText field = new EditText(activity);
        ((LinearLayout) activity.findViewById(com.branelor.R.id.toolbar).getParent()).addView(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        NoteViewUtils.showKeyboard(activity, field);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        NoteViewUtils.hideKeyboard(activity, field);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void dispatchHandsBackPressesToTheListenerOnlyInTheNotesActivity() {
        SCNotesActivity notes = Robolectric.setupActivity(SCNotesActivity.class);
        Fragment fragment = new Fragment();
        notes.getSupportFragmentManager().beginTransaction().add(fragment, "note").commitNow();
        AtomicInteger backs = new AtomicInteger();
        // backs::incrementAndGet serves as the listener, so the counter records every call it
        // receives.
        NoteViewUtils.dispatchToActivity(fragment, backs::incrementAndGet);
        notes.onBackPressed();
        // Exactly one call, with the notes activity still open, means the listener took the back
        // press in place of the activity.
        assertEquals(1, backs.get());
        assertFalse(notes.isFinishing());

        LauncherActivity launcher = Pages.open("tab1.html").get();
        Fragment page = Pages.shown(launcher);
        NoteViewUtils.dispatchToActivity(page, backs::incrementAndGet);
        launcher.onBackPressed();
        // Still 1: in the launcher the listener was not called and the back press finished the
        // activity as usual.
        assertEquals(1, backs.get());
        assertTrue(launcher.isFinishing());
    }
}
