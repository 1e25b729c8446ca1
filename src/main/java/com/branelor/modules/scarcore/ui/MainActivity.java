/*
 * Hosts an AR scene where items from a per-page list are placed on detected planes, and captures
 * the scene view as a photo or a video. The view model supplies the item list, the saved-photo
 * result and whether the links menu is shown. The grid adapter sends add and remove taps back
 * through onAdd and onRemove. Each scene frame runs onSceneUpdate, which tracks camera state and
 * whether the screen centre is over a plane, and draws a status icon on the container overlay.
 * Placement hit-tests the screen centre, loads or reuses the item's model and hangs it under an
 * anchor node named after the item, so it can later be found and removed by that name.
 */
package com.branelor.modules.scarcore.ui;

import android.annotation.TargetApi;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.animation.ModelAnimator;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.TransformableNode;

import com.branelor.modules.scarcore.R;
import com.branelor.modules.scarcore.arcontent.MediaItem;
import com.branelor.modules.scarcore.arcontent.NamedAnchorNode;
import com.branelor.modules.scarcore.recording.StatusIconDrawable;
import com.branelor.modules.scarcore.recording.VideoRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Targets API 24 because photo capture uses PixelCopy, which that level introduced.
 */
@TargetApi(Build.VERSION_CODES.N)
public class MainActivity extends AppCompatActivity implements ItemActionListener {

    /**
     * Also used as the fragment tag, so onCreate finds the fragment the manager restored after
     * recreation instead of adding a second one.
     */
    private static final String TAG = "MainActivity";

    /**
     * Set from the PAGE_ID extra in onCreate. It stays null without that extra, and it is passed
     * to loadObjects and to the about screen.
     */
    String pageId;

    private Toast toast;

    private PermissionArFragment arFragment;
    /**
     * Camera tracking state from the last frame. Together with overPlane it is compared against on
     * each update, so only changes trigger overlay work.
     */
    private boolean tracking;
    private boolean overPlane;
    /**
     * True means the capture button takes photos; toggleCaptureMode flips it.
     */
    private boolean photoMode = true;
    /**
     * Prevents overlapping photo captures. It is set when a PixelCopy request is made and cleared
     * on copy failure or when the saved file arrives.
     */
    private boolean saving = false;
    private boolean menuVisible = false;
    /**
     * Volatile because tickTimer reads it on the executor thread while toggleRecording writes it
     * on the UI thread.
     */
    private volatile boolean recording = false;
    /**
     * Incremented on the executor thread and read by updateTimerText on the UI thread. It is reset
     * to 0 when recording stops.
     */
    private int elapsedSeconds = 0;
    private StatusIconDrawable statusIcon = new StatusIconDrawable();
    /**
     * Kept in one field so that onStop removes the same listener instance that onStart added.
     */
    private final Scene.OnUpdateListener sceneUpdateListener = (frameTime) -> onSceneUpdate(frameTime);

    /**
     * Positions here match the adapter's positions, because onObjectsChanged hands the same list
     * to the adapter.
     */
    private List<MediaItem> objects = new ArrayList<>();
    private SceneAdapter adapter;
    private FrameLayout bottomSheet;
    private ProgressBar progressBar;
    private AppCompatImageView takeButton;
    private TextView progressText;
    private FloatingActionButton selectMediaButton;

    private ArCoreViewModel viewModel;
    private VideoRecorder recorder;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> timerFuture;

    /**
     * Returns Void so it can serve as the exceptionally handler of the model-load future.
     * showMessage posts to the UI thread, because this handler may run on another thread.
     */
    private Void showPlacementError(Throwable throwable) {
        showMessage(R.string.scarcore_error_placing_object);
        Log.e(TAG, "placing object", throwable);
        return null;
    }

