// The app's host here: Robolectric stands in for the device. It starts the booking server stand-in on
// port 8765 of this machine, gives the device its id, a camera and AR support, launches the launcher
// activity on the page named by -Dpage (default: the configuration's first), turns the device when the
// page asks for landscape, prints what the screen shows and saves a PNG of it under target/. Run by the
// README's start command; not part of the test run.
package com.branelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelor.modules.scbooking.BookingIO.ServiceUrls;
import com.google.ar.core.ArCoreApk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        BookingServer server = new BookingServer(8765, new String(Files.readAllBytes(BookingServer.DATA_FILE), StandardCharsets.UTF_8));
        System.setProperty(ServiceUrls.SERVER_SETTING, server.url());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(ArCoreApk.AR_FEATURE, true);
        try {
            show(System.getProperty("page", ""));
        } finally {
            server.stop();
        }
    }

    private void show(String page) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        if (!page.isEmpty()) {
            intent.putExtra(LauncherActivity.EXTRA_PAGE_ID, page);
        }
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, intent).create().start().postCreate(null);
        if (controller.get().isFinishing()) {
            System.out.println("screen: the page closed the app");
            return;
        }
        controller.resume().visible();
        idle(2_000);
        if (controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && controller.get().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            idle(1_000);
        }
        View root = controller.get().getWindow().getDecorView().getRootView();
        boolean land = root.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int width = land ? 800 : 480;
        int height = land ? 480 : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("screen: " + controller.get().getTitle() + " (" + controller.get().getSupportFragmentManager().findFragmentById(R.id.page_container) + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen-" + (page.isEmpty() ? "start" : page) + ".png");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
