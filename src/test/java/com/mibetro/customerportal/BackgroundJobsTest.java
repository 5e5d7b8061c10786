/*
 * Runs the whole app against a stub server to check background work tied to login: restoring a
 * session when a notification is tapped after a restart, caching work-zone settings until a forced
 * dashboard load clears them, deleting old compressed logs on login, and logging a session info
 * analytics event. setUp starts a fresh server for each test and tearDown stops it. The AppHarness
 * helpers log in, restart the app, hand out the next started activity and wait on conditions. The
 * server state exposes issued API tokens and stored data, which the tests read to tell a restored
 * session from a new login and to change data behind the app.
 */
package com.mibetro.customerportal;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.restartApp;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.notifications.WoNotificationDispatchActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** B1 session restore, B2 local cleanup, B4 the work-zone settings cache, B5 analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MibetroContext context() {
        return (MibetroContext) app();
    }

    private static WoTimelineActivity openTimeline(DashboardActivity home, int woId) {
        WoTimelineActivity.show(home, woId, true);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        // The timeline fills in only after its data loads, so the wait on the subtitle holding the
        // id keeps callers from reading the settings cache before that load has filled it.
        waitUntil("the timeline of " + woId, () -> {
            TextView subtitle = timeline.findViewById(R.id.wo_time_line_section_subtitle);
            return subtitle != null && subtitle.getText().toString().contains(String.valueOf(woId));
        });
        return timeline;
    }

    @Test
    public void restartedProcessRestoresTheSessionForATappedNotification() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        // The token count before the restart is the baseline for proving no new login happens.
        int sessions = server.getState().apiTokens.size();

        // The process is gone; the user taps the notification of 1002 still in the tray.
        restartApp();
        // The pending intent is built after the restart and its saved intent is launched directly,
        // taking the place of the tap.
        Intent tapped = shadowOf(WoNotificationDispatchActivity.getPendingIntent(app(), 1002)).getSavedIntent();
        Robolectric.buildActivity(WoNotificationDispatchActivity.class, tapped).setup();
        assertTrue(context().isLoggedIn());
        assertNotNull("the static data cache is loaded again", context().getCompanySettings());
        DashboardActivity home = next(DashboardActivity.class);
        next(WoTimelineActivity.class);
        // An unchanged token count shows the session was restored rather than created by logging
        // in again.
        assertEquals("no new login", sessions, server.getState().apiTokens.size());
        assertFalse(home.isFinishing());
    }

    @Test
    public void workZoneSettingsAreCachedUntilTheCleanup() {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        // 1002 lies in work zone 10; its timeline keeps the zone's settings for scheduling.
        openTimeline(home, 1002).finish();
        // Opening the timeline filled the cache for zone 10 with the seeded value of 24.
        assertEquals(24, context().getWorkZoneSettingsManager().get(10).getAdvancedNoticeHours());

        // A copy of the seeded settings with 48 hours is stored on location 10, so any new fetch
        // would now return 48.
        ObjectNode changed = ((ObjectNode) server.getState().seed.get("workZoneSettings")).deepCopy().put("advancedNoticeHours", 48);
        server.getState().locations.get(10).set("workZoneSettings", changed);
        openTimeline(home, 1002).finish();
        // Still 24 after the second opening shows the cached entry was used instead of the changed
        // server data.
        assertEquals("kept, not fetched again", 24, context().getWorkZoneSettingsManager().get(10).getAdvancedNoticeHours());

        // A forced dashboard load (pull to refresh) cleans up: the cache is dropped and loaded anew when needed.
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_container);
        // The refresh listener is taken from the layout's private field and called directly, doing
        // what the pull gesture triggers.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil("the cleanup", () -> context().getWorkZoneSettingsManager().get(10) == null);
        openTimeline(home, 1002);
        // After the cleanup emptied the cache, opening the timeline fetches again and picks up the
        // changed 48.
        assertEquals(48, context().getWorkZoneSettingsManager().get(10).getAdvancedNoticeHours());
    }

    @Test
    public void loginCleansUpCompressedLogsOlderThanAMinute() throws Exception {
        File logs = new File(app().getFilesDir(), "Logs");
        logs.mkdirs();
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        // The stale file is stamped an hour back, the fresh one now, and notes.zip has no stamp at
        // all; login must delete only the stale one.
        File stale = new File(logs, "logs_7_" + stamp.format(new Date(System.currentTimeMillis() - 3600_000)) + ".zip");
        File fresh = new File(logs, "logs_8_" + stamp.format(new Date()) + ".zip");
        File other = new File(logs, "notes.zip");
        for (File f : new File[] {stale, fresh, other}) assertTrue(f.createNewFile());

        logIn(USER, PASSWORD, DashboardActivity.class);
        assertFalse(stale.exists());
        assertTrue(fresh.exists());
        assertTrue(other.exists());
    }

    @Test
    public void loginTracksTheSessionInfoEvent() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        boolean tracked = false;
        // Tracked counts only when a single log line of the Analytics tag holds the event name,
        // user id 501 and the company name together.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            tracked |= item.msg.contains("session_user_info") && item.msg.contains("user_id=501")
                    && item.msg.contains("company_name=Acme Facilities");
        }
        assertTrue(tracked);
    }
}
