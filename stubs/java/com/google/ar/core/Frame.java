// Stand-in for ARCore (a device service, not served here): called members only. The camera tracks at
// once and sees one floor plane that covers the whole view.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.List;

/** One camera frame of a view of the given size. */
public class Frame {
    private final Plane floor;

    public Frame(int width, int height) {
        floor = new Plane(width, height);
    }

    public Camera getCamera() {
        return new Camera();
    }

    /** A point of the view hits the floor; one outside it hits nothing. */
    public List<HitResult> hitTest(float x, float y) {
        List<HitResult> hits = new ArrayList<>();
        // The pose is the view point itself, where ARCore gives a position in world space.
        Pose pose = new Pose(x, y);
        if (floor.isPoseInPolygon(pose)) {
            hits.add(new HitResult(floor, pose));
        }
        return hits;
    }
}
