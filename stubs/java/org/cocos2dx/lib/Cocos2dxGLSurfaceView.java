// Stand-in for cocos2d-x's GL view (an engine, not rebuilt here): a plain SurfaceView that renders
// nothing, with the members the throw game calls. The last one created is the shared instance.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    private static Cocos2dxGLSurfaceView instance;

    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    /** As on a GL view, the config can only be chosen before a renderer is set. */
    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        if (renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Empty here; cocos2d-x's view resumes its GL thread and renderer.
     */
    public void onResume() {
    }

    /**
     * Empty too; the real one pauses them.
     */
    public void onPause() {
    }
}
