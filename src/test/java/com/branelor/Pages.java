/*
 * Drives LauncherActivity through Robolectric's lifecycle with a page id extra, then gives tests
 * ways to inspect the result. shown returns the fragment in the page container, text searches the
 * visible view tree, and await polls a condition while pumping the main looper. Tests call open
 * first and pass its activity to the others.
 */
package com.branelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: starts the launcher activity on a page, as the app's start does, and waits on the main looper. */
public final class Pages {

    /**
     * Static methods only, so no instances are made.
     */
    private Pages() {
    }

    /** As on a device, an activity that finishes while it starts is not resumed. */
    public static ActivityController<LauncherActivity> open(String pageId) {
        // FileProvider keeps its roots per authority for the process; each test has its own data folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        intent.putExtra(LauncherActivity.EXTRA_PAGE_ID, pageId);
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, intent).create().start().postCreate(null);
        if (!controller.get().isFinishing()) {
            controller.resume().visible();
        }
        // Runs everything queued on the main looper, such as posted fragment transactions, so
        // callers see the settled page.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static Fragment shown(FragmentActivity activity) {
        // Returns null when nothing sits in the page container, which LauncherTest relies on for
        // an unknown page.
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /** The first shown text view under the root whose text is the given one, else null. */
    public static TextView text(View root, String text) {
        // A hidden parent prunes its whole subtree, even children whose own visibility is VISIBLE.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the full text exactly, searching depth first in child order, so the first match
        // in layout order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds of wall-clock time. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, so work on real background threads
        // gets up to 10 000 ms.
        long end = System.currentTimeMillis() + 10_000;
        boolean holds;
        // The condition is tested before the clock, so it always runs at least once. holds keeps
        // the last result, which is false if the deadline passed first.
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Real time passes between idles, giving work on other threads a chance to post its
            // results to the main looper.
            Thread.sleep(10);
        }
        return holds;
    }
}
