/*
 * Robolectric tests of work-order edits started from the timeline: each test logs in, opens a
 * timeline through openTimeline, drives an action screen, and checks both the reloaded timeline's
 * text and the work order stored in the StubServer's state. openTimeline keeps the timeline's
 * ActivityController in timelineController. Tests whose action screen covers the timeline pause
 * that controller, wait for the screen to finish, deliver results and then resume it. showActions
 * scrolls the actions dialog until an entry is laid out, pickAction builds on it, and editRow and
 * clickListRow press details-row buttons and list rows. waitForTimelineText keeps delivering
 * pending results until the timeline shows a text, and wo reads a stored work order under the
 * state's lock.
 */
package com.mibetro.customerportal.ui.wo;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.dialog;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.userPause;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitForStartedForResult;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.attachment.AttachPictureSourceListActivity;
import com.mibetro.customerportal.ui.wo.message.RecipientListActivity;
import com.mibetro.customerportal.ui.wo.message.WoSendMessageActivity;
import com.mibetro.customerportal.ui.wo.nte.EditNteActivity;
import com.mibetro.customerportal.ui.wo.priority.EditWoPriorityActivity;
import com.mibetro.customerportal.ui.wo.priority.EmergencyCategoryListActivity;
import com.mibetro.customerportal.ui.wo.priority.WoPriorityListActivity;
import com.mibetro.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * W9, W10 and W12-W16: the work-order actions reached from the timeline (actions menu, details
 * rows, attach button) change the work order on the stand-in, and the refreshed timeline shows
 * it; with the rules they rest on (required texts, which actions a request offers, the NTE limit,
 * the emergency category of an escalation, the custom recipient's address).
 */
@RunWith(RobolectricTestRunner.class)
public class WoEditsTest {
    private StubServer server;
    /**
     * Set by openTimeline and null until it runs; tests use it to pause and resume the timeline
     * around screens that cover it.
     */
    private ActivityController<WoTimelineActivity> timelineController;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, stopped in tearDown, so changes made by one test to the
        // state are made on that test's server.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void w14_addNoteFromTheActionsMenuShowsTheNoteOnTheTimeline() {
        WoTimelineActivity timeline = openTimeline(1001);
        AddNoteActivity note = pickAction(timeline, R.string.Wo_Btn_AddNoteAction, AddNoteActivity.class);
        // A note is required: saving an empty one sends nothing.
        clickMenu(note, R.string.Cmn_Btn_Save);
        // Saving with no text leaves the note screen open.
        assertFalse(note.isFinishing());
        ((EditText) note.findViewById(1)).setText("Key is at the front desk");
        clickMenu(note, R.string.Cmn_Btn_Save);
        waitForTimelineText(timeline, "Key is at the front desk");
        // The saved text is read back from the first note stored on the server's work order 1001.
        assertEquals("Key is at the front desk", wo(1001).path("notes").path(0).path("comment").asText());
    }

    @Test
    public void w12_cancelFromTheActionsMenuCancelsTheWorkOrder() {
        WoTimelineActivity timeline = openTimeline(1001);
        CancelWoActivity cancel = pickAction(timeline, R.string.Wo_Btn_CancelWoAction, CancelWoActivity.class);
        ((EditText) cancel.findViewById(1)).setText("No longer needed");
        clickMenu(cancel, R.string.Cmn_Btn_Save);
        // The reason typed on the cancel screen appears on the timeline before the stored status
        // is checked.
        waitForTimelineText(timeline, "No longer needed");
        assertEquals(3, wo(1001).path("statusId").asInt());
    }

    @Test
    public void w13_deferFromTheActionsMenuPutsTheWorkOrderOnHold() {
        WoTimelineActivity timeline = openTimeline(1001);
        DeferWoActivity defer = pickAction(timeline, R.string.Wo_Btn_DeferWoAction, DeferWoActivity.class);
        ((EditText) defer.findViewById(1)).setText("After the holidays");
        clickMenu(defer, R.string.Cmn_Btn_Save);
        // As with cancelling, the typed reason must reach the timeline before the stored status is
        // read.
        waitForTimelineText(timeline, "After the holidays");
        assertEquals(7, wo(1001).path("statusId").asInt());
    }

    @Test
    public void w15_sendMessageFromTheActionsMenuShowsTheMessageOnTheTimeline() {
        WoTimelineActivity timeline = openTimeline(1001);
        WoSendMessageActivity send = pickAction(timeline, R.string.Wo_Btn_SendMessage, WoSendMessageActivity.class);
        // The timeline is covered by the message screen (and reloads when it comes back).
        timelineController.pause();
        ((EditText) send.findViewById(R.id.send_message_message)).setText("Please use the back door");
        // The send screen finishes on success; its result is delivered while the timeline is still
        // paused, and resuming then brings back the timeline.
        clickMenu(send, R.string.Cmn_Btn_Send);
        waitUntil("the message sent", send::isFinishing);
        deliverResults();
        timelineController.resume();
        waitForTimelineText(timeline, "Please use the back door");
    }

    @Test
    public void anEmergencyCanBeCancelledButNotDeferred() {
        // 1003 is an open emergency request.
        WoTimelineActivity timeline = openTimeline(1003);
        // showActions scrolls until the cancel entry is laid out, so the check does not depend on
        // how many rows fit in the dialog.
        assertTrue(texts(showActions(timeline, app().getString(R.string.Wo_Btn_CancelWoAction))).contains(app().getString(R.string.Wo_Btn_CancelWoAction)));
        // The open dialog is dismissed before the menu is opened again for the second check.
        dialog().dismiss();
        // No defer entry exists, so showActions scrolls through every row before returning, and
        // its absence is checked against the whole list.
        assertFalse(texts(showActions(timeline, app().getString(R.string.Wo_Btn_DeferWoAction))).contains(app().getString(R.string.Wo_Btn_DeferWoAction)));
    }

    @Test
    public void aMessageToAnotherAddressNeedsAValidEmail() {
        WoTimelineActivity timeline = openTimeline(1001);
        String sendMessage = app().getString(R.string.Wo_Btn_SendMessage);
        clickText(showActions(timeline, sendMessage), sendMessage);
        // A controller for the send screen is taken so it can be paused while the recipient list
        // covers it.
        ActivityController<WoSendMessageActivity> sendController = nextController(WoSendMessageActivity.class);
        WoSendMessageActivity send = sendController.get();
        timelineController.pause();
        // The recipient row lists the assignee's address and a custom one.
        sendController.pause();
        // The recipient row's edit button opens RecipientListActivity, and the Email row chooses a
        // custom address.
        editRow(send, R.id.send_message_recipient);
        clickListRow(next(RecipientListActivity.class), app().getString(R.string.Wo_CellTitle_Email));
        deliverResults();
        // Resuming after deliverResults lets the send screen apply the chosen recipient.
        sendController.resume();
        // The address field is shown only after the custom recipient is picked.
        waitUntil("the address field", () -> send.findViewById(R.id.send_message_email_layout).getVisibility() == View.VISIBLE);
        ((EditText) send.findViewById(R.id.send_message_message)).setText("Invoice copy please");
        ((EditText) send.findViewById(R.id.send_message_email_input)).setText("not-an-address");
        clickMenu(send, R.string.Cmn_Btn_Send);
        // A text that is not an email address keeps the screen open when Send is pressed.
        assertFalse(send.isFinishing());
        ((EditText) send.findViewById(R.id.send_message_email_input)).setText("billing@example.com");
        clickMenu(send, R.string.Cmn_Btn_Send);
        waitUntil("the message sent", send::isFinishing);
        deliverResults();
        // The timeline was paused when the send screen opened and is resumed only after the send
        // screen finished.
        timelineController.resume();
        waitForTimelineText(timeline, "Invoice copy please");
    }

    @Test
    public void w9_changePriorityFromTheDetailsRowSetsTheNewPriority() {
        WoTimelineActivity timeline = openTimeline(1001);
        // The priority row's edit button opens the priority list, and picking High then opens the
        // edit screen.
        editRow(timeline, R.id.wo_time_line_section_details_priority);
        WoPriorityListActivity priorities = next(WoPriorityListActivity.class);
        clickListRow(priorities, "High");
        EditWoPriorityActivity edit = next(EditWoPriorityActivity.class);
        // A change that is no escalation needs a comment.
        clickMenu(edit, R.string.Cmn_Btn_Save);
        // Without a comment the save is refused and the edit screen stays open.
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.edit_wo_priority_comment)).setText("Tenant complains daily");
        clickMenu(edit, R.string.Cmn_Btn_Save);
        waitForTimelineText(timeline, "Tenant complains daily");
        assertEquals(2, wo(1001).path("priorityId").asInt());
        // The priority row itself shows the new name, not just the timeline's history.
        assertTrue(texts(timeline.findViewById(R.id.wo_time_line_section_details_priority)).contains("High"));
    }

    @Test
    public void escalatingToAnEmergencyTakesItsCategoryInsteadOfAComment() {
        WoTimelineActivity timeline = openTimeline(1001);
        editRow(timeline, R.id.wo_time_line_section_details_priority);
        // Choosing Emergency leads to the emergency category list before the edit screen.
        clickListRow(next(WoPriorityListActivity.class), "Emergency");
        clickListRow(next(EmergencyCategoryListActivity.class), "Safety hazard");
        EditWoPriorityActivity edit = next(EditWoPriorityActivity.class);
        // The comment field is hidden, so saving right away is enough for an escalation.
        assertEquals(View.GONE, edit.findViewById(R.id.edit_wo_priority_comment_layout).getVisibility());
        clickMenu(edit, R.string.Cmn_Btn_Save);
        waitForTimelineText(timeline, "Emergency (Safety hazard)");
        assertEquals(1, wo(1001).path("priorityId").asInt());
        assertEquals(1, wo(1001).path("emergencyReasonId").asInt());
    }

    @Test
    public void withoutAChoiceOfPriorityTheRowEscalatesAndDeEscalates() {
        // The seed is changed under the state's lock, the same lock wo takes when reading work
        // orders.
        synchronized (server.getState()) {
            ((ObjectNode) server.getState().seed.path("themeSettings")).put("woPrioritySelectionOn", false);
        }
        WoTimelineActivity timeline = openTimeline(1001);
        // Escalation goes to the first emergency priority, for the picked category.
        editRow(timeline, R.id.wo_time_line_section_details_priority);
        // With priority selection off, the row's button skips the priority list and goes straight
        // to the emergency categories.
        clickListRow(next(EmergencyCategoryListActivity.class), "Property damage");
        // The escalation is saved without a comment, as in the escalation test above.
        clickMenu(next(EditWoPriorityActivity.class), R.string.Cmn_Btn_Save);
        waitForTimelineText(timeline, "Emergency (Property damage)");
        assertEquals(3, wo(1001).path("emergencyReasonId").asInt());
        // De-escalation goes back to the first other priority, with a comment.
        editRow(timeline, R.id.wo_time_line_section_details_priority);
        // Once 1001 is an emergency, the same button opens the edit screen directly for the way
        // back down.
        EditWoPriorityActivity edit = next(EditWoPriorityActivity.class);
        ((EditText) edit.findViewById(R.id.edit_wo_priority_comment)).setText("Water is off now");
        clickMenu(edit, R.string.Cmn_Btn_Save);
        // The timeline pairs the new priority's name with the comment, so "High: Water is off now"
        // confirms both.
        waitForTimelineText(timeline, "High: Water is off now");
        assertEquals(2, wo(1001).path("priorityId").asInt());
    }

    @Test
    public void w10_editNteFromTheDetailsRowWithinTheContactsLimit() {
        // The limit is put on user 501 before openTimeline logs in, so the NTE screen can read it
        // when it loads.
        server.getState().users.get(501).put("authorizationLimit", 500);
        WoTimelineActivity timeline = openTimeline(1001);
        editRow(timeline, R.id.wo_time_line_section_details_nte);
        EditNteActivity edit = next(EditNteActivity.class);
        // The screen shows the limit as part of a longer text, so only containing "500" is
        // checked.
        waitUntil("the limit", () -> texts(edit.findViewById(R.id.edit_nte_current_limit)).stream().anyMatch(t -> t.contains("500")));
        EditText input = edit.findViewById(R.id.edit_nte_input);
        // Above the contact's authorization limit the screen refuses the amount, telling why on top.
        input.setText("800");
        // 800 is above the limit of 500, so the save is refused.
        clickMenu(edit, R.string.Cmn_Btn_Save);
        String exceeds = app().getString(R.string.NteScr_Validation_AmountExceedsYourLimit);
        assertTrue(texts(edit.findViewById(R.id.top_feedback_container)).stream().anyMatch(t -> t.contains(exceeds)));
        assertFalse(edit.isFinishing());
        // The stored NTE keeps its earlier value of 300; compareTo is used so a different decimal
        // scale still counts as equal.
        assertEquals(0, new BigDecimal("300").compareTo(wo(1001).path("customerNte").decimalValue()));
        // Up to the limit it is saved.
        input.setText("450");
        clickMenu(edit, R.string.Cmn_Btn_Save);
        // Each poll first delivers pending results and then checks both the stored NTE and the NTE
        // row's text; 450 is within the 500 limit.
        waitUntil("the new NTE", () -> {
            deliverResults();
            return new BigDecimal("450").compareTo(wo(1001).path("customerNte").decimalValue()) == 0
                    && texts(timeline.findViewById(R.id.wo_time_line_section_details_nte)).stream().anyMatch(t -> t.contains("450"));
        });
    }

    @Test
    public void w16_attachAPictureFromTheCameraAddsItToTheWorkOrder() throws Exception {
        // The package manager reports a camera and the camera permission is granted before the
        // attach flow starts.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        WoTimelineActivity timeline = openTimeline(1001);
        click(timeline, R.id.send_message_attach_btn);
        AttachPictureSourceListActivity sources = next(AttachPictureSourceListActivity.class);
        clickListRow(sources, app().getString(R.string.Cmn_Btn_TakePicture));
        // The source screen goes back and the timeline starts the camera, for a picture saved in the app's files.
        Intent camera = waitForStartedForResult(timeline, "the camera", MediaStore.ACTION_IMAGE_CAPTURE);
        // The picture's location is taken from the URI the app passed as EXTRA_OUTPUT; its last
        // path segment names the file under the app's Pictures folder.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(new File(app().getFilesDir(), "Pictures"), output.getLastPathSegment());
        // The camera covers the timeline, so the timeline is paused while the picture is put in
        // place.
        timelineController.pause();
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // ImageIO.write returns false when no writer handles the format, so the assertion checks
        // that a real 40 by 30 JPEG was written.
        assertTrue(ImageIO.write(image, "jpg", picture));
        // Robolectric's file descriptors need java.io opened to it, so the resolver hands out the file's bytes directly.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(output, () -> {
            // A new stream is opened on each call; a missing file becomes an AssertionError
            // because the supplier cannot throw a checked exception.
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // The result carries no data intent, since the picture is at the output URI the timeline
        // chose.
        shadowOf(timeline).receiveResult(camera, Activity.RESULT_OK, null);
        timelineController.resume();

        waitForTimelineText(timeline, picture.getName());
        // The new picture is read at index 1, after the attachment already at index 0 of 1001's
        // history.
        JsonNode attached = server.getState().seed.path("woHistory").path("1001").path("attachments").path(1);
        assertEquals(picture.getName(), attached.path("title").asText());
        assertEquals("c", attached.path("by").asText());
    }

    @Test
    public void w15_messageTypedInTheTimelinesBarIsSentAndShown() {
        WoTimelineActivity timeline = openTimeline(1001);
        // Focusing the bar puts it in edit mode; the send button waits for a text.
        timeline.findViewById(R.id.send_message_text).requestFocus();
        // The close button appears once the bar is in edit mode.
        waitUntil("the bar's edit mode", () -> timeline.findViewById(R.id.send_message_close_btn).isShown());
        // With the bar still empty the send button stays disabled.
        assertFalse(timeline.findViewById(R.id.send_message_send_btn).isEnabled());
        ((EditText) timeline.findViewById(R.id.send_message_text)).setText("Ring twice at the gate");
        click(timeline, R.id.send_message_send_btn);
        waitForTimelineText(timeline, "Ring twice at the gate");
    }

    @Test
    public void w16_picturesPickedTogetherInTheGalleryAreEachAttached() throws Exception {
        // External storage is reported as mounted before the gallery source is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WoTimelineActivity timeline = openTimeline(1001);
        click(timeline, R.id.send_message_attach_btn);
        clickListRow(next(AttachPictureSourceListActivity.class), app().getString(R.string.Cmn_Btn_SelectPicture));
        Intent gallery = waitForStartedForResult(timeline, "the gallery", Intent.ACTION_OPEN_DOCUMENT);
        // The gallery request must allow several pictures, or the clip-data result built below
        // would not match it.
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The gallery covers the timeline, so the timeline is paused while the result is built.
        timelineController.pause();
        // Two pictures chosen at once come back as clip data, not as the result's data.
        Intent result = new Intent();
        for (String name : new String[] {"porch.jpg", "hallway.jpg"}) {
            // Each picture goes to its own temporary JPEG, removed when the JVM exits.
            File picture = File.createTempFile("picked", ".jpg");
            picture.deleteOnExit();
            assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture));
            // A document the app's own file provider names (it answers the display name).
            Uri uri = Uri.parse("content://com.mibetro.customerportal.fileprovider/pictures/" + name);
            shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                // As in the camera test, each read gets a new stream and a missing file fails the
                // test.
                try {
                    return new FileInputStream(picture);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            // The first URI creates the clip data, labelled with its name; each later URI is added
            // as a further item.
            if (result.getClipData() == null) result.setClipData(ClipData.newRawUri(name, uri));
            else result.getClipData().addItem(new ClipData.Item(uri));
        }
        // The result intent holds only the clip data and no data URI.
        shadowOf(timeline).receiveResult(gallery, Activity.RESULT_OK, result);
        timelineController.resume();

        // hallway.jpg is the second picture, so waiting for it waits for both uploads to reach the
        // timeline.
        waitForTimelineText(timeline, "hallway.jpg");
        JsonNode attachments = server.getState().seed.path("woHistory").path("1001").path("attachments");
        assertEquals("porch.jpg", attachments.path(1).path("title").asText());
        // The two pictures are stored after the existing attachment, in the order they were
        // picked.
        assertEquals("hallway.jpg", attachments.path(2).path("title").asText());
    }

    /** Logs in and opens the timeline of the work order as the app does from a list. */
    private WoTimelineActivity openTimeline(int woId) {
        // Every call logs in again, so each timeline is started from a fresh dashboard.
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        WoTimelineActivity.show(dashboard, woId, true);
        // The controller is kept in timelineController for tests that must pause and resume the
        // timeline.
        timelineController = nextController(WoTimelineActivity.class);
        WoTimelineActivity timeline = timelineController.get();
        // The timeline counts as loaded once its sections container has at least one child.
        waitUntil("the timeline", () -> sections(timeline).getChildCount() > 0);
        return timeline;
    }

    static ViewGroup sections(WoTimelineActivity timeline) {
        return timeline.findViewById(R.id.wo_timeline_sections_container);
    }

    /** Picks the action from the timeline's actions menu and brings up the screen it opens. */
    static <T extends Activity> T pickAction(WoTimelineActivity timeline, int titleResId, Class<T> screen) {
        // The entry is found by its resolved string, the same text the dialog shows.
        String title = app().getString(titleResId);
        // showActions scrolls the entry into view first, so clickText can find it even below the
        // rows that fit at first.
        View root = showActions(timeline, title);
        clickText(root, title);
        // next returns the screen the click started, cast to the requested class.
        return next(screen);
    }

    /** Opens the timeline's actions menu, scrolled until the title shows (or to the end); returns the dialog's view. */
    static View showActions(WoTimelineActivity timeline, String title) {
        // The actions button opens the menu dialog; its Show all steps entry is then used to
        // detect that the dialog is up.
        click(timeline, R.id.send_message_actions_btn);
        // The menu is a list in a dialog that lays out only the rows that fit: scroll to the row.
        waitForDialog(app().getString(R.string.Wo_Btn_ShowAllSteps));
        View root = dialog().getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.dialog_pick_list_recycler);
        // The loop scrolls one position at a time and idles the main looper so the RecyclerView
        // lays out the new rows; it stops once the title shows or after the last item, and returns
        // the view either way.
        for (int i = 0; i < list.getAdapter().getItemCount() && !texts(root).contains(title); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return root;
    }

    /** Waits for the finished action screen to hand back to the timeline and for the reloaded timeline to show the text. */
    static void waitForTimelineText(WoTimelineActivity timeline, String text) {
        // Each poll first delivers pending results to the timeline, then checks for any section
        // text containing the text.
        waitUntil("the timeline showing '" + text + "'", () -> {
            deliverResults();
            return texts(sections(timeline)).stream().anyMatch(t -> t.contains(text));
        });
    }

    /** Clicks the edit button of a label-value row of the screen. */
    static void editRow(Activity screen, int rowId) {
        ViewGroup buttons = screen.findViewById(rowId).findViewById(R.id.component_label_value_buttons_container);
        // The first button must be visible, so a row that offers no edit fails here instead of
        // clicking a hidden button.
        assertEquals(View.VISIBLE, buttons.getChildAt(0).getVisibility());
        allowNextClick();
        userPause();
        buttons.getChildAt(0).performClick();
        // Idling the main looper lets the click start its screen before the caller calls next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row of the screen's list that shows the text. */
    static void clickListRow(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.base_list);
        // The click is made inside the poll and returns true, so it happens once, as soon as a
        // matching row has loaded.
        waitUntil("a row showing " + text, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    allowNextClick();
                    // The adapter's own item id is passed, as a real tap would give it to the
                    // list's listener.
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
            return false;
        });
        // Idling after the click lets the started screen be picked up by next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ObjectNode wo(int id) {
        // The lookup is made under the state's lock, the same lock the priority test takes when it
        // changes the seed.
        synchronized (server.getState()) {
            return server.getState().workOrders.get(id);
        }
    }
}
