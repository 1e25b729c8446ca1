// Stand-in for Sceneform (a renderer, not served here): called members only; it draws nothing.
package com.google.ar.sceneform.rendering;

/**
 * Empty here, unlike Sceneform's.
 */
public class AnimationData {
}
