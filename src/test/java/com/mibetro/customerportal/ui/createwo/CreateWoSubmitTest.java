/*
 * Robolectric tests that walk a user from login through the asset drill-down to the review screen,
 * then drive the review's actions: submit, the unassigned and warranty warnings, adding and
 * deleting items, editing a description, attaching a camera picture, choosing an assignee and a
 * schedule, and cancelling. Each test gets its own StubServer from setUp. A test edits the
 * server's seed or state before the login that tapNewTab performs. It then moves from screen to
 * screen with next() and checks both the screens and the work orders and drafts the server has
 * recorded. The static helpers hold the shared navigation: pickItem and review lead into the
 * review, and clickDrillDown and findDrillDown tap rows by their title.
 */
package com.mibetro.customerportal.ui.createwo;

import static com.mibetro.customerportal.testing.AppHarness.clickFirstRowWith;
import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitForStartedForResult;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.testing.AppHarness;
import com.mibetro.customerportal.ui.attachment.AttachPictureSourceListActivity;
import com.mibetro.customerportal.ui.createwo.confirmation.LastStepActivity;
import com.mibetro.customerportal.ui.createwo.drilldown.AssetDrillDownActivity;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentSlotsListActivity;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentTypeActivity;
import com.mibetro.customerportal.ui.wo.assignee.AssigneeListActivity;
import com.mibetro.customerportal.ui.wo.assignee.ReAssignActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

