/*
 * Checks that opening the throw page in landscape, when the game's native library cannot be
 * loaded, shows the not-supported toast and leaves the launcher activity finishing.
 */
package com.branelor.modules.scgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelor.LauncherActivity;
import com.branelor.Pages;
import com.branelor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Run by its own Surefire execution, in a JVM whose library path lacks the game's native library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ThrowGameNoNativeTest {

    @Test
    public void withoutTheNativeLibraryThePageSaysSoAndCloses() {
        LauncherActivity activity = Pages.open("throw").get();
        // The expected text comes from the app's own string resource rather than a literal, so the
        // check follows whichever translation is loaded.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scgames_not_supported),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
