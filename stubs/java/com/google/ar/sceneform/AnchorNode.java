// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

public class AnchorNode extends Node {
    private final Anchor anchor;

    public AnchorNode(Anchor anchor) {
        // Keeps the anchor only; Sceneform's AnchorNode moves with the anchor's pose each frame.
        this.anchor = anchor;
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
