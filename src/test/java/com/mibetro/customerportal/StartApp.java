/*
 * Runs the whole app once against a StubServer instead of testing one unit. It stores the server's
 * URL as a CUSTOM server setting and starts the launcher activity that the manifest names. start
 * builds each screen and grants any permissions it requests. settle keeps passing each in-app
 * activity start back to start, and resets a quiet timer every time, until no new start has come
 * for QUIET_MS. The screen it ends on is printed, saved as a PNG if asked, and must be the welcome
 * screen with its headline.
 */
package com.mibetro.customerportal;

import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.dialog;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.ui.WelcomeActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Starts the app: the backend stand-in runs and the app's server setting points at it, the
 * launcher activity named by the manifest starts, the user grants what it asks for, and the screen
 * the app settles on is printed (its activity and texts) and, with -Dstart.png=FILE, saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The app has settled when it starts nothing new for this long. */
    private static final long QUIET_MS = 3000;
    /**
     * Upper limit for settle: past it the assertion fails instead of waiting forever on an app
     * that keeps starting screens.
     */
    private static final long TIMEOUT_MS = 30000;

    @Test
    public void start() throws Exception {
        // Port 0 lets the operating system pick a free port, and getBaseUrl reports the URL with
        // that port.
        StubServer server = new StubServer().start(0);
        try {
            // Written before any activity exists, so the first screen already finds the server
            // setting pointing at the StubServer.
            PrefManager.getInstance(app()).setServerType(ServerType.CUSTOM, server.getBaseUrl(), true);
            Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
            assertNotNull("the manifest names no launcher activity", launcher);
            // start brings up the launcher screen, and settle then follows whatever screens it
            // opens.
            Activity screen = settle(start(launcher));

            System.out.println("Backend stand-in: " + server.getBaseUrl());
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Title: " + screen.getTitle());
            System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
            if (dialog() != null) System.out.println("Dialog: " + texts(dialog().getWindow().getDecorView()));
            String png = System.getProperty("start.png");
            // An empty property counts as absent, so no PNG is written.
            if (png != null && !png.isEmpty()) {
                save(screen.getWindow().getDecorView(), new File(png));
                System.out.println("PNG: " + new File(png).getAbsolutePath());
            }
            // A first start with no session ends on the welcome screen.
            assertEquals(WelcomeActivity.class, screen.getClass());
            assertTrue(texts(screen.getWindow().getDecorView()).contains(app().getString(R.string.Login_Value_WelcomeHeadline)));
        } finally {
            // The finally block stops the server even when an assertion above fails.
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name in the intent's component. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // any permission request made in those steps is already recorded.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The user grants the permissions the screen asks for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // getLastRequestedPermission returns null when the screen asked for nothing, and then no
        // result is delivered.
        if (request != null) {
            // Granting the permissions in the shadow application first makes later permission
            // checks agree with the grant result delivered below.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return activity;
    }

    /** Follows the app's own activity starts until it starts nothing new for a while. */
    private static Activity settle(Activity screen) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        long quietSince = System.currentTimeMillis();
        // The loop also keeps going while the current screen is finishing, because a finishing
        // screen is not where the app settles. For example, a start at 1 s resets quietSince, so
        // the earliest exit is at 4 s.
        while (System.currentTimeMillis() - quietSince < QUIET_MS || screen.isFinishing()) {
            assertTrue("the app did not settle", System.currentTimeMillis() < end);
            // Running the main looper's pending work lets queued startActivity calls show up in
            // the shadow application.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            // Starts aimed at other packages, or with no component, are used up but not followed.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app().getPackageName())) {
                screen = start(next);
                quietSince = System.currentTimeMillis();
            }
            // The sleep lets the real clock move forward and gives the app's background work time
            // to post its results to the main thread.
            Thread.sleep(20);
        }
        return screen;
    }

    private static void save(View view, File file) throws Exception {
        // A view that was never laid out has width 0. It is measured and laid out to the display
        // size so the bitmap is not 0 by 0, which createBitmap rejects.
        if (view.getWidth() == 0) {
            int width = app().getResources().getDisplayMetrics().widthPixels;
            int height = app().getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates any missing parent directories of the target. A bare file name has no parent,
        // and then the file goes in the working directory.
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
