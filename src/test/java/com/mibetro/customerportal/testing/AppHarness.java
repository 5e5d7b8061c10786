package com.mibetro.customerportal.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mibetro.common.ui.activities.RootDispatchActivity;
import com.mibetro.common.ui.controls.AbstractSafeClickListener;
import com.mibetro.corrigonet.persistence.PersistenceHelper;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.GreetingActivity;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.customerportal.ui.login.LoginStep2Activity;
import com.mibetro.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Shared by the app-level tests: starts the backend stand-in, points the app at it through its own
 * settings, and walks the app from the launcher through its own screens.
 */
public final class AppHarness {
    public static final String COMPANY = "Acme Facilities";
    public static final String USER = "jdoe";
    public static final String PASSWORD = "Passw0rd!";
    private static final long TIMEOUT_MS = 20000;
    /** The New item of the app's bottom navigation (BottomNavBarHelper). */
    private static final int NEW_TAB = 2;
    /** The screens brought up by next(), in start order (the back stack as far as the tests opened it). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppHarness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in and sets it as the app's CUSTOM server; call before the app builds its HttpClient. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer().start(0);
        PrefManager prefs = PrefManager.getInstance(app());
        prefs.setServerType(ServerType.CUSTOM, server.getBaseUrl(), true);
        prefs.setShowWelcomeScreen(false);
        return server;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what + (dialog() != null ? "; the app shows a dialog: " + texts(dialog().getWindow().getDecorView()) : ""));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of the class and returns its intent (other starts are skipped). */
    public static Intent nextStarted(Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        final List<String> skipped = new ArrayList<>();
        try {
            waitUntil("start of " + cls.getSimpleName(), () -> {
                deliverResults();
                Intent intent;
                while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = intent;
                        return true;
                    }
                    skipped.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction()));
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + (skipped.isEmpty() ? "" : "; the app started " + skipped));
        }
        return found[0];
    }

    /** Waits for the app to open a URL (ACTION_VIEW) and returns the intent (other starts are skipped). */
    public static Intent nextView() {
        Intent[] found = new Intent[1];
        waitUntil("a URL opened", () -> {
            deliverResults();
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start an activity of the class and brings it up. */
    public static <T extends Activity> T next(Class<T> cls) {
        return nextController(cls).get();
    }

    /** As next, keeping the controller (to recreate or pause the screen). */
    public static <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, nextStarted(cls)).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** What the system does between processes: the Parcelable goes through bytes. */
    public static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel out = Parcel.obtain();
        value.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        in.setDataPosition(0);
        T read = creator.createFromParcel(in);
        in.recycle();
        return read;
    }

    /** Starts the app from its launcher activity and answers its notification-permission request. */
    public static RootDispatchActivity launch() {
        opened.clear();
        RootDispatchActivity root = Robolectric.buildActivity(RootDispatchActivity.class).setup().get();
        root.onRequestPermissionsResult(RequestCodes.NOTFICATIONS_PERMISSION,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        return root;
    }

    /**
     * Hands the result of each finished screen to the screen under it, as the system does on a
     * device (Robolectric leaves that to the test); back navigation travels this way.
     */
    public static void deliverResults() {
        for (int i = opened.size() - 1; i > 0; i--) {
            Activity top = opened.get(i).get();
            if (!top.isFinishing()) continue;
            opened.remove(i);
            Activity caller = opened.get(i - 1).get();
            if (caller.isFinishing()) continue;
            try {
                shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            } catch (NullPointerException startedWithoutResult) {
                // started with startActivity: no result goes back
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Delivers results until the activity has started one with the given action for a result; returns that intent. */
    public static Intent waitForStartedForResult(Activity activity, String what, String action) {
        Intent[] found = {null};
        waitUntil(what, () -> {
            deliverResults();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && action.equals(started.intent.getAction())) found[0] = started.intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** From the launcher through both login screens with the given user; returns the home screen the app opens. */
    public static <T extends Activity> T logIn(String user, String password, Class<T> home) {
        submitLogin(user, password);
        return next(home);
    }

    /**
     * After a submitted login: comes back from the day's greeting to the dashboard and taps New;
     * the location question is answered Skip (best location without GPS).
     */
    public static DashboardActivity tapNewTab() {
        ActivityController<DashboardActivity> controller = nextController(DashboardActivity.class);
        nextStarted(GreetingActivity.class);
        controller.pause().stop().restart().start().resume();
        DashboardActivity dashboard = controller.get();
        BottomNavigationView nav = dashboard.findViewById(R.id.bottom_navigation_view);
        waitUntil("the bottom navigation", nav::isEnabled);
        allowNextClick();
        nav.setSelectedItemId(NEW_TAB);
        shadowOf(Looper.getMainLooper()).idle();
        // The location rationale: Skip runs the same start as a grant would.
        waitUntil("the location question", () -> dialog() != null);
        clickText(dialog().getWindow().getDecorView(), dashboard.getString(R.string.Cmn_Value_Skip));
        return dashboard;
    }

    /** Clicks the first row of the list that holds a view with the id (rows before it are headers). */
    public static void clickFirstRowWith(ListView list, int viewId) {
        int[] first = {-1};
        waitUntil("a row with " + app().getResources().getResourceEntryName(viewId), () -> {
            for (int i = list.getAdapter().getCount() - 1; i >= 0; i--)
                if (list.getAdapter().getView(i, null, list).findViewById(viewId) != null) first[0] = i;
            return first[0] >= 0;
        });
        allowNextClick();
        list.performItemClick(list.getAdapter().getView(first[0], null, list), first[0], 0);
    }

    /** From the launcher through both login screens up to the submitted credentials. */
    public static void submitLogin(String user, String password) {
        launch();
        LoginStep1Activity step1 = next(LoginStep1Activity.class);
        ((TextView) step1.findViewById(R.id.login_step1_company)).setText(COMPANY);
        click(step1, R.id.login_step1_continue);
        LoginStep2Activity step2 = next(LoginStep2Activity.class);
        // The credential fields are added once the screen's data has loaded.
        waitUntil("the credential fields", () -> step2.findViewById(R.id.login_step2_credentials_username) != null);
        ((TextView) step2.findViewById(R.id.login_step2_credentials_username)).setText(user);
        ((TextView) step2.findViewById(R.id.login_step2_credentials_password)).setText(password);
        click(step2, R.id.login_step2_credentials_submit);
    }

    /**
     * The app's safe click listeners drop any click within 0.5-5 s (real clock, process-wide) of the
     * last one; a test clicks faster than a user, so the window is closed before each test click.
     */
    public static void allowNextClick() {
        try {
            java.lang.reflect.Field last = com.mibetro.common.ui.controls.AbstractSafeClickListener.class.getDeclaredField("_lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A user's clicks come well apart; the app ignores a click that follows the last one within
     * its double-click window (AbstractSafeClickListener), so the harness lets that window pass.
     */
    public static void userPause() {
        ReflectionHelpers.setStaticField(AbstractSafeClickListener.class, "_lastClickTime", 0L);
    }

    /**
     * The camera's picture for the scanner stand-in: a QR code of the text, written to the file. A
     * few codes (texts hold the stand-in's port) defeat zxing's detector in one mask pattern; a
     * camera would see other frames, a single picture takes a mask that reads.
     */
    public static void pointCameraAt(File file, String text) throws Exception {
        for (int mask = 0; ; mask++) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.QR_MASK_PATTERN, mask));
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            try {
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))));
            } catch (NotFoundException e) {
                continue;
            }
            ImageIO.write(image, "png", file);
            System.setProperty(CaptureActivity.IMAGE_PROPERTY, file.getPath());
            return;
        }
    }

    /** Clicks the view once the screen shows it (views a screen adds after its data loads come later). */
    public static void click(Activity activity, int viewId) {
        waitUntil("view " + activity.getResources().getResourceEntryName(viewId), () -> activity.findViewById(viewId) != null && activity.findViewById(viewId).isShown());
        View view = activity.findViewById(viewId);
        allowNextClick();
        userPause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (buttons and fields too) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        collectTexts(view, found);
        return found;
    }

    private static void collectTexts(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The dialog the app shows now (null if none). */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a shown dialog and returns its texts. */
    public static List<String> dialogTexts() {
        waitUntil("a dialog", () -> dialog() != null);
        return texts(dialog().getWindow().getDecorView());
    }

    /** Waits for the app to show a dialog with the text (a progress dialog may come first) and returns it. */
    public static Dialog waitForDialog(String text) {
        waitUntil("a dialog showing '" + text + "'",
                () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
        return dialog();
    }

    /** Clicks the view showing the text (or its nearest clickable parent) under the root. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows '" + text + "' in " + texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        allowNextClick();
        userPause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the item with the title from the screen's action bar menu (overflow included). */
    public static void clickMenu(Activity activity, int titleResId) {
        String title = activity.getString(titleResId);
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        assertNotNull("no action bar on " + activity.getClass().getSimpleName(), toolbar);
        // The action bar fills its menu on the next animation frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                userPause();
                ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(item, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item '" + title + "'");
    }

    /**
     * Stands for a new process start: the app forgets what it holds in memory (session, HTTP
     * client, open databases' helpers) and initializes its context again from what it saved.
     */
    public static void restartApp() {
        PersistenceHelper.releaseHelper();
        ReflectionHelpers.setField(app(), "_isInitialized", false);
        ReflectionHelpers.setField(app(), "_isInitCompleted", false);
    }
}
