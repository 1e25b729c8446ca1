// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform.ux;

/** Keeps which node the user has selected. */
public class TransformationSystem {
    /**
     * Handles no gestures here, unlike Sceneform.
     */
    TransformableNode selectedNode;
}
