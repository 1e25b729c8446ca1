// Stand-in for ARCore (a device service, not served here): called members only. The camera tracks at
// once and sees one floor plane that covers the whole view.
package com.google.ar.core;

/** The floor: its polygon is the whole view. */
public class Plane implements Trackable {
    private final int width;
    private final int height;

    Plane(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isPoseInPolygon(Pose pose) {
        return pose.x >= 0 && pose.y >= 0 && pose.x < width && pose.y < height;
    }
}
