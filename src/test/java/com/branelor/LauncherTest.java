/*
 * Robolectric tests of page launching. A configured page must show a fragment from the package of
 * the module its configuration names. An unknown page id must show no fragment, yet the resource
 * files must still be copied to the app's resource path.
 */
package com.branelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void opensThePageThatItsModuleServes() {
        LauncherActivity activity = Pages.open("tab1.html").get();
        Fragment page = Pages.shown(activity);
        String module = App.configuration.getPages().get("tab1.html").getModule();
        // Only the package is compared, so any fragment class of the configured module passes.
        assertEquals("com.branelor.modules." + module, page.getClass().getPackage().getName());
    }

    @Test
    public void unknownPageShowsNothingAndResourcesAreCopied() {
        LauncherActivity activity = Pages.open("no-such-page").get();
        assertNull(Pages.shown(activity));
        // Checked after an unknown page, so copying the resources must not depend on a page
        // opening.
        assertTrue(new File(AppContext.getInstance().getResourcePath("config_arcore_arscene.json")).isFile());
    }
}