/** Create-request jobs C11, C12, C13, C14 (assignee, schedule) and C15 from the review: its checks, submit, items, photos, extras, cancel; against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreateWoSubmitTest {
    /**
     * Assigned in setUp and stopped in tearDown; tests change its seed and state in place before
     * logging in.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to exist before theme() is called, because theme() reads the server's
        // seed.
        server = startServer();
        // Drill-down wizard.
        theme().put("cp3SRCreationMethod", 0);
    }

    @After
    public void tearDown() {
        // Stops this test's server; the next setUp starts another one.
        server.stop();
    }

    /**
     * Returns the live themeSettings node of the seed, so a put() on it changes what the server
     * serves. The cast fails if that entry is not a JSON object.
     */
    private ObjectNode theme() {
        return (ObjectNode) server.getState().seed.get("themeSettings");
    }

    /** Logs in, taps New (location question skipped) and drills down to the asset and task: the review. */
    static CreateWoReviewActivity review(String asset, String task) {
        pickItem(asset, task);
        // Waits for the review that the task click in pickItem starts.
        return next(CreateWoReviewActivity.class);
    }

    /** Starts a new request from the New tab and picks the asset, then the task, in the drill-down. */
    static void pickItem(String asset, String task) {
        tapNewTab();
        // The asset and then the task are tapped on this one drill-down instance, so both clicks
        // use the same screen.
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        clickDrillDown(drillDown, asset);
        clickDrillDown(drillDown, task);
    }

    /**
     * Waits until the row is present, then looks it up again because waitUntil keeps only a
     * boolean. After the click it idles the main looper so that work posted by the click runs
     * before the caller's next step.
     */
    static void clickDrillDown(AssetDrillDownActivity drillDown, String title) {
        waitUntil("drill-down row " + title, () -> findDrillDown(drillDown.getWindow().getDecorView(), title) != null);
        allowNextClick();
        findDrillDown(drillDown.getWindow().getDecorView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a title view whose text equals the title exactly, so "HVAC Unit 1"
     * would not match "HVAC Unit 10". The cast assumes that the view with the title id is a
     * TextView.
     */
    private static View findDrillDown(View view, String title) {
        if (view.getId() == R.id.asset_drill_down_item_title && ((TextView) view).getText().toString().equals(title)) return view;
        if (view instanceof RecyclerView) {
            // Measuring and laying out a RecyclerView at 1000x5000 makes it bind child rows before
            // they are walked. Without this its children can be missing, and the search returns
            // null.
            view.measure(0, 0);
            view.layout(0, 0, 1000, 5000);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDrillDown(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Returns the last value in the map's iteration order, or null if there are no orders. c11
     * expects this to be the newly created order.
     */
    static ObjectNode lastWorkOrder(StubServer server) {
        ObjectNode last = null;
        for (ObjectNode wo : server.getState().workOrders.values()) last = wo;
        return last;
    }

    @Test
    public void c11_submitCreatesTheRequestAndOpensItsTimelineWithTheCreatedBanner() {
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        click(review, R.id.review_submit_btn);
        // Estimates and deferral are on, so the user picks what follows; "work done" is the default.
        LastStepActivity lastStep = next(LastStepActivity.class);
        // -1 means that no radio button is checked. The wait ends once the screen has applied its
        // default choice.
        waitUntil("the options", () -> ((RadioGroup) lastStep.findViewById(R.id.last_step_radio_group)).getCheckedRadioButtonId() != -1);
        lastStep.onSave();
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        ObjectNode wo = lastWorkOrder(server);
        // 1007 is the id the server gave the new order; the timeline text is checked for the same
        // number below.
        assertEquals(1007, wo.path("id").asInt());
        // 104 and 2 are the ids of Restroom 1B and Leaking faucet, the asset and task picked
        // above.
        assertEquals(104, wo.path("items").path(0).path("assetId").asInt());
        assertEquals(2, wo.path("items").path(0).path("taskId").asInt());
        // 0 is the postCreateAction stored for the default choice that onSave accepted.
        assertEquals(0, wo.path("postCreateAction").asInt());
        // Submitting removes the draft from the server.
        assertTrue(server.getState().drafts.isEmpty());
        String created = app().getString(R.string.CreateWo_DlgMsg_WorkOrderCreated);
        waitUntil("the created banner", () -> texts(timeline.getWindow().getDecorView()).contains(created));
        // The message lists every text on the timeline, so a failed check shows what was
        // displayed.
        assertTrue(String.valueOf(texts(timeline.getWindow().getDecorView())),
                String.join("\n", texts(timeline.getWindow().getDecorView())).contains("1007"));
    }

    @Test
    public void c11_unassignedRequestWarnsOnSubmitAndProceedGoesOn() {
        // At -1 an unassigned request only warns; the next test uses 0, which refuses it.
        theme().put("allowCreateUnassignedWorkOrder", -1);
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        // The warning dialog opens as the review loads, before any submit.
        clickText(waitForDialog(app().getString(R.string.CreateWo_Validation_UnassignedWoWarning)).getWindow().getDecorView(), app().getString(R.string.Cmn_Value_Ok));
        // Once dismissed, the review lists the unassigned warning with its button.
        String warning = app().getString(R.string.CreateWo_Btn_MissingAssignmentWarning);
        waitUntil("the warning row", () -> texts(review.findViewById(R.id.review_warning_container)).contains(warning));
        click(review, R.id.review_submit_btn);
        // The submit brings up a second dialog, and its Proceed button lets the request go on.
        clickText(waitForDialog(app().getString(R.string.Cmn_DlgBtn_Proceed)).getWindow().getDecorView(), app().getString(R.string.Cmn_DlgBtn_Proceed));
        next(LastStepActivity.class);
    }

    @Test
    public void c11_unassignedRequestIsRefusedWhenTheThemeForbidsIt() {
        theme().put("allowCreateUnassignedWorkOrder", 0);
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        click(review, R.id.review_submit_btn);
        waitForDialog(app().getString(R.string.CreateWo_Validation_UnassignedWoError));
        // No activity was started after the refusal.
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
        // The count is still 6, so the refused submit created no work order.
        assertEquals(6, server.getState().workOrders.size());
    }

    @Test
    public void c11_assetUnderWarrantyShowsTheWarrantyWarning() {
        // The warranty warning comes from this asset and task pair; the test does not change any
        // setting.
        CreateWoReviewActivity review = review("HVAC Unit 1", "No cooling");
        // The review opens with the warning; once dismissed it stays listed with its button.
        clickText(waitForDialog(app().getString(R.string.CreateWo_DlgMsg_WarrantyWarningWithPossibleAdjustmentsInfo)).getWindow().getDecorView(),
                app().getString(R.string.Cmn_DlgBtn_Dismiss));
        String warranty = app().getString(R.string.CreateWo_Btn_WarrantyWarning);
        waitUntil("the warranty warning row", () -> texts(review.findViewById(R.id.review_warning_container)).contains(warranty));
    }

    /** The drill-down screen once its level (and with it the button bar) has loaded. */
    private static AssetDrillDownActivity loadedDrillDown() {
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        waitUntil("the drill-down level", () -> findDrillDown(drillDown.getWindow().getDecorView(), "HVAC Unit 1") != null);
        return drillDown;
    }

    /**
     * Joins the texts with newlines; the result serves both as the value to check and as the
     * assertion message.
     */
    static String itemsText(CreateWoReviewActivity review) {
        return String.join("\n", texts(review.findViewById(R.id.review_items_container)));
    }

    /** Clicks the first button of a review row (asset: edit or delete; description: edit). */
    private static void clickRowButton(View row) {
        allowNextClick();
        ((ViewGroup) row.findViewById(R.id.component_label_value_buttons_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void c12_anItemAddedOnTheReviewIsListedAndItsDeleteButtonRemovesIt() {
        ((ObjectNode) server.getState().seed.get("companySettings")).put("multiLineSr", true);
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        click(review, R.id.review_items_add);
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        clickDrillDown(drillDown, "HVAC Unit 1");
        clickDrillDown(drillDown, "No cooling");
        CreateWoReviewActivity withTwo = next(CreateWoReviewActivity.class);
        assertTrue(itemsText(withTwo), itemsText(withTwo).contains("Restroom 1B") && itemsText(withTwo).contains("HVAC Unit 1"));
        // Takes the first draft, which assumes there is only one. Its items array now holds both
        // picks.
        assertEquals(2, server.getState().drafts.values().iterator().next().path("items").size());
        // With several items the asset row's button deletes the item.
        ViewGroup items = withTwo.findViewById(R.id.review_items_container);
        // getChildAt(1) is the second item row, HVAC Unit 1. With two items, its asset button
        // deletes the item.
        clickRowButton(items.getChildAt(1).findViewById(R.id.review_wo_item_asset));
        // The deletion opens a new review instance, so later checks use withOne and not withTwo.
        CreateWoReviewActivity withOne = next(CreateWoReviewActivity.class);
        assertFalse(itemsText(withOne), itemsText(withOne).contains("HVAC Unit 1"));
        // The remaining item is Restroom 1B, id 104.
        assertEquals(104, server.getState().drafts.values().iterator().next().path("items").path(0).path("assetId").asInt());
        assertEquals(1, server.getState().drafts.values().iterator().next().path("items").size());
    }

    @Test
    public void c12_editedDescriptionIsSavedOnTheItem() {
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        // The description row of the first item; its first button opens the description editor.
        clickRowButton(((ViewGroup) review.findViewById(R.id.review_items_container)).getChildAt(0).findViewById(R.id.review_wo_item_description));
        DescriptionActivity description = next(DescriptionActivity.class);
        // Sets the first EditText found depth-first on the description screen.
        findEditText(description.getWindow().getDecorView()).setText("Drips all night");
        description.onSave();
        CreateWoReviewActivity edited = next(CreateWoReviewActivity.class);
        assertTrue(itemsText(edited), itemsText(edited).contains("Drips all night"));
        // The edited text is stored as the item's taskDescription in the draft.
        assertEquals("Drips all night", server.getState().drafts.values().iterator().next().path("items").path(0).path("taskDescription").asText());
    }

    @Test
    public void c15_cancelRequestAfterConfirmationReturnsToTheDashboard() {
        tapNewTab();
        AssetDrillDownActivity drillDown = loadedDrillDown();
        click(drillDown, R.id.cancel_request_btn);
        // Cancelling needs the confirmation dialog's OK; until then the wizard stays open.
        clickText(waitForDialog(app().getString(R.string.CreateWo_DlgMsg_ConfirmCancelRequest)).getWindow().getDecorView(), app().getString(R.string.Cmn_Value_Ok));
        waitUntil("the wizard to close", drillDown::isFinishing);
    }

    @Test
    public void c15_switchRestartsTheWizardAsSearch() {
        tapNewTab();
        AssetDrillDownActivity drillDown = loadedDrillDown();
        // Switching the wizard type starts the issue search in place of the drill-down.
        click(drillDown, R.id.switch_wizard_type_btn);
        next(IssueSearchActivity.class);
    }

    @Test
    public void c15_cancelItemReturnsToTheReviewWithTheRequestUnchanged() {
        ((ObjectNode) server.getState().seed.get("companySettings")).put("multiLineSr", true);
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        click(review, R.id.review_items_add);
        AssetDrillDownActivity drillDown = loadedDrillDown();
        // When the drill-down is opened to add an item, the cancel button reads "Cancel item" and
        // not "Cancel request".
        assertEquals(app().getString(R.string.CreateWo_Btn_CancelItem), ((TextView) drillDown.findViewById(R.id.cancel_request_btn)).getText().toString());
        click(drillDown, R.id.cancel_request_btn);
        waitUntil("the item screen to close", drillDown::isFinishing);
        // Only the item screen closes; the review underneath stays open, and the draft keeps its
        // single item.
        assertFalse(review.isFinishing());
        assertEquals(1, server.getState().drafts.values().iterator().next().path("items").size());
    }

    /** Logs in, comes back from the greeting to the dashboard and taps New; the location question is skipped. */
    static void tapNewTab() {
        // Unlike the wizard tests, this login never passes through the legal agreement.
        submitLogin(USER, PASSWORD);
        AppHarness.tapNewTab();
    }

    /**
     * Returns the first EditText in depth-first order, or null if the tree has none.
     */
    static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void c13_pictureTakenOnTheReviewIsUploadedAndAttachedToTheNewRequest() throws Exception {
        // The camera feature and permission are granted so that the take-picture source can reach
        // the camera intent.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        pickItem("Restroom 1B", "Leaking faucet");
        // The controller is kept so the review can be paused and resumed around the camera result,
        // as when a user returns from another app.
        ActivityController<CreateWoReviewActivity> controller = nextController(CreateWoReviewActivity.class);
        CreateWoReviewActivity review = controller.get();
        click(review, R.id.review_attachments_add);
        AttachPictureSourceListActivity sources = next(AttachPictureSourceListActivity.class);
        ListView list = sources.findViewById(R.id.base_list);
        String take = app().getString(R.string.Cmn_Btn_TakePicture);
        // rowWith returns -1 until the adapter lists the take-picture row.
        waitUntil("the sources", () -> rowWith(list, take) >= 0);
        allowNextClick();
        // The row view is built from the adapter for this click, and its position is passed both
        // as position and as the row index.
        list.performItemClick(list.getAdapter().getView(rowWith(list, take), null, list), rowWith(list, take), 0);
        // The source screen goes back and the review starts the camera, for a picture saved in the app's files.
        Intent camera = waitForStartedForResult(review, "the camera", MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture file is the app's files dir, then Pictures, then the last path segment of
        // the output URI; an output ending in x.jpg maps to files/Pictures/x.jpg.
        File picture = new File(new File(app().getFilesDir(), "Pictures"), output.getLastPathSegment());
        controller.pause();
        // A 40x30 RGB image has no alpha channel, which the JPEG writer needs. write() returns
        // false if no writer handled the format, and the assertion catches that.
        assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture));
        // Robolectric's file descriptors need java.io opened to it, so the resolver hands out the file's bytes directly.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so a missing file fails the test
                // as an AssertionError.
                throw new AssertionError(e);
            }
        });
        // The result data is null because the camera writes to EXTRA_OUTPUT; resuming afterwards
        // lets the review handle the result as it would on return.
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
        controller.resume();
        CreateWoReviewActivity withPicture = next(CreateWoReviewActivity.class);
        // The attachment row shows the picture's file name.
        waitUntil("the attachment row", () -> texts(withPicture.findViewById(R.id.review_attachments_container)).contains(picture.getName()));

        click(withPicture, R.id.review_submit_btn);
        next(LastStepActivity.class).onSave();
        next(WoTimelineActivity.class);
        // The server records the upload in woHistory under the new order's id, 1007, and the first
        // attachment's title must be the file name.
        JsonNode attached = server.getState().seed.path("woHistory").path("1007").path("attachments").path(0);
        assertEquals(picture.getName(), attached.path("title").asText());
    }

    @Test
    public void c14_assigneeChosenOnTheReviewIsSavedOnTheRequest() {
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        clickRowButton(review.findViewById(R.id.review_details_assignee));
        AssigneeListActivity assignees = next(AssigneeListActivity.class);
        // The list of assignees loads asynchronously, so the test waits for the entry before
        // tapping it.
        waitUntil("the assignees", () -> texts(assignees.getWindow().getDecorView()).contains("Cool Air Services"));
        clickText(assignees.getWindow().getDecorView(), "Cool Air Services");
        // Saving on the reassign screen returns a new review with the choice.
        clickMenu(next(ReAssignActivity.class), R.string.Cmn_Btn_Save);
        CreateWoReviewActivity updated = next(CreateWoReviewActivity.class);
        assertTrue(texts(updated.findViewById(R.id.review_details_assignee)).toString(),
                String.join("\n", texts(updated.findViewById(R.id.review_details_assignee))).contains("Cool Air Services"));
        // 701 is the id stored for the chosen assignee, Cool Air Services.
        assertEquals(701, server.getState().drafts.values().iterator().next().path("assigneeId").asInt());
    }

    @Test
    public void c14_scheduleSetOnTheReviewIsSavedOnTheRequest() {
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        clickRowButton(review.findViewById(R.id.review_details_schedule));
        WoAppointmentTypeActivity type = next(WoAppointmentTypeActivity.class);
        // Choosing the appointment action type and saving leads to the list of slots.
        clickText(type.getWindow().getDecorView(), app().getString(R.string.Enum_PteType_AppointmentAction));
        clickMenu(type, R.string.Cmn_Btn_Save);
        // The work zone offers precalculated appointments; the first one is taken.
        WoAppointmentSlotsListActivity slots = next(WoAppointmentSlotsListActivity.class);
        ListView list = slots.findViewById(R.id.base_list);
        clickFirstRowWith(list, R.id.wo_appointment_list_item_date);
        // The draft node is read once and then polled, so the wait depends on the server setting
        // scheduleDateUtc on that same node.
        ObjectNode draft = server.getState().drafts.values().iterator().next();
        waitUntil("the appointment on the request", () -> draft.hasNonNull("scheduleDateUtc"));
        // 2 is the appointmentType stored for the appointment action chosen above.
        assertEquals(2, draft.path("appointmentType").asInt());
    }

    /**
     * Returns the index of the first row with a view whose text equals the given text, or -1 if
     * the adapter is null or no row has it. Each row is built anew from the adapter, without a
     * view to recycle.
     */
    private static int rowWith(ListView list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && texts(row).contains(text)) return i;
        }
        return -1;
    }
}
