// Stand-in for ARCore (a device service, not served here): called members only. The camera tracks at
// once and sees one floor plane that covers the whole view.
package com.google.ar.core;

/** A point on the view where a hit test met the plane. */
public class Pose {
    final float x;
    final float y;

    /**
     * Holds only two view coordinates, where ARCore's Pose holds a 3D translation and rotation.
     */
    Pose(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
