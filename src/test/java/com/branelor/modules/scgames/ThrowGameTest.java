/*
 * Robolectric tests, run in landscape, of the throw game page and of which pages the scgames
 * module serves. The main test opens the page and reads the engine's SharedPreferences store to
 * see what the page recorded there: the running page id, the resource path, and an engine state
 * that follows the activity through pause and resume. The other tests send the game's nextPage
 * call through the shell, check that tab pages open the info screen, and check that the module's
 * delegate gives no fragment for a booking page.
 */
package com.branelor.modules.scgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.branelor.App;
import com.branelor.AppContext;
import com.branelor.LauncherActivity;
import com.branelor.Pages;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ThrowGameTest {

    /**
     * Opens the same preferences file the engine helper uses, so the test reads exactly what the
     * page wrote for the engine.
     */
    private static SharedPreferences engineStore() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void throwPageRunsTheEngineWhileShown() {
        // Set before the page opens, so the page sees this product while it starts.
        ShadowBuild.setProduct("sdk_gphone64_arm64");
        ActivityController<LauncherActivity> controller = Pages.open("throw");
        LauncherActivity activity = controller.get();
        ThrowGameFragment page = (ThrowGameFragment) Pages.shown(activity);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // assertSame requires the engine's single GL view to be attached directly to this page's
        // root view, not merely present somewhere in the window.
        assertSame(page.getView(), Cocos2dxGLSurfaceView.getInstance().getParent());
        assertEquals("throw", engineStore().getString("CatapultGameCurrentRunningPageId", null));
        // The expected value is made absolute, so the page must have stored the absolute form of
        // the resource folder.
        assertEquals(new File(AppContext.getInstance().getResourcePath("")).getAbsolutePath(),
                engineStore().getString("AppResourcesPath", null));
        assertEquals("started", engineStore().getString("EngineState", null));

        // Pausing must mark the engine ended and resuming must mark it started again; a state left
        // at "started" after pause fails here.
        controller.pause();
        assertEquals("ended", engineStore().getString("EngineState", null));
        controller.resume();
        assertEquals("started", engineStore().getString("EngineState", null));
    }

    @Test
    public void nextPageOpensThatPageThroughTheShell() throws Exception {
        LauncherActivity activity = Pages.open("throw").get();
        // nextPage is static, so no page reference is passed; the switch can land later, which is
        // why the check waits through Pages.await.
        ThrowGameFragment.nextPage("tab1.html");
        assertTrue(Pages.await(() -> Pages.shown(activity) instanceof InfoFragment));
        // One back-stack entry shows the info page was pushed over the throw page, so back returns
        // to the game.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tabPagesOpenTheInfoScreenAndOtherTypesAreNotServed() {
        assertTrue(Pages.shown(Pages.open("tab1.html").get()) instanceof InfoFragment);
        Context context = RuntimeEnvironment.getApplication();
        // booking is a configured page of a type this module does not serve, so the delegate
        // answers null instead of a fragment description.
        assertNull(new ModuleDelegate().getPageFragmentInfo(context, App.configuration.getPages().get("booking")));
    }
}