    /**
     * Called on the PixelCopier thread. On success, saving stays true until onImageSaved reports.
     * On failure it is cleared here so another photo can be taken, and the progress bar is hidden
     * on the UI thread. The thread is quit in both branches, so each capture's thread ends after
     * its one result.
     */
    private void onPixelCopyResult(Bitmap bitmap, HandlerThread handlerThread, int result) {
        if (result == PixelCopy.SUCCESS) {
            // The saved file comes back through the view model's saved-file data, which
            // onImageSaved observes.
            viewModel.saveBitmap(bitmap);
        } else {
            saving = false;
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            showMessage(R.string.scarcore_failed_to_save_image);
        }
        handlerThread.quitSafely();
    }

    private void hideBottomSheet(View view) {
        if (bottomSheet != null) {
            bottomSheet.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once per scene frame while the activity is started. The fragment's own onUpdate is
     * called first, then the status overlay is refreshed.
     */
    private void onSceneUpdate(FrameTime frameTime) {
        arFragment.onUpdate(frameTime);
        updateOverlay();
    }

    /**
     * Handles three states: a paused animator resumes, a running one pauses, and one neither
     * paused nor started starts from the beginning.
     */
    private void toggleAnimation(ModelAnimator animator) {
        if (animator.isPaused()) {
            animator.resume();
        } else if (animator.isStarted()) {
            animator.pause();
        } else {
            animator.start();
        }
    }

    private void onAnimatorTap(ModelAnimator animator, HitTestResult hitTestResult, MotionEvent motionEvent) {
        toggleAnimation(animator);
    }

    /**
     * Reuses a renderable already cached on the item; otherwise it loads the model from the item's
     * model URL. Nothing happens when the fragment has no context. The catch only sees
     * synchronous throws; load failures go to showPlacementError.
     */
    private void placeObject(final ArFragment arFragment, final Anchor anchor, final MediaItem object, final int index) {
        if (arFragment.getContext() != null) {
            try {
                if (object.getRenderable() != null) {
                    addObjectToScene(arFragment, anchor, object, index);
                } else {
                    ModelRenderable.builder()
                            .setSource(
                                    this,
                                    Uri.parse(object.getModelUrl())
                            ).build()
                            .thenAccept(
                                    (renderable) -> onModelLoaded(
                                            object,
                                            arFragment,
                                            anchor,
                                            index,
                                            renderable
                                    )
                            )
                            .exceptionally(
                                    throwable -> showPlacementError(throwable)
                            );
                }
            } catch (Exception ex) {
                Log.e(TAG, "place object to scene", ex);
            }
        }
    }

    /**
     * Only the first animation of a model is used. It starts playing at once, and a tap on the
     * node toggles it. Models without animation data get no tap listener.
     */
    private void attachAnimationTap(TransformableNode node, ModelRenderable renderable) {
        if (renderable != null && renderable.getAnimationDataCount() != 0) {
            ModelAnimator animator = new ModelAnimator(
                    renderable.getAnimationData(0), renderable
            );
            animator.start();
            node.setOnTapListener((hitTestResult, motionEvent) -> onAnimatorTap(animator, hitTestResult, motionEvent));
        }
    }

    private void onModelLoaded(MediaItem object, ArFragment arFragment, Anchor anchor, int index, ModelRenderable renderable) {
        // Caches the renderable on the item, so later placements of the same item skip loading.
        object.setRenderable(renderable);
        addObjectToScene(arFragment, anchor, object, index);
    }

    /**
     * Observer of the saved-file data, where a null file means the bitmap could not be written.
     * Clearing saving lets the next photo start.
     */
    private void onImageSaved(File file) {
        saving = false;
        progressBar.setVisibility(View.GONE);
        if (file == null) {
            showMessage(R.string.scarcore_failed_to_save_bitmap_to_disk);
        } else {
            showSavedSnackbar(file, "image/*");
        }
    }

    /**
     * Shared by photos and videos. The MIME type decides which apps can open the file from the
     * snackbar action.
     */
    private void showSavedSnackbar(final File file, final String mime) {
        Snackbar snack = Snackbar.make(
                findViewById(android.R.id.content),
                R.string.scarcore_media_saved,
                Snackbar.LENGTH_LONG
        );
        snack.setAction(
                R.string.scarcore_open_image,
                view -> openFile(file, mime, view)
        );
        snack.show();
    }

    private void openFile(File file, String mime, View view) {
        // The authority is the package name plus ".SCARCoreFileProvider"; FileProvider rejects an
        // authority that no declared provider uses. The read grant lets the receiving app open the
        // content URI.
        Uri uri = SCARCoreFileProvider.getUriForFile(this, getPackageName() + ".SCARCoreFileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void updateMenuVisible(Boolean hasLinks) {
        // A null value counts as false, which keeps the menu hidden. invalidateOptionsMenu makes
        // onCreateOptionsMenu run again with the new flag.
        menuVisible = (hasLinks != null) && hasLinks;
        invalidateOptionsMenu();
    }

    private void onObjectsChanged(List<MediaItem> list) {
        // Replaces the list outright and redraws every cell, since the new list may differ in size
        // and order.
        objects = list;
        adapter.setItems(objects);
        adapter.notifyDataSetChanged();
    }

    private void updateOverlay() {
        // The icon is added to or removed from the overlay only when tracking starts or stops, so
        // adds and removes alternate.
        boolean changed = updateTrackingState();
        View content = findViewById(R.id.container);
        if (changed) {
            if (tracking) {
                content.getOverlay().add(statusIcon);
            } else {
                content.getOverlay().remove(statusIcon);
            }
            content.invalidate();
        }

        if (tracking) {
            // While tracking, the checked state follows whether the screen centre is over a plane,
            // and the view redraws only when that changes.
            if (checkPlaneHover()) {
                statusIcon.setChecked(overPlane);
                content.invalidate();
            }
        }
    }

    private void showBottomSheet(View view) {
        if (bottomSheet != null) {
            bottomSheet.setVisibility(View.VISIBLE);
        }
    }

    private void addObjectToScene(ArFragment arFragment, Anchor anchor, MediaItem mediaItem, int position) {
        // The node takes the item's name so that onRemove and the clear-all action can find it
        // with findByName. Several placements of one item share that name.
        NamedAnchorNode anchorNode = new NamedAnchorNode(mediaItem.getName(), anchor);
        anchorNode.setName(mediaItem.getName());
        // A TransformableNode lets the user move, rotate and scale the model. select makes it the
        // node those gestures act on.
        TransformableNode node = new TransformableNode(arFragment.getTransformationSystem());
        node.setRenderable(mediaItem.getRenderable());
        node.setParent(anchorNode);
        arFragment.getArSceneView().getScene().addChild(anchorNode);
        node.select();
        attachAnimationTap(node, mediaItem.getRenderable());
        // Counts placements per item and refreshes only that grid cell.
        mediaItem.setPlacedCount(mediaItem.getPlacedCount() + 1);
        adapter.notifyItemChanged(position);
    }

    private void toggleCaptureMode(View view) {
        int iconId, fabIconId;
        // The take button shows the mode now active, while the floating button shows the mode a
        // tap would switch to. Both icons cross-fade over 300 ms.
        if (photoMode) {
            photoMode = false;
            iconId = R.drawable.scarcore_take_video;
            fabIconId = R.drawable.scarcore_ic_photo_camera;
        } else {
            photoMode = true;
            iconId = R.drawable.scarcore_take_photo;
            fabIconId = R.drawable.scarcore_ic_videocam;
        }
        Glide
                .with(this)
                .load(iconId)
                .transition(
                        DrawableTransitionOptions.withCrossFade(300)
                )
                .into(takeButton);
        Glide
                .with(this)
                .load(fabIconId)
                .transition(
                        DrawableTransitionOptions.withCrossFade(300)
                )
                .into(selectMediaButton);
    }

    private boolean updateTrackingState() {
        // A null frame counts as not tracking. The method returns true only when the state differs
        // from the previous call.
        Frame frame = arFragment.getArSceneView().getArFrame();

        boolean wasTracking = tracking;
        tracking = frame != null && frame.getCamera().getTrackingState() == TrackingState.TRACKING;
        return tracking != wasTracking;
    }

    private void placeAtHit(int position) {
        // Places on the first hit that is a plane with the hit inside the plane's polygon. Nothing
        // is placed, and no message is shown, when there is no frame or no such hit.
        MediaItem mediaItem = objects.get(position);
        Frame frame = arFragment.getArSceneView().getArFrame();
        Point screenCenter = screenCenter();
        if (frame != null) {
            List<HitResult> hits = frame.hitTest(screenCenter.x, screenCenter.y);
            for (HitResult hit : hits) {
                Trackable trackable = hit.getTrackable();
                if (trackable instanceof Plane
                        && ((Plane) trackable).isPoseInPolygon(hit.getHitPose())) {
                    placeObject(arFragment, hit.createAnchor(), mediaItem, position);
                    break;
                }
            }
        }
    }

    private void onCaptureClick(View view) {
        // Photo mode takes a picture; video mode starts or stops recording.
        if (photoMode) {
            takePhoto();
        } else {
            toggleRecording();
        }
    }

    /**
     * Uses the same hit test as placeAtHit, so a checked icon means a placement at the centre
     * would find a plane in the current frame.
     */
    private boolean checkPlaneHover() {
        Frame frame = arFragment.getArSceneView().getArFrame();
        Point screenCenter = screenCenter();
        boolean wasOverPlane = overPlane;
        // Reset before the loop, so a frame with no qualifying hit, or no frame at all, reads as
        // not over a plane.
        overPlane = false;
        if (frame != null) {
            List<HitResult> hits = frame.hitTest(screenCenter.x, screenCenter.y);
            for (HitResult hit : hits) {
                Trackable trackable = hit.getTrackable();
                if (trackable instanceof Plane
                        && ((Plane) trackable).isPoseInPolygon(hit.getHitPose())) {
                    overPlane = true;
                    break;
                }
            }
        }
        return wasOverPlane != overPlane;
    }

    private Point screenCenter() {
        View container = findViewById(R.id.container);
        // Integer halves of the container size; for example, a 1080 by 1921 container gives (540,
        // 960).
        return new Point(container.getWidth() / 2, container.getHeight() / 2);
    }

    /**
     * Skipped while a toast is still showing so messages don't stack; a toast without a view is not
     * known to be showing. The toast is posted to the UI thread because callers may be on other threads.
     */
    private void showMessage(int stringRes) {
        if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
            runOnUiThread(() -> showToast(stringRes));
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void toggleRecording() {
        // Without storage permission nothing is recorded, and the user is sent to the app settings
        // instead.
        if (!arFragment.hasStoragePermission()) {
            showMessage(R.string.scarcore_permission_requires);
            arFragment.openAppSettings();
        } else {
            // The recorder and its timer executor are created on first use and kept for the
            // activity's lifetime. onDestroy shuts down the executor and releases the recorder.
            if (recorder == null) {
                recorder = new VideoRecorder(
                        getResources().getConfiguration().orientation,
                        arFragment.getArSceneView()
                );
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            // The returned flag is the recorder's state after the toggle, so a start that fails
            // leaves recording false and takes the stop branch.
            recording = recorder.toggleRecording();
            int iconId;
            if (!recording) {
                iconId = R.drawable.scarcore_take_video;
                // A start that failed, or a stop that left no video, saved nothing.
                if (recorder.getOutputFile() != null) {
                    showSavedSnackbar(recorder.getOutputFile(), "video/mp4");
                }
                if (timerFuture != null) {
                    // cancel(false) lets a tick that is already running finish. tickTimer also
                    // checks recording, so a late tick changes nothing.
                    timerFuture.cancel(false);
                }
                elapsedSeconds = 0;
                progressText.setVisibility(View.GONE);
                viewModel.reset();
            } else {
                iconId = R.drawable.scarcore_recording_video;
                if (executor != null && !executor.isShutdown()) {
                    // The first tick comes one second after the start, then one each second. The
                    // executor check skips the timer once onDestroy has shut it down.
                    timerFuture = executor.scheduleAtFixedRate(
                            this::tickTimer,
                            1,
                            1,
                            TimeUnit.SECONDS
                    );
                }
                progressText.setText("00:00");
                progressText.setVisibility(View.VISIBLE);
            }
            Glide
                    .with(this)
                    .load(iconId)
                    .transition(
                            DrawableTransitionOptions.withCrossFade(300)
                    )
                    .into(takeButton);
        }
    }

    private void showToast(int stringRes) {
        toast = Toast.makeText(this, getString(stringRes), Toast.LENGTH_LONG);
        toast.show();
    }

    private void takePhoto() {
        // While an earlier photo is still saving, a tap only shows a message.
        if (!saving) {
            progressBar.setVisibility(View.VISIBLE);
            final ArSceneView view = arFragment.getArSceneView();

            // Create a bitmap the size of the scene view.
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // Create a handler thread to offload the processing of the image.
            final HandlerThread handlerThread = new HandlerThread("PixelCopier");
            // Started before its looper is read, since getLooper returns null for a thread that
            // was never started.
            handlerThread.start();
            // Set before the request, so a second tap during the copy is refused.
            saving = true;
            // Copies the scene view's surface into a bitmap of the same size.
            PixelCopy.request(view, bitmap, copyResult -> onPixelCopyResult(bitmap, handlerThread, copyResult), new Handler(handlerThread.getLooper()));
        } else {
            showMessage(R.string.scarcore_saving_image);
        }
    }

    /**
     * Runs on the executor thread. The count changes here and the text update is posted to the UI
     * thread.
     */
    private void tickTimer() {
        if (recording) {
            elapsedSeconds++;
            runOnUiThread(this::updateTimerText);
        }
    }

    private void updateTimerText() {
        // formatElapsedTime gives minutes and seconds, so 75 seconds shows as 01:15, in the same
        // form as the 00:00 set at start.
        progressText.setText(DateUtils.formatElapsedTime(elapsedSeconds));
    }

    @Override
    public void onAdd(int position) {
        // Adapter callback; the position indexes objects.
        placeAtHit(position);
    }

    @Override
    public void onRemove(int position) {
        // Removes one placement: findByName returns a single node, so an item placed several times
        // needs one remove per placement. Nothing changes if no anchor node carries the item's
        // name.
        MediaItem mediaItem = objects.get(position);
        Scene scene = arFragment.getArSceneView().getScene();
        if (scene != null && !scene.getChildren().isEmpty()) {
            Node namedNode = scene.findByName(mediaItem.getName());
            if (namedNode instanceof NamedAnchorNode) {
                NamedAnchorNode nAnchor = (NamedAnchorNode) namedNode;
                scene.onRemoveChild(nAnchor);
                if (nAnchor.getAnchor() != null) {
                    // Detaching the anchor stops ARCore tracking it once its node is gone.
                    nAnchor.getAnchor().detach();
                }
                nAnchor.setParent(null);
                mediaItem.setPlacedCount(mediaItem.getPlacedCount() - 1);
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scarcore_activity_main);
        // The status icon is drawn at 64 by 64 pixels at the container's top-left, through its
        // overlay.
        statusIcon.setBounds(0, 0, 64, 64);
        Toolbar topToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        topToolbar.setNavigationOnClickListener(view -> onBackClick(view));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("PAGE_ID")) {
                pageId = extras.getString("PAGE_ID");
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        arFragment = (PermissionArFragment) fragmentManager.findFragmentByTag(TAG);
        if (arFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            arFragment = new PermissionArFragment();
            transaction.add(R.id.container, arFragment, TAG);
            transaction.commit();
        }

        View selectObjectFab = findViewById(R.id.fab_select_object);
        RecyclerView recyclerView = findViewById(R.id.scarcore_recycler_view);
        takeButton = findViewById(R.id.fab_take);
        progressText = findViewById(R.id.progress_text);
        selectMediaButton = findViewById(R.id.fab_select_media);
        bottomSheet = findViewById(R.id.bottom_sheet);
        progressBar = findViewById(R.id.progress_bar);

        View closeButton = findViewById(R.id.close_bottom_sheet);
        closeButton.setOnClickListener(view -> hideBottomSheet(view));
        // Three items per grid row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setHasFixedSize(true);

        adapter = new SceneAdapter(objects, Glide.with(this), this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        takeButton.setOnClickListener(this::onCaptureClick);
        selectObjectFab.setOnClickListener(view -> showBottomSheet(view));
        selectMediaButton.show();
        selectMediaButton.setOnClickListener(view -> toggleCaptureMode(view));

        viewModel = ViewModelProviders.of(this).get(ArCoreViewModel.class);
        // These observers are bound to this activity's lifecycle. The objects refill the adapter,
        // the saved file ends a photo capture, and the links flag shows or hides the menu.
        viewModel.getObjects().observe(this, list -> onObjectsChanged(list));
        viewModel.getSavedFile().observe(this, file -> onImageSaved(file));
        viewModel.getHasLinks().observe(this, hasLinks -> updateMenuVisible(hasLinks));
        // The list arrives later through the objects observer, not as a return value.
        viewModel.loadObjects(pageId, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until the links flag arrives as true, no menu is inflated, so neither about nor clear
        // all can be chosen.
        if (menuVisible) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.scarcore_menu, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected void onDestroy() {
        if (executor != null) {
            // Set to null after shutdown, so the executor check in toggleRecording schedules no
            // timer.
            executor.shutdown();
            executor = null;
        }
        // onPause has already stopped a recording, so the recorder is idle here.
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemsRemoved = false;
        if (item.getItemId() == R.id.about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            // The about screen receives the same page id.
            aboutIntent.putExtra("PAGE_ID", pageId);
            startActivity(aboutIntent);
            return true;
        } else {
            // For each item, clears every node findByName returns and sets the item's count to 0.
            // The list is refreshed only if something was removed.
            if (item.getItemId() == R.id.clear_all) {
                Scene scene = arFragment.getArSceneView().getScene();
                if (scene != null && !scene.getChildren().isEmpty()) {
                    for (MediaItem mediaItem : objects) {
                        Node namedNode;
                        while ((namedNode = scene.findByName(mediaItem.getName())) instanceof NamedAnchorNode) {
                            NamedAnchorNode nAnchor = (NamedAnchorNode) namedNode;
                            scene.onRemoveChild(nAnchor);
                            if (nAnchor.getAnchor() != null) {
                                nAnchor.getAnchor().detach();
                            }
                            nAnchor.setParent(null);
                            mediaItem.setPlacedCount(0);
                            itemsRemoved = true;
                        }
                    }
                }
                if (itemsRemoved) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Every item except about falls through to the superclass result, including clear all.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (recorder != null && recorder.isRecording()) {
            // Stopping through toggleRecording also offers the saved file, cancels the timer and
            // resets the timer text, as a tap would.
            toggleRecording();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added before the fragment's first resume makes the session; frames come once it runs.
        // onStop removes it, so a restart does not add a second one.
        if (arFragment != null) {
            arFragment.getArSceneView().getScene().addOnUpdateListener(sceneUpdateListener);
        }
    }

    @Override
    protected void onStop() {
        if (arFragment != null) {
            arFragment.getArSceneView().getScene().removeOnUpdateListener(sceneUpdateListener);
        }
        super.onStop();
    }
}
