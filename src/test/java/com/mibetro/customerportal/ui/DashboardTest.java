/*
 * Drives the dashboard against a StubServer that is started before each test and stopped after it.
 * home() logs in, takes the greeting that covers the dashboard, brings the dashboard back to the
 * front and waits for its title. The first test counts the requests that need attention, takes the
 * server away to force a failure, then reloads. The second logs out from the menu.
 */
package com.mibetro.customerportal.ui;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** H1 the needs-attention dashboard (count, reload), A13 logout back to login. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * A fresh stub server for each test, reached through the harness.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        // Also runs after the first test, which stops and restarts the server itself.
        server.stop();
    }

    /** Logs in; the day's first login shows the greeting (H2) over the dashboard, and the user comes back from it. */
    private static ActivityController<DashboardActivity> home() {
        submitLogin(USER, PASSWORD);
        // The controller of the dashboard the login opened, kept so its lifecycle can be driven.
        ActivityController<DashboardActivity> controller = nextController(DashboardActivity.class);
        // The greeting is only checked as a started intent. The dashboard under it still has to be
        // brought back by hand.
        nextStarted(GreetingActivity.class);
        // Replays what the dashboard goes through when the greeting covers it and then closes:
        // pause, stop, restart, start, resume.
        controller.pause().stop().restart().start().resume();
        // Polls until the title has any text, meaning the dashboard has shown its first data or
        // failure.
        waitUntil("the dashboard's data", () -> !title(controller.get()).isEmpty());
        return controller;
    }

    /** The pull-down gesture ends in the layout calling its refresh listener. */
    private static void pullToRefresh(DashboardActivity home) {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_container);
        // A disabled layout would not refresh on a real drag, so the test checks it is enabled
        // before calling the listener.
        assertTrue(swipe.isEnabled());
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it
        // directly skips simulating the drag.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
    }

    private static String title(DashboardActivity home) {
        // The title holds either the count sentence or the failure text, so the tests read results
        // from it alone.
        return ((TextView) home.findViewById(R.id.dashboard_title)).getText().toString();
    }

    @Test
    public void dashboardShowsTheNeedsAttentionCountAndReloadsAfterAFailure() throws Exception {
        ActivityController<DashboardActivity> controller = home();
        DashboardActivity home = controller.get();
        // jdoe's live work orders 1002 (verify the work) and 1003 (approve the quote) wait for him.
        waitUntil("the count", () -> title(home).equals("2 requests need your attention"));

        // Pulled down while the server is away: the failure is shown with a Reload link.
        int port = server.getPort();
        // The port was saved just above so the server can come back on the same one.
        server.stop();
        pullToRefresh(home);
        // Until the server is back, the refresh must end in the failure string, and the Reload
        // link must be visible.
        waitUntil("the failure", () -> title(home).equals(app().getString(R.string.Home_Value_FailedToLoad)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.dashboard_reload).getVisibility());

        // Back online, with the quote of 1003 approved meanwhile.
        server.getState().workOrders.get(1003).put("runFlagId", 0);
        // Restarted after work order 1003's runFlagId is set to 0 while it was down. The expected
        // count therefore drops from 2 to 1.
        server.start(port);
        // Reload is clicked on the screen already showing the failure; the screen is not reopened.
        click(home, R.id.dashboard_reload);
        waitUntil("the reloaded count", () -> title(home).equals("1 requests need your attention"));
        // A successful reload hides the Reload link again.
        assertEquals(View.GONE, home.findViewById(R.id.dashboard_reload).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        DashboardActivity home = home().get();
        // The menu item is found by the text of its string resource.
        clickMenu(home, R.string.Cmn_Btn_Logout);
        next(LoginStep1Activity.class);
        // After logout the login screen opens, the app reports no session, and the dashboard is
        // finishing.
        assertFalse(((MibetroContext) app()).isLoggedIn());
        assertTrue(home.isFinishing());
    }
}
