/*
 * Robolectric tests for the AR scene module. They cover the list page of saved media in the
 * storage directory's Sceneform folder, the AR view (MainActivity) that the list's button opens,
 * the models configured through a JSON file, photo and video capture, the about screen, and the
 * plane overlay. Helpers create media files with chosen modification times, write the model
 * config, open the AR view from the intent the list starts, and tap a view at its on-screen
 * centre. Two shadows, enabled per test through @Config, replace PixelCopy and MediaRecorder to
 * force failures. The @Before step marks the device as supporting AR; one test turns that off.
 */
package com.branelor.modules.scarcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.branelor.AppContext;
import com.branelor.LauncherActivity;
import com.branelor.Pages;
import com.branelor.modules.scarcore.arcontent.ContentBundle;
import com.branelor.modules.scarcore.arcontent.NamedAnchorNode;
import com.branelor.modules.scarcore.arcore.ArCache;
import com.branelor.modules.scarcore.arcore.ArCoreManager;
import com.branelor.modules.scarcore.ui.AboutActivity;
import com.branelor.modules.scarcore.ui.MainActivity;
import com.google.ar.core.ArCoreApk;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArScenesTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a one-byte file under Sceneform and sets its modification time, which decides the
     * list order. mkdirs is needed because the folder may not exist yet. The file is returned so a
     * test can check that it was deleted or delete it itself.
     */
    private static File saved(String name, long modified) throws Exception {
        File file = new File(AppContext.getInstance().getStorageDirectory(), "Sceneform/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        file.setLastModified(modified);
        return file;
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due in that span, so
     * delayed posts such as frame updates and toasts take effect.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The AR view as the list page's AR button opens it, after a few frames. */
    private static ActivityController<MainActivity> openAr(LauncherActivity list) {
        // The click only records the started intent. Building MainActivity from that same intent
        // gives the AR view the extras the list page sends, and idling 200 ms lets a few frames
        // run.
        list.findViewById(R.id.open_ar_fab).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(200);
        return controller;
    }

    private static Scene scene(MainActivity activity) {
        // The ArFragment is found under the tag "MainActivity". Its scene's children are the
        // anchor nodes placed by adding models.
        return ((ArFragment) activity.getSupportFragmentManager().findFragmentByTag("MainActivity")).getArSceneView().getScene();
    }

    private static RecyclerView.ViewHolder model(MainActivity activity, int position) {
        // Returns null when the row at that position is not bound, such as when it has been
        // scrolled out of the laid-out range.
        return ((RecyclerView) activity.findViewById(R.id.scarcore_recycler_view)).findViewHolderForAdapterPosition(position);
    }

    /** A finger's tap at the centre of the view on screen: what lies on top at that point takes it. */
    private static void tap(View view) {
        // Unlike performClick, the event is sent to the root view at window coordinates, so an
        // overlapping view would take it instead.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down after 50 ms, short enough that the gesture stays a tap rather
        // than a long press. The idle lets the click that View posts on release run.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private static void models(String json) throws Exception {
        // Replaces the module's model config with the given comma-separated model objects, wrapped
        // in an arcore_models array. The tests write it before opening the AR view.
        Files.write(new File(AppContext.getInstance().getResourcePath("config_arcore_arscene.json")).toPath(),
                ("{\"arcore_models\": [" + json + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static void allowRecording() {
        // Grants storage permission, registers camera 0 as back-facing, and gives it a
        // high-quality profile: MPEG-4 with H.264 at 1280x720 and 30 fps with a 5,000,000 video
        // bit rate, plus AAC audio at 96,000 bit rate, 44,100 Hz and 2 channels.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 5_000_000, 30, 1280, 720,
                MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 2));
    }

    /** A copy of the scene that fails, as when the surface has no frame yet; it answers when answer runs. */
    @Implements(PixelCopy.class)
    public static class FailingPixelCopy {
        /**
         * Stays null until the scene is copied. The test runs it by hand so the failure arrives
         * only when it chooses.
         */
        static Runnable answer;

        @Implementation
        protected static void request(SurfaceView source, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
            // Nothing is written into dest. The listener gets ERROR_SOURCE_NO_DATA through the
            // caller's handler, so it runs on that handler's thread as a real copy result would.
            answer = () -> handler.post(() -> listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA));
        }
    }

    /** A device's recorder: set up only from idle, and the step named in failing fails once, as on a device. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Names the step that fails next; an empty string means no step fails.
         */
        static String failing = "";

        /**
         * Matches the named step only once and then clears failing, so a retry of the same step
         * succeeds. Example: with failing "stop", the first stop throws and failing becomes "", so
         * the next stop goes through.
         */
        private static boolean fails(String step) {
            boolean fails = failing.equals(step);
            failing = fails ? "" : failing;
            return fails;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable failure) throws T {
            throw (T) failure;
        }

        @Override
        @Implementation
        protected void setVideoSource(int source) {
            // Configuring a recorder that is not back in its initial state throws, as on a device.
            // A recorder reused without a reset therefore fails here.
            if (getState() != STATE_INITIAL) {
                throw new IllegalStateException("not idle");
            }
            super.setVideoSource(source);
        }

        @Override
        @Implementation
        protected void prepare() {
            if (fails("prepare")) {
                // prepare fails with an IOException, as a device's prepare does.
                DeviceRecorder.<RuntimeException>raise(new IOException("prepare failed"));
            }
            super.prepare();
        }

        @Override
        @Implementation
        protected void start() {
            if (fails("start")) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Override
        @Implementation
        protected void stop() {
            if (fails("stop")) {
                throw new RuntimeException("stop failed: no frame yet");
            }
            super.stop();
        }
    }

    @Before
    public void deviceSupportsAr() {
        // Every test starts with the AR feature present; emptyAndUnsupportedStates turns it off
        // for its second page.
        shadowOf(app().getPackageManager()).setSystemFeature(ArCoreApk.AR_FEATURE, true);
    }

    @Test
    public void listShowsSavedMediaNewestFirst() throws Exception {
        // Three files with rising times. The .txt file is not media, so only two rows show:
        // new.mp4 is newest and sits at position 0 with a play icon, while old.jpg at position 1
        // has none.
        saved("old.jpg", 1_000_000L);
        saved("new.mp4", 2_000_000L);
        saved("notes.txt", 3_000_000L);
        RecyclerView list = Pages.open("arscene").get().findViewById(R.id.scarcore_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_play_arrow).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ic_play_arrow).getVisibility());
    }

    @Test
    public void emptyAndUnsupportedStates() {
        // No files are saved, so the page shows the no-media message.
        LauncherActivity activity = Pages.open("arscene").get();
        TextView message = activity.findViewById(R.id.message_text_view);
        assertEquals(app().getString(R.string.scarcore_no_media), message.getText().toString());
        assertTrue(message.isShown());

        // With the feature off, a freshly opened page shows the not-supported text after a short
        // idle and hides the AR button.
        shadowOf(app().getPackageManager()).setSystemFeature(ArCoreApk.AR_FEATURE, false);
        activity = Pages.open("arscene").get();
        idle(500);
        assertEquals(app().getString(R.string.scarcore_not_supported_on_this_device),
                ((TextView) activity.findViewById(R.id.message_text_view)).getText().toString());
        assertFalse(activity.findViewById(R.id.open_ar_fab).isShown());
    }

    @Test
    public void tappingAnItemOpensItInAViewer() throws Exception {
        saved("shot.jpg", 1_000_000L);
        LauncherActivity activity = Pages.open("arscene").get();
        ((RecyclerView) activity.findViewById(R.id.scarcore_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The item opens with ACTION_VIEW through a content URI from the module's file provider,
        // with an image type for a .jpg.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.branelor.SCARCoreFileProvider", view.getData().getAuthority());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void longPressDeletesTheFileAndRowOrSaysItFailed() throws Exception {
        // a.jpg is newer, so it is row 0. The first entry of the long-press dialog deletes the
        // row's file and drops the row.
        File first = saved("a.jpg", 2_000_000L);
        File second = saved("b.jpg", 1_000_000L);
        LauncherActivity activity = Pages.open("arscene").get();
        RecyclerView list = activity.findViewById(R.id.scarcore_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app().getString(R.string.scarcore_image_successfully_removed), ShadowToast.getTextOfLatestToast());

        // The second file is deleted outside the app, so deleting its row fails and the error
        // toast is shown instead.
        assertTrue(second.delete());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(app().getString(R.string.scarcore_error_removing_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arViewListsTheConfiguredModelsInItsBottomSheet() throws Exception {
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        View sheet = activity.findViewById(R.id.bottom_sheet);
        // The default config lists two models. The select button opens the bottom sheet and its
        // close button hides it again.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.scarcore_recycler_view)).getAdapter().getItemCount());
        activity.findViewById(R.id.fab_select_object).performClick();
        assertTrue(sheet.isShown());
        activity.findViewById(R.id.close_bottom_sheet).performClick();
        assertFalse(sheet.isShown());

        // A one-element array, so the anonymous callback can set the flag.
        boolean[] empty = {false};
        // An unknown id is reported through onEmpty. The report may arrive later, so the test
        // polls with Pages.await.
        ArCoreManager.getInstance().loadContent("missing", false, new ArCache.LoadCallback() {
            @Override
            public void onLoaded(ContentBundle bundle) {
            }

            @Override
            public void onEmpty() {
                empty[0] = true;
            }
        });
        assertTrue(Pages.await(() -> empty[0]));
    }

    @Test
    public void addingPlacesTheModelAndRemovingAndClearingTakeItAway() throws Exception {
        // Builds six models, chair1 to chair6, that share one image and model file. Six make the
        // sheet's list long enough to reach the floating buttons, and rows at positions 3 and 5
        // are used.
        StringBuilder six = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            six.append(i > 1 ? "," : "").append("{\"id\": \"chair").append(i).append("\", \"image\": \"arcore/chair.png\", \"model_path\": \"models/chair.obj\"}");
        }
        models(six.toString());
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        tap(activity.findViewById(R.id.fab_select_object));
        // the open sheet's second row lies where the floating buttons are
        tap(model(activity, 3).itemView.findViewById(R.id.scarcore_add_object));
        tap(model(activity, 5).itemView.findViewById(R.id.scarcore_add_object));
        // Each add places one anchor node. The sixth model's count reads 1 and its card is shown.
        assertEquals(2, scene(activity).getChildren().size());
        assertTrue(scene(activity).getChildren().get(0) instanceof NamedAnchorNode);
        assertEquals("1", ((TextView) model(activity, 5).itemView.findViewById(R.id.count_item_text_view)).getText().toString());
        assertTrue(model(activity, 5).itemView.findViewById(R.id.card_view).isShown());

        // Removing the fourth model takes one node away and makes its card INVISIBLE, which keeps
        // the row's size.
        tap(model(activity, 3).itemView.findViewById(R.id.scarcore_remove_object));
        assertEquals(1, scene(activity).getChildren().size());
        assertEquals(View.INVISIBLE, model(activity, 3).itemView.findViewById(R.id.card_view).getVisibility());

        tap(model(activity, 5).itemView.findViewById(R.id.scarcore_add_object));
        assertEquals(2, scene(activity).getChildren().size());
        // The clear-all menu item removes every placed node, both added ones here.
        shadowOf(activity).clickMenuItem(R.id.clear_all);
        assertTrue(scene(activity).getChildren().isEmpty());
    }

    @Test
    public void aModelThatCannotLoadShowsTheErrorEachTime() throws Exception {
        // A model whose file cannot be loaded. Every add attempt must show the error toast again,
        // so the toast count goes 1 then 2, and nothing is placed.
        models("{\"id\": \"ghost\", \"image\": \"arcore/chair.png\", \"model_path\": \"models/ghost.obj\"}");
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        activity.findViewById(R.id.fab_select_object).performClick();
        idle(100);
        for (int shown = 1; shown <= 2; shown++) {
            model(activity, 0).itemView.findViewById(R.id.scarcore_add_object).performClick();
            idle(100);
            assertEquals(shown, ShadowToast.shownToastCount());
            assertEquals(app().getString(R.string.scarcore_error_placing_object), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(scene(activity).getChildren().isEmpty());
    }

    @Test
    public void takingAPhotoSavesItOffersToOpenItAndTheListShowsIt() throws Exception {
        // The list's controller is kept so it can be paused and resumed later to reload the files.
        ActivityController<LauncherActivity> list = Pages.open("arscene");
        MainActivity activity = openAr(list.get()).get();
        activity.findViewById(R.id.fab_take).performClick();
        // Success appears as the saved text in the AR view's window, found by polling, and exactly
        // one file lands in the Sceneform folder.
        assertTrue(Pages.await(() -> Pages.text(activity.getWindow().getDecorView(), app().getString(R.string.scarcore_media_saved)) != null));
        File[] photos = new File(AppContext.getInstance().getStorageDirectory(), "Sceneform").listFiles();
        assertEquals(1, photos.length);

        // The open action on that message starts a viewer.
        Pages.text(activity.getWindow().getDecorView(), app().getString(R.string.scarcore_open_image)).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Pausing and resuming the list page makes it show the new photo.
        list.pause().resume();
        assertEquals(1, ((RecyclerView) list.get().findViewById(R.id.scarcore_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    @Config(shadows = FailingPixelCopy.class)
    public void aPhotoThatCannotBeCapturedSaysSoAndAllowsTheNext() throws Exception {
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        // The idle lets the copy request run; answer then delivers the failure. The failure toast
        // must appear and the progress bar must be hidden, so another photo can be taken.
        activity.findViewById(R.id.fab_take).performClick();
        idle(100);
        FailingPixelCopy.answer.run();
        assertTrue(Pages.await(() -> app().getString(R.string.scarcore_failed_to_save_image).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());
    }

    @Test
    public void recordingNeedsStoragePermissionShowsATimerAndSavesTheVideo() {
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        // Switches the take button to video. Without storage permission, each press sends the user
        // to the app's settings and shows a toast, counted 1 then 2.
        activity.findViewById(R.id.fab_select_media).performClick();
        for (int shown = 1; shown <= 2; shown++) {
            activity.findViewById(R.id.fab_take).performClick();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            assertEquals(shown, ShadowToast.shownToastCount());
        }

        allowRecording();
        // With recording allowed, the first press starts recording and shows a timer at 00:00. The
        // second press stops it, hides the timer and shows the saved text.
        activity.findViewById(R.id.fab_take).performClick();
        TextView timer = activity.findViewById(R.id.progress_text);
        assertTrue(timer.isShown());
        assertEquals("00:00", timer.getText().toString());

        activity.findViewById(R.id.fab_take).performClick();
        idle(100);
        assertFalse(timer.isShown());
        assertNotNull(Pages.text(activity.getWindow().getDecorView(), app().getString(R.string.scarcore_media_saved)));
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void aRecordingThatFailsToStartOrStopCanBeRetriedAndIsNotShownAsSaved() {
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        activity.findViewById(R.id.fab_select_media).performClick();
        allowRecording();
        TextView timer = activity.findViewById(R.id.progress_text);
        // For each of prepare and start, the first press fails and shows no timer, and the retry
        // starts recording. A stop that then fails must still hide the timer.
        for (String step : new String[]{"prepare", "start"}) {
            DeviceRecorder.failing = step;
            activity.findViewById(R.id.fab_take).performClick();
            assertFalse(step, timer.isShown());
            activity.findViewById(R.id.fab_take).performClick();
            assertTrue(step, timer.isShown());
            DeviceRecorder.failing = "stop";
            activity.findViewById(R.id.fab_take).performClick();
            assertFalse(step, timer.isShown());
        }
        idle(100);
        // No failed stop may be reported as a saved video.
        assertNull(Pages.text(activity.getWindow().getDecorView(), app().getString(R.string.scarcore_media_saved)));
    }

    @Test
    public void aboutListsTheCreditsAndOpensTheirLinks() {
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        // The about menu item opens a screen with two credits. Tapping a link starts an activity
        // whose data equals the link's shown text.
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        RecyclerView list = about.findViewById(R.id.about_recycler_view);
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView link = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.link_text_view);
        link.performClick();
        assertEquals(link.getText().toString(), shadowOf(about).getNextStartedActivity().getData().toString());
    }

    @Test
    public void whileTrackingTheOverlayShowsThatTheCentreIsOverAPlane() {
        MainActivity activity = openAr(Pages.open("arscene").get()).get();
        View container = activity.findViewById(R.id.container);
        // Draws the AR container into a bitmap-backed canvas. The overlay must draw a circle that
        // lies fully inside the container, with its centre at least one radius from every edge.
        Canvas canvas = new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888));
        container.draw(canvas);
        assertTrue(shadowOf(canvas).hasDrawnCircle());
        ShadowCanvas.CirclePaintHistoryEvent dot = shadowOf(canvas).getDrawnCircle(0);
        assertTrue(dot.centerX >= dot.radius && dot.centerX + dot.radius <= container.getWidth());
        assertTrue(dot.centerY >= dot.radius && dot.centerY + dot.radius <= container.getHeight());
    }
}
