// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform.animation;

import com.google.ar.sceneform.rendering.AnimationData;
import com.google.ar.sceneform.rendering.ModelRenderable;

/**
 * Arguments ignored; the real animator drives this animation on the renderable.
 */
public class ModelAnimator {
    private boolean started;
    private boolean paused;

    public ModelAnimator(AnimationData animation, ModelRenderable renderable) {
    }

    public void start() {
        started = true;
        paused = false;
    }

    public void pause() {
        paused = started;
    }

    public void resume() {
        paused = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }
}
