/*
 * Robolectric tests that log in against a local StubServer and check two things: the greeting
 * screen shown over the dashboard after login, and the dashboard's bottom navigation. Each test
 * gets a fresh server from setUp, which also grants location permissions, and tearDown stops that
 * server. Some tests change the server state before login, such as the request-creation flag or
 * whether locations are online, which changes what the app receives. Activities are fetched with
 * next, nextStarted or nextController after each action, and allowNextClick is called before every
 * setSelectedItemId. Main-looper time is advanced by hand with idle and idleFor, so animations and
 * posted work finish before the assertions run.
 */
package com.mibetro.customerportal.ui;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.dialogTexts;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchActivity;
import com.mibetro.customerportal.ui.createwo.location.LocationsMapActivity;
import com.mibetro.customerportal.ui.notifications.NotificationsListActivity;
import com.mibetro.customerportal.ui.wo.WoListActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** H2 the daily greeting and H3 the bottom navigation tabs. */
@RunWith(RobolectricTestRunner.class)
public class GreetingAndTabsTest {
    /**
     * These are used directly as menu item ids in findItem and setSelectedItemId, so they must
     * match the ids the dashboard gives its tabs; NEW_TAB is the one expected to be absent when
     * request creation is off.
     */
    private static final int HOME_TAB = 1, NEW_TAB = 2, REQUESTS_TAB = 3, NOTIFICATIONS_TAB = 4;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The permissions are granted on the application shadow before any activity starts, so
        // every flow here runs as if location access had already been allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null when the id is not in the tree. An assertEquals against an expected string then
     * fails cleanly, while a contains call on the result would throw.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Searches from the decor view, so any view in the activity's window can be found by id.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int notSeen() {
        // Reads the live unseen count from the app's notifications manager at call time, so badge
        // assertions compare against the current value and not a fixed number.
        return ((MibetroContext) app()).getWoNotificationsManager().getNotSeenNotificationsCount();
    }

    /** The greeting's opening animation runs on the clock, so the clock moves while waiting. */
    private static GreetingActivity greetingShown() {
        // The activity is taken before the wait, so the lambda polls the same instance the caller
        // gets back.
        GreetingActivity greeting = next(GreetingActivity.class);
        waitUntil("the best location", () -> {
            // Each poll moves the main looper clock by 200 ms; without this the animation driven
            // by the clock would not advance, and the label would never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Headquarters".equals(text(greeting, R.id.greeting_map_label));
        });
        // A further 5 s lets the opening animation finish, so the clicks that follow hit settled
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return greeting;
    }

    @Test
    public void greetingShowsTheBestLocationAndItsSearchStartsTheWizard() {
        // Logging in expecting the dashboard still shows the greeting on top, and greetingShown
        // waits for it.
        logIn(USER, PASSWORD, DashboardActivity.class);
        GreetingActivity greeting = greetingShown();
        // jdoe's preferred location is the best one; the greeting has the time of day and his name.
        assertTrue(text(greeting, R.id.greeting_search_field_greeting_text).contains("Jane"));
        assertEquals(app().getString(R.string.Greeting_Value_FindService), text(greeting, R.id.greeting_search_field_search_text));
        // Guards the badge check below: with a count of zero, comparing the badge text with "0"
        // would prove little.
        assertTrue(notSeen() > 0);
        assertEquals(View.VISIBLE, greeting.findViewById(R.id.greeting_notifications_btn).getVisibility());
        assertEquals(String.valueOf(notSeen()), text(greeting, R.id.greeting_notifications_badge_text));
        assertEquals(View.VISIBLE, greeting.findViewById(R.id.greeting_scan_tag).getVisibility());

        // Search: the bulk-verify check (one request awaits verification: no prompt), then the wizard from the dashboard.
        click(greeting, R.id.greeting_search_field);
        // The search field starts IssueSearchActivity and finishes the greeting, unlike the map
        // button in the next test.
        nextStarted(IssueSearchActivity.class);
        assertTrue(greeting.isFinishing());
    }

    @Test
    public void greetingMapButtonChangesTheLocationAndTheBellOpensNotifications() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        GreetingActivity greeting = greetingShown();
                // The map button opens LocationsMapActivity but leaves the greeting alive, so the
                // bell can still be clicked on it afterwards.
                click(greeting, R.id.greeting_map_btn);
        nextStarted(LocationsMapActivity.class);
        assertFalse(greeting.isFinishing());

        click(greeting, R.id.greeting_notifications_btn);
        // The bell, unlike the map button, finishes the greeting once NotificationsListActivity
        // starts.
        nextStarted(NotificationsListActivity.class);
        assertTrue(greeting.isFinishing());
    }

    private static BottomNavigationView readyNav(DashboardActivity dashboard) {
        BottomNavigationView nav = dashboard.findViewById(R.id.bottom_navigation_view);
        // Polls until the navigation view reports enabled; every test here selects a tab only
        // after this returns.
        waitUntil("the bottom navigation", nav::isEnabled);
        return nav;
    }

    @Test
    public void tabsOpenRequestsAndNotificationsAndTheBadgeCountsUnseenNotifications() {
        submitLogin(USER, PASSWORD);
        // nextController gives lifecycle control, so the dashboard can be paused while the
        // greeting is in front and resumed after it closes.
        ActivityController<DashboardActivity> controller = nextController(DashboardActivity.class);
        DashboardActivity dashboard = controller.get();
        // The greeting comes first; the dashboard is back once it is closed.
        controller.pause();
        click(greetingShown(), R.id.greeting_close_btn);
        deliverResults();
        controller.resume();
        BottomNavigationView nav = readyNav(dashboard);
        // Four tabs are expected while request creation is on;
        // newTabIsHiddenWithoutRequestCreation expects three.
        assertEquals(4, nav.getMenu().size());
        assertTrue(nav.getMenu().findItem(HOME_TAB).isChecked());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.notifications_badge).getVisibility());
        assertEquals(String.valueOf(notSeen()), text(nav, R.id.notifications_badge_text));


        // Selecting Requests starts WoListActivity, whose own navigation must show Requests
        // checked.
        allowNextClick();
        nav.setSelectedItemId(REQUESTS_TAB);
        WoListActivity list = next(WoListActivity.class);
        BottomNavigationView listNav = list.findViewById(R.id.bottom_navigation_view);
        assertTrue(listNav.getMenu().findItem(REQUESTS_TAB).isChecked());

        // Home from the list goes back to the dashboard, which stays the root.
        waitUntil("the list's navigation", listNav::isEnabled);
        allowNextClick();
        listNav.setSelectedItemId(HOME_TAB);
        // Idling runs the work posted by the selection, so the list's finish is observable before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertFalse(dashboard.isFinishing());

        // The dashboard is cycled back to the foreground, as it would be after the list finished
        // on top of it.
        controller.pause().resume();
        allowNextClick();
        readyNav(dashboard).setSelectedItemId(NOTIFICATIONS_TAB);
        nextStarted(NotificationsListActivity.class);
    }

    @Test
    public void newTabIsHiddenWithoutRequestCreation() {
        ((ObjectNode) server.getState().companies.get(4711).get("loginFlags")).put("isRequestCreationEnabled", false);
        // logIn returns the dashboard, which goes straight into readyNav. This test never waits
        // for or closes the greeting.
        BottomNavigationView nav = readyNav(logIn(USER, PASSWORD, DashboardActivity.class));
        assertEquals(3, nav.getMenu().size());
        // findItem returns null for a missing id, so this checks that the New item is not in the
        // menu at all, and not merely hidden.
        assertTrue(nav.getMenu().findItem(NEW_TAB) == null);
    }

    @Test
    public void newTabIsRefusedWhenEveryLocationIsOffline() {
        // Every location node in the server state is set offline before login, so the app receives
        // them all offline.
        for (ObjectNode location : server.getState().locations.values()) location.put("isOnline", false);
        BottomNavigationView nav = readyNav(logIn(USER, PASSWORD, DashboardActivity.class));
        allowNextClick();
        nav.setSelectedItemId(NEW_TAB);
        // Instead of starting the wizard, selecting New shows a dialog whose text includes the
        // all-locations-offline message.
        assertTrue(dialogTexts().contains(app().getString(R.string.CreateWo_DlgMsg_AllLocationsOffline)));
    }
}
