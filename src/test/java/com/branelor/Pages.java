package com.branelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the launcher activity on a page, as the app's start does, and waits on the main looper. */
public final class Pages {

    private Pages() {
    }

    /** As on a device, an activity that finishes while it starts is not resumed. */
    public static ActivityController<LauncherActivity> open(String pageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        intent.putExtra(LauncherActivity.EXTRA_PAGE_ID, pageId);
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, intent).create().start().postCreate(null);
        if (!controller.get().isFinishing()) {
            controller.resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds of wall-clock time. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
