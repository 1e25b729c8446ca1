// Stand-in for ARCore (a device service, not served here): called members only. The camera tracks at
// once and sees one floor plane that covers the whole view.
package com.google.ar.core;

public class Camera {
    public TrackingState getTrackingState() {
        // Never changes from TRACKING, while in ARCore the camera drops to PAUSED when tracking is
        // lost.
        return TrackingState.TRACKING;
    }
}
