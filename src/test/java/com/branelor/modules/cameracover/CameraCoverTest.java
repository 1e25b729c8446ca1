/*
 * Robolectric tests of the covers page. The page keeps its cover paths in the "covers" preferences
 * as one string, each path followed by '|'. The tests cover listing, adding from the camera or the
 * gallery through CameraCoverActivity, a denied permission and a missing camera, deletion after
 * confirmation, and a share button governed by the page's allowSharingAndroid parameter.
 * saveAndReturn plays the composing activity end to end and hands its result back to the launcher,
 * as the system would.
 */
package com.branelor.modules.cameracover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.branelor.App;
import com.branelor.LauncherActivity;
import com.branelor.Pages;
import com.branelor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraCoverTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null until the page or a test has stored a list.
     */
    private static String savedCovers() {
        return app().getSharedPreferences("covers", Context.MODE_PRIVATE).getString("COVERS_LIST_KEY", null);
    }

    /**
     * The content is always PNG, whatever extension the name has. The tests only need a decodable
     * image file.
     */
    private static File png(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the covers page and chooses the camera (1) or the gallery (0) in the add dialog. */
    private static LauncherActivity addFrom(int choice) {
        LauncherActivity activity = Pages.open("covers").get();
        activity.findViewById(R.id.take_picture_button).performClick();
        // The item index follows the add dialog's list order: 0 is the gallery, 1 the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
        return activity;
    }

    private static void answerPermission(Activity activity, int result) {
        // Answers the activity's last request directly through onRequestPermissionsResult, with
        // one result for its single permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    /**
     * Without a gallery image the camera takes a photo of the given colour; the composing screen must show the
     * photo before the composed cover is saved and handed back to the page.
     */
    private static String saveAndReturn(LauncherActivity activity, Intent coverIntent, int colour) throws Exception {
        // setup() runs the activity up to resumed, so it has already started the camera if it
        // needs one.
        CameraCoverActivity cover = Robolectric.buildActivity(CameraCoverActivity.class, coverIntent).setup().get();
        if (coverIntent.getStringExtra("EXTRA_IMAGE_GALLERY_IMAGE") == null) {
            // The test plays the camera: it writes a JPEG of the given colour to the URI the
            // capture intent names as its output.
            Intent capture = shadowOf(cover).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            try (OutputStream out = app().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                photo.eraseColor(colour);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // No result data is passed, because the photo already sits at the output URI.
            shadowOf(cover).receiveResult(capture, Activity.RESULT_OK, null);
        }
        ImageView shown = cover.findViewById(R.id.cover_photo);
        // Polled rather than asserted at once, since the photo may be decoded off the main thread.
        // The centre colour proves the new photo, not an earlier one, is shown.
        assertTrue(Pages.await(() -> shown.getDrawable() instanceof BitmapDrawable && near(colour, ((BitmapDrawable) shown.getDrawable()).getBitmap())));
        cover.findViewById(R.id.cover_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        Intent result = shadowOf(cover).getResultIntent();
        // Delivers the result to the launcher as the answer to the request that started the cover
        // activity.
        shadowOf(activity).receiveResult(coverIntent, Activity.RESULT_OK, result);
        return result.getStringExtra("IMAGE_PATH");
    }

    /** JPEG keeps a plain colour only nearly. */
    private static boolean near(int colour, Bitmap bitmap) {
        // Samples the centre pixel, (20, 15) for the 40 by 30 test images.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Sums the channel distances. Red (255, 0, 0) decoded as (250, 3, 2) gives 5 + 3 + 2 = 10,
        // which is below 30 and passes.
        return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 30;
    }

    @Test
    public void pageListsItsSavedCovers() {
        // Two paths, each ending with the separator. commit writes synchronously, so the page
        // reads both when it opens.
        app().getSharedPreferences("covers", Context.MODE_PRIVATE).edit().putString("COVERS_LIST_KEY", "/x/a.jpg|/x/b.jpg|").commit();
        RecyclerView list = Pages.open("covers").get().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // A row shows only the file name, not the full path.
        assertNotNull(Pages.text(list, "a.jpg"));
    }

    @Test
    public void cameraAddsTheComposedCoverAndKeepsIt() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Besides the permission and the feature, a resolvable capture activity is registered, so
        // the camera branch has an app to start.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        LauncherActivity activity = addFrom(1);
        // The launcher starts CameraCoverActivity for a result, not the camera itself.
        Intent coverIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraCoverActivity.class.getName(), coverIntent.getComponent().getClassName());
        // The first entry of the covers list it carries must be an existing file.
        assertTrue(new File(coverIntent.getStringArrayListExtra("EXTRA_CAMERA_COVERS_ARRAY").get(0)).isFile());

        String path = saveAndReturn(activity, coverIntent, Color.RED);
        // A saved cover must live under CoverStorage.directoryPath.
        assertTrue(path.startsWith(CoverStorage.directoryPath) && new File(path).isFile());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The stored list holds exactly one path plus its separator.
        assertEquals(path + "|", savedCovers());

        // the camera writes each photo to the same file
        activity.findViewById(R.id.take_picture_button).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // A blue second photo makes the next check meaningful: the saved file must come from the
        // new photo, not the red one written earlier.
        String second = saveAndReturn(activity, shadowOf(activity).getNextStartedActivityForResult().intent, Color.BLUE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(near(Color.BLUE, BitmapFactory.decodeFile(second)));
    }

    @Test
    public void deniedCameraShowsTheDialogAndNoCameraTheAlert() {
        // With no permission granted, the camera choice asks for it, and the test denies it.
        LauncherActivity activity = addFrom(1);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        // Advances main-looper time by 400 ms, so delayed posts run before the dialog fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("permissionDialog"));

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is now granted but the device reports no camera, so the page shows an
        // alert instead.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        activity.findViewById(R.id.take_picture_button).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(app().getString(R.string.cameracover_no_camera),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void galleryPickIsCopiedAsJpegAndComposed() throws Exception {
        LauncherActivity activity = addFrom(0);
        // The gallery choice also asks for a permission, and the test grants it.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));

        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda hand back what it found. A non-null component
        // picks the explicit intent to the cover activity.
        assertTrue(Pages.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null));
        String copy = next[0].intent.getStringExtra("EXTRA_IMAGE_GALLERY_IMAGE");
        // The picked PNG must be copied into the covers folder with a .jpg name.
        assertEquals(CoverStorage.directoryPath, new File(copy).getParent());
        assertTrue(copy, copy.endsWith(".jpg") && new File(copy).isFile());

        // The gallery image is passed along, so saveAndReturn skips the camera.
        String path = saveAndReturn(activity, next[0].intent, Color.BLACK);
        assertTrue(new File(path).isFile());
        assertEquals(path + "|", savedCovers());
    }

    @Test
    public void deletingAfterConfirmingRemovesFileRowAndEntry() throws Exception {
        // The .jpg name holds PNG content; here only the file's existence matters.
        File cover = png("cover.jpg");
        app().getSharedPreferences("covers", Context.MODE_PRIVATE).edit().putString("COVERS_LIST_KEY", cover.getPath() + "|").commit();
        LauncherActivity activity = Pages.open("covers").get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Called on the list, findViewById reaches the delete button of the first row.
        list.findViewById(R.id.cover_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation, so the file, the row and the stored entry are
        // all gone before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(cover.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // Removing the last cover leaves an empty string, not a missing key.
        assertEquals("", savedCovers());
    }

    @Test
    public void openingACoverShowsItAndSharesOnlyWhereAllowed() throws Exception {
        File cover = png("cover.jpg");
        app().getSharedPreferences("covers", Context.MODE_PRIVATE).edit().putString("COVERS_LIST_KEY", cover.getPath() + "|").commit();
        LauncherActivity activity = Pages.open("covers").get();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The click replaces the list with the viewer fragment once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Pages.shown(activity) instanceof CoverViewerFragment);

        activity.findViewById(R.id.cover_share).performClick();
        // Share starts a chooser, and the actual send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("covers@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // This changes the live configuration, so it takes effect when the viewer is created again
        // after going back.
        App.configuration.getPages().get("covers").getParams().put("allowSharingAndroid", "No");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Settles the new viewer before its share button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.cover_share).getVisibility());
    }
}
