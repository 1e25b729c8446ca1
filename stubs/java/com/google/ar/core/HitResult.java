// Stand-in for ARCore (a device service, not served here): called members only. The camera tracks at
// once and sees one floor plane that covers the whole view.
package com.google.ar.core;

public class HitResult {
    private final Plane plane;
    private final Pose pose;

    HitResult(Plane plane, Pose pose) {
        this.plane = plane;
        this.pose = pose;
    }

    public Trackable getTrackable() {
        return plane;
    }

    public Pose getHitPose() {
        return pose;
    }

    public Anchor createAnchor() {
        // The anchor holds no pose, unlike ARCore's, which is placed at the hit.
        return new Anchor();
    }
}
