// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node extends NodeParent {

    public interface OnTapListener {
        void onTap(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private String name;
    private NodeParent parent;
    private ModelRenderable renderable;
    private OnTapListener onTapListener;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Moves the node under the new parent; null takes it out of the tree. */
    public void setParent(NodeParent parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }

    public void setOnTapListener(OnTapListener listener) {
        // The listener is only stored and no tap ever reaches it here, while Sceneform calls it
        // when the node is tapped.
        onTapListener = listener;
    }
}
