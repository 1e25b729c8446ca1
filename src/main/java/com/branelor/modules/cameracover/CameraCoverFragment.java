/*
 * Shows a list of cover images saved for one page and lets the user add covers from the camera or
 * the gallery, open them, or delete them. The paths are kept in a SharedPreferences file named
 * after the page id. They are held twice in the same index order: in coverPaths and in the
 * adapter's items, and every add or remove updates both and then saves. The camera route starts
 * CameraCoverActivity and takes the IMAGE_PATH it returns. The gallery route first copies the
 * picked image as a JPEG into CoverStorage on a worker thread, then sends that copy through
 * CameraCoverActivity, whose result comes back the same way.
 */
package com.branelor.modules.cameracover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.branelor.App;
import com.branelor.BaseFragment;
import com.branelor.FragmentInfo;
import com.branelor.PageRequest;
import com.branelor.R;
import com.branelor.modules.scnotes.util.NoteDialogs;
import com.branelor.util.BitmapUtils;
import com.branelor.util.DialogUtils;
import com.branelor.util.MessageUtils;
import com.branelor.util.PermissionUtils;
import com.branelor.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraCoverFragment extends BaseFragment implements CoverAdapter.CoverActionListener{

    /**
     * The two photo codes come back through one branch in onActivityResult; 1002 marks a gallery
     * copy sent for editing rather than a fresh camera shot.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1001;
    private static final int TAKE_PHOTO_MODIFY_REQUEST_CODE = 1002;
    private static final int GALLERY_PICKER_REQUEST_CODE = 1003;

    /**
     * Matched in onRequestPermissionsResult to retry the camera or the gallery picker once
     * permission is granted.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 31;
    private static final int READ_STORAGE_PERMISSION_REQUEST_CODE = 32;

    /**
     * Key inside the preferences file named by pageId; its value is the '|'-joined path list.
     */
    private static final String COVERS_LIST_KEY = "COVERS_LIST_KEY";


    private View rootView = null;

    /**
     * Replaced in initViews by the PAGE_ID argument; it names the preferences file and is the key
     * into App.configuration's pages in openCover.
     */
    private String pageId = "pageId";
    private String emailToSend = "";
    private CoverAdapter adapter;
    /**
     * Passed unchanged to CameraCoverActivity as EXTRA_CAMERA_COVERS_ARRAY on both the camera and
     * gallery routes; stays empty without that argument.
     */
    private ArrayList<String> externalCovers = new ArrayList<>();

    /**
     * Null until loadCoverPaths runs; index i here must match adapter item i, because removeCover
     * removes the same index from both.
     */
    private ArrayList<String> coverPaths;

    /**
     * Set in onCreateView before initViews, since the adapter and the gallery decoding both use
     * it.
     */
    private RequestManager requestManager;


    /**
     * Before Marshmallow, or with no activity, the picker opens at once; otherwise a missing
     * permission triggers a request and the picker is opened later from
     * onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndPick() {
        if (NoteDialogs.isMarshmallowOrLater() && getActivity() != null) {
            boolean hasPermission =
                    ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;

            if (!hasPermission) {
                PermissionUtils.requestPermission(this, READ_STORAGE_PERMISSION_REQUEST_CODE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        new int[]{R.string.cameracover_permission_read_storage_rational,
                                R.string.cameracover_permission_read_storage_toast});
                return;
            }
        }

        launchGalleryPicker();
    }

    private void launchGalleryPicker() {
        // ACTION_PICK over the external images collection; the chosen URI returns under
        // GALLERY_PICKER_REQUEST_CODE.
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, GALLERY_PICKER_REQUEST_CODE);
    }

    private void showChooserDialog() {
        if (getContext() == null) {
            return;
        }

        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
        arrayAdapter.add(getString(R.string.photoeffect_button_gallery));
        arrayAdapter.add(getString(R.string.photoeffect_button_camera));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.photoeffect_button_choose_photo).setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Positions follow the order of the add calls above: 0 is gallery, 1 is camera.
                if (which == 0) {
                    checkStoragePermissionAndPick();
                } else if (which == 1) {
                    launchCamera();
                }
            }
        });
        builder.show();
    }

    // Cover paths are stored as a single '|'-separated string.
    private void loadCoverPaths() {
        if (getActivity() == null) {
            return;
        }

        SharedPreferences preferences = getActivity().getSharedPreferences(pageId, Context.MODE_PRIVATE);
        String paths = preferences.getString(COVERS_LIST_KEY, "");
        // split takes a regex, so the pipe is escaped. Empty pieces are skipped: a stored "" gives
        // [""], which leaves an empty list, and "a.jpg|b.jpg|" gives two paths.
        String[] coverPathsArray = paths.split("\\|");

        // Always a fresh list, even when nothing is stored, so later code can use coverPaths
        // without a null check.
        coverPaths = new ArrayList<>();
        for (String path: coverPathsArray) {
            if (path.length() > 0) {
                coverPaths.add(path);
            }
        }
    }

    private void saveCoverPaths() {
        if (getActivity() == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Each path is followed by '|', so ["a","b"] is stored as "a|b|"; loadCoverPaths drops the
        // trailing empty piece.
        for (int i = 0; i < coverPaths.size(); i++) {
            builder.append(coverPaths.get(i));
            builder.append("|");
        }

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(pageId, Context.MODE_PRIVATE).edit();
        editor.putString(COVERS_LIST_KEY, builder.toString());
        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }

    private void showErrorMessage() {
        if (getActivity() == null) {
            return;
        }

        // Posted to the UI thread because the gallery branch calls this from its worker thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageUtils.showMessage(getActivity(), R.string.common_error_with_message);
            }
        });

    }

    /**
     * Returns true only when a permission request was just issued, telling launchCamera to stop.
     * It returns false when permission is held, before Marshmallow, or with no activity.
     */
    private boolean checkCameraPermission() {
        if (!NoteDialogs.isMarshmallowOrLater() || getActivity() == null) {
            return false;
        }

        boolean hasPermission =
                ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            PermissionUtils.requestPermission(this, CAMERA_PERMISSION_REQUEST_CODE, android.Manifest.permission.CAMERA,
                    new int[]{R.string.cameracover_permission_rational, R.string.cameracover_permission_required_toast});
        }

        return !hasPermission;
    }

    /**
     * Reads the arguments, loads the saved paths, and builds one map per path holding the file
     * name as "title" and the full path as "imagePath" for the adapter.
     */
    protected void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> externalCoversResult = args.getStringArrayList("EXTRA_CAMERA_COVERS_ARRAY");
            if (externalCoversResult != null) {
                externalCovers = externalCoversResult;
            }

            String emailResult = args.getString("EMAIL_TO_SEND");
            if (emailResult != null) {
                emailToSend = emailResult;
            }

            pageId = args.getString("PAGE_ID");
        }

        // Must run before the data loop below, which reads coverPaths.
        loadCoverPaths();

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        if (getContext() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        // This replaces the horizontal manager set above, so the list uses a default vertical
        // LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Button cameraButton = rootView.findViewById(R.id.take_picture_button);

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        for (int i = 0; i < coverPaths.size(); i++) {
            String path = coverPaths.get(i);

            HashMap<String, String> map = new HashMap<>();
            map.put("title", new File(path).getName());
            map.put("imagePath", path);

            data.add(map);
        }

        // Passing this as the listener is how the adapter's item actions reach openCover and
        // confirmDelete.
        adapter = new CoverAdapter(data, requestManager, this);
        recyclerView.setAdapter(adapter);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooserDialog();
            }
        });
    }

    @Override
    public void openCover(final int index) {
        Bundle args = new Bundle();
        args.putStringArrayList("COVERS_ARRAY_IDENTIFIER", new ArrayList<>(coverPaths));
        args.putInt("COVERS_INITIAL_INDEX_IDENTIFIER", index);
        args.putString("EMAIL_TO_SEND", emailToSend);

        // The page is looked up by the same pageId that names the preferences file.
        final PageRequest pageRequest = App.configuration.getPages().get(pageId);
        final boolean allowSharing = !pageRequest.getParams().containsKey("allowSharingAndroid")
                || !((String) pageRequest.getParams().get("allowSharingAndroid")).equalsIgnoreCase("no");

        args.putBoolean("allowSharingAndroid", allowSharing);

        App.openFragment(new FragmentInfo(CoverViewerFragment.class.getName(), args), this);
    }

    protected void launchCamera() {
        // Returns when a request was just issued; after a grant, onRequestPermissionsResult calls
        // launchCamera again and this check passes.
        if (checkCameraPermission()) {
            return;
        }

        PackageManager pm = App.getAppContext().getPackageManager();
        // The feature is checked on the application context's PackageManager; without a camera
        // only an alert is shown.
        boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCamera) {
            Intent intent = new Intent(getActivity(), CameraCoverActivity.class);
            intent.putStringArrayListExtra("EXTRA_CAMERA_COVERS_ARRAY", externalCovers);
            startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        } else {
            DialogUtils.showAlert(getActivity(), R.string.cameracover_info, R.string.cameracover_no_camera);
        }
    }

    @Override
    public void confirmDelete(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cameracover_delete_prompt_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String path = adapter.getItem(index).get("imagePath");

                        File file = new File(path);
                        if (!file.exists() || file.delete()) {
                            removeCover(index);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Removes the same index from the adapter and from coverPaths, then saves, so the stored list
     * matches the screen.
     */
    public void removeCover(int index) {
        adapter.removeItem(index);
        coverPaths.remove(index);

        saveCoverPaths();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A camera shot and an edited gallery copy are handled alike: the returned path is
        // appended to both lists and saved, so new covers appear at the end.
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
            case TAKE_PHOTO_MODIFY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String imagePath = data.getStringExtra("IMAGE_PATH");
                    if (imagePath != null) {

                        HashMap<String, String> map = new HashMap<>();
                        map.put("title", new File(imagePath).getName());
                        map.put("imagePath", imagePath);

                        adapter.addItem(map);
                        coverPaths.add(imagePath);
                        saveCoverPaths();
                    }
                }
                break;

            case GALLERY_PICKER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Converts the picked URI to a file path; a null result skips the worker and
                    // shows the error message directly, since this code runs on the main thread.
                    final String galleryPath = UriUtils.getPath(getContext(), data.getData());
                    if (galleryPath != null) {
                        // Glide's submit().get() blocks until the bitmap is decoded, so the
                        // decode, save and relaunch run off the main thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = null;
                                try {
                                    // Any decoding failure is logged and leaves bitmap null, which
                                    // leads to the error branch below.
                                    bitmap = requestManager.asBitmap().load(galleryPath).submit().get();
                                } catch (Exception e) {
                                    Log.e("CameraCoverFragment", "decode image from path:", e);
                                }

                                boolean result = false;

                                String saveImagePath = null;
                                if (bitmap != null) {
                                    File dir = new File(CoverStorage.directoryPath);
                                    // Creates the cover directory if it is missing; if it cannot
                                    // be created, the user sees the error and nothing is launched.
                                    if (dir.exists() || dir.mkdirs()) {
                                        saveImagePath = CoverStorage.createImagePath(CoverStorage.directoryPath);
                                        // The copy is saved as a JPEG at a fresh path from
                                        // CoverStorage; that path is what CameraCoverActivity
                                        // receives below.
                                        result = BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, saveImagePath);
                                    } else {
                                        showErrorMessage();
                                        return;
                                    }
                                } else {
                                    showErrorMessage();
                                    return;
                                }

                                if (result) {
                                    final Intent intent = new Intent(getActivity(), CameraCoverActivity.class);
                                    intent.putStringArrayListExtra("EXTRA_CAMERA_COVERS_ARRAY", externalCovers);
                                    intent.putExtra("EXTRA_IMAGE_GALLERY_IMAGE", saveImagePath);
                                    // Its result returns under TAKE_PHOTO_MODIFY_REQUEST_CODE and
                                    // is added like a camera shot.
                                    startActivityForResult(intent, TAKE_PHOTO_MODIFY_REQUEST_CODE);
                                } else {
                                    showErrorMessage();
                                    return;
                                }

                            }
                        });

                        thread.start();
                    } else {
                        MessageUtils.showMessage(getActivity(), R.string.common_error_with_message);
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before initViews, which hands it to the adapter.
        requestManager = Glide.with(this);

        rootView = inflater.inflate(R.layout.camera_cover_activity, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, shows a toast and retries the blocked action. On a denial, shows an
        // explanation dialog after 400 ms on the current looper.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(), R.string.common_permission_granted, Toast.LENGTH_SHORT).show();
                    launchCamera();
                } else {
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have lost its activity during the delay, and
                            // showing the dialog needs its fragment manager.
                            if (getActivity() == null) {
                                return;
                            }

                            NoteDialogs.MessageDialogFragment.newInstance(false, R.string.cameracover_permission_denied)
                                    .show(getActivity().getSupportFragmentManager(), "permissionDialog");

                        }
                    }, 400);
                }
                break;
            case READ_STORAGE_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(), R.string.common_permission_granted, Toast.LENGTH_SHORT).show();
                    launchGalleryPicker();
                } else {
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same guard as for the camera denial, before the storage explanation
                            // dialog is shown.
                            if (getActivity() == null) {
                                return;
                            }

                            NoteDialogs.MessageDialogFragment.newInstance(false, R.string.cameracover_permission_read_storage_denied)
                                    .show(getActivity().getSupportFragmentManager(), "permissionDialog");

                        }
                    }, 400);
                }
                break;
        }
    }
}
