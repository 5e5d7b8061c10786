/*
 * Tests how notifications recorded by the stub backend become entries in the system tray. raise
 * makes the stub record a notification for a work order, and push delivers a data-less message to
 * the messaging service on a worker thread, as the platform would. tray and entry read what
 * Robolectric's shadow NotificationManager holds. A tap or a link is simulated by starting
 * WoNotificationDispatchActivity with the intent saved in a PendingIntent, or with a built
 * ACTION_VIEW intent. The tests check channels, group summaries, and how seen, deleted and
 * dismissed notifications are kept out of the tray.
 */
package com.mibetro.customerportal.ui.notifications;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.launch;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.alert.MibetroFirebaseMessagingService;
import com.mibetro.corrigonet.ui.notifications.PersistentAlertDialogActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.notifications.WoNotificationsManager;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.DispatchScreensTest;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;
import com.mibetro.stubserver.State;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** N1 push to the system tray (new, seen, deleted), N2 the push token, N3 opening from a notification or link, N4 dismissing. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    /**
     * The tray text expected after raise(1005, 1).
     */
    private static final String MESSAGE_1005 = "Request #1005: New message from provider";
    /**
     * The tray text expected after raise(1004, 4).
     */
    private static final String QUOTE_1004 = "Request #1004: Quote needs approval";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The provider raises a run flag on the work order: the backend records a notification for it. */
    private void raise(int woId, int runFlagId) {
        // Edits the live work order node and hands it to notifyRunFlag, stamped with the current
        // time as State.utc formats it.
        ObjectNode wo = server.getState().workOrders.get(woId);
        wo.put("runFlagId", runFlagId);
        server.getState().notifyRunFlag(wo, State.utc(System.currentTimeMillis()));
    }

    /** A push arrives as the messaging service hands it over, on its own worker thread. */
    private static void push() throws InterruptedException {
        // A fresh service instance for each push. The message carries only a sender and an id, so
        // what the tray shows follows the stub's state when the push is handled.
        MibetroFirebaseMessagingService service = Robolectric.buildService(MibetroFirebaseMessagingService.class).create().get();
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        // nanoTime gives each push a distinct message id.
        extras.putString("google.message_id", "0:" + System.nanoTime());
        // join waits for the handler to return, and idling the main looper then runs whatever the
        // handler posted to the main thread before the test asserts.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(extras)));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The texts of the single entries in the tray (group summaries have none), sorted. */
    private static List<String> tray() {
        List<String> texts = new ArrayList<>();
        // Entries without EXTRA_TEXT, such as group summaries, are skipped.
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null) texts.add(text.toString());
        }
        // Sorting makes the result independent of posting order: "Request #1004…" sorts before
        // "Request #1005…", which is why expected lists put the quote first.
        Collections.sort(texts);
        return texts;
    }

    private static Notification entry(String text) {
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            // The default avoids passing null to contentEquals, which would throw for an entry
            // without text.
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT, ""))) return n;
        }
        // The failure message lists the whole tray so a mismatch can be read off directly.
        throw new AssertionError("no tray entry '" + text + "' in " + tray());
    }

    private static WoNotificationsManager notifications() {
        return ((MibetroContext) app()).getWoNotificationsManager();
    }

    private static Intent intentOf(PendingIntent pendingIntent) {
        // The intent a PendingIntent wraps, so tests can start its target themselves.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** Logs in and raises two new notifications of jdoe (a message and a quote) that a push brings to the tray. */
    private DashboardActivity twoNewInTray() throws InterruptedException {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        raise(1005, 1);
        raise(1004, 4);
        // One push after both raises brings both notifications to the tray at once.
        push();
        assertEquals(List.of(QUOTE_1004, MESSAGE_1005), tray());
        return home;
    }

    @Test
    public void pushShowsNewNotificationsAndHidesSeenAndDeletedOnes() throws Exception {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        // What the user had at login (1002 to verify) is not brought to the tray.
        push();
        assertEquals(List.of(), tray());

        raise(1005, 1);
        push();
        Notification message = entry(MESSAGE_1005);
        assertEquals("com.mibetro.customerportal.MESSAGES", message.getChannelId());
        // A single entry is posted without a group summary.
        assertEquals(1, shadowOf(manager()).size());

        raise(1004, 4);
        push();
        // Two entries: grouped under a summary; the quote asks for action.
        assertEquals(List.of(QUOTE_1004, MESSAGE_1005), tray());
        // Three: the two entries plus their group summary.
        assertEquals(3, shadowOf(manager()).size());
        assertEquals("com.mibetro.customerportal.CTA", entry(QUOTE_1004).getChannelId());

        // The user reads 1005: it leaves the tray, and the next push keeps it out (the backend knows it is seen).
        WoTimelineActivity.show(home, 1005, true);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        // The subtitle view exists only once the timeline has loaded; the tray is checked after
        // that.
        waitUntil("the timeline of 1005", () -> ((TextView) timeline.findViewById(R.id.wo_time_line_section_subtitle)) != null);
        assertEquals(List.of(QUOTE_1004), tray());
        push();
        assertEquals(List.of(QUOTE_1004), tray());
        // With one entry left, the summary is removed.
        assertEquals("alone again, without the summary", 1, shadowOf(manager()).size());
        assertEquals("not seen: 1002 and 1004", 2, notifications().getNotSeenNotificationsCount());

        // The backend no longer lists the quote: it is deleted locally and leaves the tray.
        server.getState().notifications.removeIf(n -> n.path("workOrderId").asInt() == 1004);
        push();
        assertEquals(List.of(), tray());
    }

    @Test
    public void pushIsIgnoredWhenLoggedOut() throws Exception {
        // Raised without anyone logged in, so the push has to leave the tray empty.
        raise(1005, 1);
        push();
        assertEquals(List.of(), tray());
    }

    @Test
    public void newPushTokenIsRegisteredAtLogin() throws Exception {
        launch();
        next(LoginStep1Activity.class);
        // The messaging service hands the app its token once the app runs.
        Robolectric.buildService(MibetroFirebaseMessagingService.class).create().get().onNewToken("tok-42");
        logIn(USER, PASSWORD, DashboardActivity.class);
        assertEquals("android://tok-42", server.getState().users.get(501).path("pushNotificationAddress").asText());
    }

    @Test
    public void tappedNotificationOpensTheTimelineOverHome() throws Exception {
        twoNewInTray();
        // A tap is simulated by starting the dispatcher with the intent saved in the entry's
        // content intent.
        Intent tapped = intentOf(entry(MESSAGE_1005).contentIntent);
        Robolectric.buildActivity(WoNotificationDispatchActivity.class, tapped).setup();
        // Robolectric only records the dashboard start, so the test builds the dashboard itself,
        // and the dashboard then opens the timeline.
        Intent home = nextStarted(DashboardActivity.class);
        Robolectric.buildActivity(DashboardActivity.class, home).setup();
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline of 1005", () -> {
            TextView subtitle = timeline.findViewById(R.id.wo_time_line_section_subtitle);
            return subtitle != null && subtitle.getText().toString().contains("1005");
        });
    }

    @Test
    public void tappedSummaryOpensTheNotificationsList() throws Exception {
        twoNewInTray();
        Notification summary = null;
        // The summary is the entry with FLAG_GROUP_SUMMARY; if no entry had it, summary would stay
        // null and the next step would throw NullPointerException.
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) summary = n;
        }
        Robolectric.buildActivity(WoNotificationDispatchActivity.class, intentOf(summary.contentIntent)).setup();
        Robolectric.buildActivity(DashboardActivity.class, nextStarted(DashboardActivity.class)).setup();
        next(NotificationsListActivity.class);
    }

    @Test
    public void workOrderLinkOpensTheTimelineByItsKey() throws Exception {
        twoNewInTray();
        // Servers from 9.7 SU1 on put the work order's key in links.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibetro-cc://workorder/wo-1005"));
        link.setClass(app(), WoNotificationDispatchActivity.class);
        Robolectric.buildActivity(WoNotificationDispatchActivity.class, link).setup();
        Robolectric.buildActivity(DashboardActivity.class, nextStarted(DashboardActivity.class)).setup();
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline of 1005", () -> {
            TextView subtitle = timeline.findViewById(R.id.wo_time_line_section_subtitle);
            return subtitle != null && subtitle.getText().toString().contains("1005");
        });
        // Opening the request through a link also removes its entry from the tray.
        assertEquals("the opened request leaves the tray", List.of(QUOTE_1004), tray());
    }

    @Test
    public void workOrderLinkWhileLoggedOutAsksForLoginFirst() {
        // Nobody is logged in, so the dispatcher starts the login screen and finishes itself.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibetro-cc://workorder/wo-1002"));
        link.setClass(app(), WoNotificationDispatchActivity.class);
        WoNotificationDispatchActivity dispatch = Robolectric.buildActivity(WoNotificationDispatchActivity.class, link).setup().get();
        nextStarted(LoginStep1Activity.class);
        assertTrue(dispatch.isFinishing());
    }

    @Test
    public void tapOverAScreenWithUnsavedDataAsksFirst() throws Exception {
        DashboardActivity home = twoNewInTray();
        // The user is picking from a selection list (not safe for notifications) when he taps the entry.
        new DispatchScreensTest.GroupPicker(OnlineSelectionListModel.UIFiltersPosition.INLINE).showFirstActivity(home);
        next(OnlineListWithModelActivity.class);
        Robolectric.buildActivity(WoNotificationDispatchActivity.class, intentOf(entry(MESSAGE_1005).contentIntent)).setup();
        // Over such a screen the dispatcher shows a persistent dialog asking whether to discard
        // unsaved data.
        PersistentAlertDialogActivity dialog = next(PersistentAlertDialogActivity.class);
        assertEquals(app().getString(R.string.Cmn_DlgMsg_UnsavedDataDiscard),
                ((TextView) dialog.findViewById(R.id.notification_dispatch_message)).getText().toString());
        // Proceed lets the dispatch go on to the dashboard, which then opens the timeline.
        clickText(dialog.findViewById(R.id.notification_dispatch_btn_container), app().getString(R.string.Cmn_DlgBtn_Proceed));
        Robolectric.buildActivity(DashboardActivity.class, nextStarted(DashboardActivity.class)).setup();
        next(WoTimelineActivity.class);
    }

    @Test
    public void dismissedEntryStaysOutOfTheTray() throws Exception {
        twoNewInTray();
        // The delete intent carries the tray id in its notificationId extra; -1 is read if the
        // extra is missing.
        Intent dismissed = intentOf(entry(MESSAGE_1005).deleteIntent);
        // The user swipes the entry away; the system removes it and sends the delete intent.
        manager().cancel(dismissed.getIntExtra("notificationId", -1));
        // Building the service does not run onHandleIntent, so it is called directly with the same
        // intent.
        Robolectric.buildService(MarkAsDeletedNotificationService.class, dismissed).create().get().onHandleIntent(dismissed);
        assertEquals(List.of(QUOTE_1004), tray());
        // The summary goes along with the dismissed entry.
        assertEquals("shown alone, without the summary", 1, shadowOf(manager()).size());
        push();
        // The next push does not bring the dismissed entry back.
        assertEquals(List.of(QUOTE_1004), tray());
        // Still listed in the app as not seen.
        assertEquals("1002, 1004 and the dismissed 1005", 3, notifications().getNotSeenNotificationsCount());
    }
}
