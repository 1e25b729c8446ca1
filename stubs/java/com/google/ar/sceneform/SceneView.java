// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

/** A plain SurfaceView; while resumed, the scene is updated about 30 times a second. */
public class SceneView extends SurfaceView {

    private static final long FRAME_MILLIS = 33;

    private final Scene scene = new Scene();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            scene.dispatchUpdate(new FrameTime());
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };
    boolean resumed;

    public SceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() {
        if (!resumed) {
            resumed = true;
            // Frames come from a fixed 33 ms main-looper timer that resume starts and pause stops,
            // not from Sceneform's display-synced render loop.
            handler.postDelayed(frame, FRAME_MILLIS);
        }
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(frame);
    }

    /** Mirroring draws nothing here. */
    public void startMirroringToSurface(Surface surface, int left, int bottom, int width, int height) {
    }

    public void stopMirroringToSurface(Surface surface) {
    }
}
