// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

/**
 * Has no gesture controllers here, unlike Sceneform.
 */
public class TransformableNode extends Node {
    private final TransformationSystem transformationSystem;

    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public void select() {
        transformationSystem.selectedNode = this;
    }
}
