// Stand-in for ARCore (a device service, not served here): called members only. The camera tracks at
// once and sees one floor plane that covers the whole view.
package com.google.ar.core;

import android.content.Context;

/** Availability follows the device's AR camera feature (android.hardware.camera.ar). */
public class ArCoreApk {

    public static final String AR_FEATURE = "android.hardware.camera.ar";

    public enum Availability {
        SUPPORTED_INSTALLED(true),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false);

        private final boolean supported;

        Availability(boolean supported) {
            this.supported = supported;
        }

        public boolean isTransient() {
            return false;
        }

        public boolean isSupported() {
            return supported;
        }
    }

    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        // Never answers with a transient or not-installed state, unlike ARCore, whose check may
        // first report UNKNOWN_CHECKING.
        return context.getPackageManager().hasSystemFeature(AR_FEATURE)
                ? Availability.SUPPORTED_INSTALLED : Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
    }
}
