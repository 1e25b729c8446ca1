/*
 * Gets a photo from an extra, the camera or the picker, lays the chosen cover over it and writes
 * the result as a JPEG into CoverStorage's folder. onCreate either restores the saved state or
 * starts a capture; onActivityResult fills photoPath; the arrow buttons move coverIndex; save
 * composes the image and returns the new path to the caller. photoPath, capturePath and coverIndex
 * are saved across recreation, so a capture in progress survives it.
 */
package com.branelor.modules.cameracover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.R;
import com.branelor.util.BitmapUtils;
import com.branelor.util.MessageUtils;
import com.branelor.util.UriUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a photo under the page's covers and saves the two composed as a JPEG in the covers folder,
 * returned as "IMAGE_PATH". The photo is the gallery copy given in "EXTRA_IMAGE_GALLERY_IMAGE", else one
 * taken with the system camera, else, with no camera app, one picked from the device.
 */
public class CameraCoverActivity extends AppCompatActivity {

    private static final int CAPTURE_REQUEST_CODE = 1;
    private static final int PICK_REQUEST_CODE = 2;
    /** Each camera photo is written to the same file: the photo is read afresh, never from Glide's caches. */
    private static final RequestOptions FRESH = RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Holds cover image file paths; it stays empty when the intent carries no cover list, and then
     * the cover view is hidden.
     */
    private ArrayList<String> covers = new ArrayList<>();
    private int coverIndex;
    private String photoPath;
    /**
     * Remembered so that the capture result, which carries no path of its own, can be found when
     * the camera returns.
     */
    private String capturePath;
    private ImageView photoView;
    private ImageView coverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_cover_compose);
        photoView = findViewById(R.id.cover_photo);
        coverView = findViewById(R.id.cover_frame);
        if (getIntent().getStringArrayListExtra("EXTRA_CAMERA_COVERS_ARRAY") != null) {
            covers = getIntent().getStringArrayListExtra("EXTRA_CAMERA_COVERS_ARRAY");
        }
        findViewById(R.id.cover_previous).setOnClickListener(v -> showCover(coverIndex - 1));
        findViewById(R.id.cover_next).setOnClickListener(v -> showCover(coverIndex + 1));
        findViewById(R.id.cover_save).setOnClickListener(v -> save());

        // After recreation the earlier capture or pick is not started again, and the photo, if
        // any, is loaded again below.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            capturePath = savedInstanceState.getString("capturePath");
            coverIndex = savedInstanceState.getInt("coverIndex");
        } else {
            photoPath = getIntent().getStringExtra("EXTRA_IMAGE_GALLERY_IMAGE");
            if (photoPath == null) {
                takePhoto();
            }
        }
        showCover(coverIndex);
        if (photoPath != null) {
            Glide.with(this).load(photoPath).apply(FRESH).into(photoView);
        }
    }

    private void takePhoto() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) != null) {
            File file = new File(getCacheDir(), "camera_photo.jpg");
            capturePath = file.getPath();
            // The camera writes through a content URI from the FileProvider with the authority
            // packageName.covers; the write flag lets the camera app use it.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".covers", file));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, CAPTURE_REQUEST_CODE);
        } else {
            // With no camera app, the user picks an existing image instead.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture or pick ends the screen as cancelled, since there is then
        // no photo to cover.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A picked image arrives as data's URI and UriUtils turns it into a file path; a captured
        // one is at capturePath.
        photoPath = requestCode == CAPTURE_REQUEST_CODE ? capturePath : UriUtils.getPath(this, data.getData());
        Glide.with(this).load(photoPath).apply(FRESH).into(photoView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putString("capturePath", capturePath);
        outState.putInt("coverIndex", coverIndex);
    }

    /** The covers go round: before the first comes the last. */
    private void showCover(int index) {
        if (covers.isEmpty()) {
            coverView.setVisibility(View.GONE);
            return;
        }
        // Adding the size before the modulo keeps the index in range; e.g. with 3 covers, -1 gives
        // (-1+3)%3 = 2 and 3 gives 0.
        coverIndex = (index + covers.size()) % covers.size();
        Glide.with(this).load(covers.get(coverIndex)).into(coverView);
    }

    private void save() {
        Bitmap photo = photoPath == null ? null : BitmapFactory.decodeFile(photoPath);
        File directory = new File(CoverStorage.directoryPath);
        // A missing or undecodable photo, or a folder that can't be made, ends in an error
        // message.
        if (photo == null || !(directory.isDirectory() || directory.mkdirs())) {
            MessageUtils.showMessage(this, R.string.common_error_with_message);
            return;
        }
        // Canvas draws only on a mutable bitmap, so the photo is copied as mutable ARGB_8888.
        Bitmap composed = photo.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap cover = covers.isEmpty() ? null : BitmapFactory.decodeFile(covers.get(coverIndex));
        if (cover != null) {
            // The null source rect takes the whole cover and stretches it to the photo's full
            // size, whatever the cover's own proportions.
            new Canvas(composed).drawBitmap(cover, null, new Rect(0, 0, composed.getWidth(), composed.getHeight()), null);
        }
        String path = CoverStorage.createImagePath(CoverStorage.directoryPath);
        // On failure the screen stays open for another try.
        if (BitmapUtils.saveBitmap(composed, Bitmap.CompressFormat.JPEG, path)) {
            setResult(RESULT_OK, new Intent().putExtra("IMAGE_PATH", path));
            finish();
        } else {
            MessageUtils.showMessage(this, R.string.common_error_with_message);
        }
    }
}
