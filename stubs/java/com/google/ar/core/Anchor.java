// Stand-in for ARCore (a device service, not served here): called members only. The camera tracks at
// once and sees one floor plane that covers the whole view.
package com.google.ar.core;

public class Anchor {
    private boolean attached = true;

    Anchor() {
    }

    /**
     * Only clears a flag that nothing reads, unlike ARCore, where detach makes the session stop
     * tracking the anchor.
     */
    public void detach() {
        attached = false;
    }
}
