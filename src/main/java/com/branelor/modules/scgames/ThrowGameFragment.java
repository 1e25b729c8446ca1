/*
 * Hosts a native Cocos2d-x catapult game inside a fragment. The native library is loaded once when
 * the class loads, and nativeLoaded then decides whether the game can run at all. onAttach
 * requests landscape and initializes the engine. onResume reattaches the shared GL surface, writes
 * the page id and resource path to the engine's key store and starts the native side, and onPause
 * stops it. The static instance field points at the fragment currently running the game, so that
 * nextPage can reach it.
 */
package com.branelor.modules.scgames;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.branelor.AppContext;
import com.branelor.BaseFragment;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ThrowGameFragment extends BaseFragment {

    private static final String TAG = "ThrowGameFragment";
    private static final boolean DEBUG = false;
    /**
     * Set in onResume after the GL view is attached, and cleared in onPause or after nextPage
     * opens a page; null means no game is running.
     */
    private static ThrowGameFragment instance;
    /**
     * Stays false if System.loadLibrary failed; onAttach then closes the activity, and every
     * native call is skipped.
     */
    private static boolean nativeLoaded = false;
    private FrameLayout container;
    private Cocos2dxGLSurfaceView glView;

    public static native void nativeStart();
    public static native void nativeEnd();

    static {
        try {
            System.loadLibrary("cocos2dcpp");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "Could not load native library: " + "lib");
        }
    }

    /**
     * Cocos2dxGLSurfaceView is kept as a single shared instance, so a surface left by an earlier
     * fragment is first detached from its old FrameLayout. A view can only have one parent, and
     * addView would throw if the old parent were kept.
     */
    private void attachGLView(FrameLayout parent) {
        boolean newView = false;
        this.glView = Cocos2dxGLSurfaceView.getInstance();
        if (this.glView == null) {
            if (DEBUG)
                Log.d(TAG, "this.mGLSurfaceView == null");
            this.glView = new Cocos2dxGLSurfaceView(getActivity());
            newView = true;
        } else {
            FrameLayout oldParent = (FrameLayout) this.glView.getParent();
            if (oldParent != null) {
                oldParent.removeView(this.glView);
            }
        }

        parent.addView(this.glView);

        // setEGLConfigChooser must run before a renderer is set. The renderer is set just below,
        // and only for a new view, so a reused view keeps the config it was given.
        if (newView && ThrowGameFragment.isEmulator())
            this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        if (newView) {
            this.glView.setCocos2dxRenderer(new Cocos2dxRenderer());
        }
    }

    /**
     * Skip initialization throw catapult game if configuration doesn't support (not landscape)
     */
    private boolean allowsLandscape(Activity activity) {
        // Only a requested orientation of landscape or unspecified counts; a null activity, as
        // after detaching, returns false.
        if (activity == null) return false;
        int requestedOrientation = getActivity().getRequestedOrientation();
        return (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Reads the current configuration rather than the requested orientation, so both checks must
     * pass before the game starts.
     */
    private boolean isLandscapeConfig() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Checks the product name for sdk markers: "sdk" itself, or a name such as "sdk_gphone_x86"
     * that contains "sdk_", returns true, while a null product leaves the result false. The model
     * is read only for debug logging.
     */
    private static final boolean isEmulator() {
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk")
                    || product.contains("sdk_");
        }

        if (DEBUG) {
            Log.d(TAG, "model=" + model);
            Log.d(TAG, "product=" + product);
            Log.d(TAG, "isEmulator=" + isEmulator);
        }

        return isEmulator;
    }

    /**
     * Opens the given page on the UI thread of the running game's activity.
     *
     * @param pageId - next page identifier
     */
    public static void nextPage(final String pageId) {
        if (DEBUG)
            Log.d(TAG, "NextPage: " + pageId);
        // Ignored for a null pageId or when no fragment is running. The page opens on the UI
        // thread from the fragment running at the call, and instance is cleared afterwards.
        final ThrowGameFragment fragment = instance;
        if (pageId != null && fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getInstance().openPage(pageId, fragment);
                        instance = null;
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without the native library the game cannot run, so a long toast is shown and the
        // activity closes.
        if (!nativeLoaded) {
            Toast.makeText(activity, R.string.scgames_not_supported, Toast.LENGTH_LONG).show();
            activity.finish();
        } else if (isLandscapeConfig() && allowsLandscape(activity)) {
            Cocos2dxHelper.init(getActivity());
            //Remove status bar
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Runs in every branch, so landscape is requested even when the engine was not initialized
        // here.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.scgames_fragment_throw_game, container, false);
        this.container = view.findViewById(R.id.scgames_container);
        if (DEBUG)
            Log.d(TAG, "ThrowGameFragment onCreateView");

        return view;
    }

    @Override
    public void onPause() {
        if (DEBUG)
            Log.d(TAG, "ThrowGameFragment onPause");
        // glView stays null if onResume never got past its orientation check, and then there is
        // nothing to pause or end.
        if (this.glView != null) {
            glView.onPause();
            if (nativeLoaded) {
                nativeEnd();
            }
        }
        super.onPause();
        // Cleared after pausing, so a later nextPage call finds no running fragment and is
        // ignored.
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // The action bar is hidden before the orientation check, so it stays hidden even when the
        // game does not start.
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            if (appCompatActivity.getSupportActionBar() != null)
                appCompatActivity.getSupportActionBar().hide();
        }

        // Returns before the GL view, instance or native start are touched, so outside landscape
        // nothing runs.
        if (!isLandscapeConfig() || !allowsLandscape(activity)) {
            return;
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Log.e(TAG, "TreadSleepError", e);
        }

        if (DEBUG)
            Log.d(TAG, "ThrowGameFragment onResume");

        // With no arguments the page id becomes empty; arguments without the pageId key give null,
        // which is written to the key store unchanged.
        String pageId = null;
        Bundle arg = getArguments();
        if (arg != null) {
            pageId = arg.getString("pageId");
        }
        else {
            pageId = "";
        }

        attachGLView(container);
        // Set only after the early return and the attach, so nextPage acts only while the game is
        // actually running in this fragment.
        instance = this;

        // Both keys are written before nativeStart, so they are already in place when the native
        // side starts.
        Cocos2dxHelper.setStringForKey("CatapultGameCurrentRunningPageId", pageId);
        Cocos2dxHelper.setStringForKey("AppResourcesPath",
                new File(AppContext.getInstance().getResourcePath("")).getAbsolutePath());

        glView.onResume();
        if (nativeLoaded) {
            nativeStart();
        }
    }
}
