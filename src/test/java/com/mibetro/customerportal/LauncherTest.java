/*
 * Checks where a cold start leads. RootDispatchActivity first asks for the notification permission
 * and opens the welcome screen once any answer arrives, even an empty one. A saved session goes
 * straight to the dashboard without a new login, and re-login data left after a schema change
 * sends the app to the login screen, which then logs in again. Only the tests that need the server
 * start it, so tearDown stops it only when set.
 */
package com.mibetro.customerportal;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.launch;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.restartApp;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.common.ui.activities.RootDispatchActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.WelcomeActivity;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** L1: cold start and dispatch to the login root, home, or an automatic re-login. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static MibetroContext context() {
        return (MibetroContext) app();
    }

    @Test
    public void firstStartAsksForNotificationsThenOpensTheWelcomeScreen() {
        RootDispatchActivity root = Robolectric.buildActivity(RootDispatchActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(root).getLastRequestedPermission();
        // Only the first requested permission is checked, and the root must stay open until the
        // answer is delivered.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertFalse("nothing is dispatched before the answer", root.isFinishing());

        // A denied permission still leads on to the welcome screen without a login.
        root.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        next(WelcomeActivity.class);
        assertTrue(root.isFinishing());
        assertFalse(context().isLoggedIn());
    }

    @Test
    public void anInterruptedNotificationsRequestStillOpensTheWelcomeScreen() {
        RootDispatchActivity root = Robolectric.buildActivity(RootDispatchActivity.class).setup().get();
        int requestCode = shadowOf(root).getLastRequestedPermission().requestCode;
        // The system cancelled the request: both arrays come back empty.
        root.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        // The welcome screen follows even though the result arrays hold no entry to read.
        next(WelcomeActivity.class);
        assertTrue(root.isFinishing());
    }

    @Test
    public void savedSessionOpensTheDashboardWithoutNewLogin() throws Exception {
        server = startServer();
        logIn(USER, PASSWORD, DashboardActivity.class);
        int sessions = server.getState().apiTokens.size();

        restartApp();
        launch();
        next(DashboardActivity.class);
        assertTrue(context().isLoggedIn());
        // The same token count after restart and launch shows the dashboard opened on the saved
        // session, not a fresh login.
        assertEquals(sessions, server.getState().apiTokens.size());
    }

    @Test
    public void reLoginDataAfterDatabaseUpgradeLogsInAgainAndOpensTheDashboard() throws Exception {
        server = startServer();
        logIn(USER, PASSWORD, DashboardActivity.class);
        // With the tokens cleared, any token found at the end must come from the automatic login
        // after launch.
        server.getState().apiTokens.clear();

        restartApp();
        // An app update with a newer database schema: the database (and the saved session in it) is recreated.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app().getDatabasePath("com.mibetro.customerportal.encrypted.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.setVersion(1);
        }
        launch();
        // nextStarted hands back the intent instead of an activity, so the forwardNavigation extra
        // is checked before the login screen is built from it.
        Intent login = nextStarted(LoginStep1Activity.class);
        assertTrue("re-login is handed to the login screen", login.hasExtra("forwardNavigation"));
        // Building the login screen from that intent runs the re-login that then opens the
        // dashboard.
        Robolectric.buildActivity(LoginStep1Activity.class, login).setup();
        next(DashboardActivity.class);
        assertTrue(context().isLoggedIn());
        // A token mapped to user 501 on the server confirms the re-login reached the server.
        assertTrue(server.getState().apiTokens.containsValue(501));
    }
}
