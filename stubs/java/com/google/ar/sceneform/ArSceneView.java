// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform;

import android.content.Context;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

public class ArSceneView extends SceneView {

    private Session session;

    public ArSceneView(Context context) {
        super(context);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** The current camera frame while a session runs, else null. */
    public Frame getArFrame() {
        // Each call builds a new frame sized to the view, so before layout (0 by 0) every hit test
        // misses; Sceneform returns the latest updated frame.
        return session != null && resumed ? new Frame(getWidth(), getHeight()) : null;
    }
}
