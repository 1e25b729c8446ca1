// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final List<OnUpdateListener> updateListeners = new ArrayList<>();

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void onRemoveChild(Node child) {
        children.remove(child);
    }

    /**
     * Sceneform updates the scene from its render loop; here only SceneView's timer calls this,
     * passing an empty FrameTime.
     */
    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate(frameTime);
        }
    }
}
