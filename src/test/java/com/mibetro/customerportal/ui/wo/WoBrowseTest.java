package com.mibetro.customerportal.ui.wo;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.activities.lists.BaseListAdapter;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.GreetingActivity;
import com.mibetro.customerportal.ui.messages.WoMessagesListActivity;
import com.mibetro.customerportal.ui.notifications.NotificationsListActivity;
import com.mibetro.stubserver.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V1 browse requests, V2 notifications and V3 the timeline they open, V7 all messages, from a logged-in start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WoBrowseTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The greeting asks for the location first (to find locations near the user).
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestListOpensTheTimelineOfTheTappedRequest() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        WoListActivity.show(dashboard, false);
        WoListActivity list = next(WoListActivity.class);
        ListView listView = list.findViewById(R.id.base_list);
        waitUntil("the request list", () -> listView.getAdapter().getCount() > 1);
        // With notifications on, the list opens on the user's requests needing attention: 1002
        // (work to verify); sorted by number, the row ends with it. The filter status bar is the
        // adapter's own header row.
        int first = ((BaseListAdapter<?>) listView.getAdapter()).getHeaderViewsCount();
        View row = listView.getAdapter().getView(first, null, listView);
        assertEquals("1002", ((TextView) row.findViewById(R.id.wo_list_item_line4_end)).getText().toString());

        allowNextClick();
        listView.performItemClick(row, first, 0);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline", () -> ((android.view.ViewGroup) timeline.findViewById(R.id.wo_timeline_sections_container)).getChildCount() > 0);
        // The details section and one section per step (1..6).
        assertEquals(7, ((android.view.ViewGroup) timeline.findViewById(R.id.wo_timeline_sections_container)).getChildCount());
        TextView subtitle = timeline.findViewById(R.id.wo_time_line_section_subtitle);
        assertTrue(subtitle.getText().toString(), subtitle.getText().toString().contains("1002"));
    }

    @Test
    public void notificationsListOpensTheTimelineOfTheTappedNotification() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        GreetingActivity greeting = next(GreetingActivity.class);
        // The greeting waits for a location fix on the main looper's clock.
        waitUntil("the greeting", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The buttons come with the scene shown once the data has loaded.
            return greeting.getDataSource().isLoaded() && greeting.findViewById(R.id.greeting_notifications_btn) != null;
        });
        click(greeting, R.id.greeting_notifications_btn);
        NotificationsListActivity notifications = next(NotificationsListActivity.class);
        ListView listView = notifications.findViewById(R.id.base_list);
        // 1002 of jdoe waits for his verification since its run flag was raised.
        int[] at = {-1};
        waitUntil("the notification of 1002", () -> (at[0] = rowShowing(listView, "Request #1002: Work needs verification")) >= 0);

        allowNextClick();
        listView.performItemClick(listView.getAdapter().getView(at[0], null, listView), at[0], 0);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline of 1002", () -> {
            TextView subtitle = timeline.findViewById(R.id.wo_time_line_section_subtitle);
            return subtitle != null && subtitle.getText().toString().contains("1002");
        });
    }

    @Test
    public void timelineActionsOpenAllMessagesOfTheRequest() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        // 1001 holds a message from the provider and the answer sent to it.
        WoTimelineActivity.show(dashboard, 1001, true);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline", () -> ((ViewGroup) timeline.findViewById(R.id.wo_timeline_sections_container)).getChildCount() > 0);
        click(timeline, R.id.send_message_actions_btn);
        String allMessages = app().getString(R.string.Wo_Btn_AllMessages);
        clickText(waitForDialog(allMessages).getWindow().getDecorView(), allMessages);

        WoMessagesListActivity messages = next(WoMessagesListActivity.class);
        View container = messages.findViewById(R.id.messages_list_messages_container);
        waitUntil("the messages", () -> texts(container).contains("We will be there tomorrow at 2 pm")
                && texts(container).contains("Please call before arrival"));
    }

    /** The adapter position of the list row showing the text, or -1. */
    private static int rowShowing(ListView listView, String text) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (texts(listView.getAdapter().getView(i, null, listView)).contains(text)) return i;
        }
        return -1;
    }
}
