/*
 * Robolectric tests that log in through AppHarness, open a work order's timeline against a
 * StubServer, follow the timeline's buttons into the verification, invoice, attachment, warranty
 * and list-filter screens, and check what those screens show. setUp starts a new server for each
 * test and tearDown stops it. Tests change the server's state, either seed settings or a stored
 * work order's fields, before reopening a screen, so the app's next request sees the change.
 * Screens are polled with waitUntil rather than read at once. The private helpers wait for the
 * timeline's sections, pick from the actions dialog, press a details row's first button and find a
 * list row by its text.
 */
package com.mibetro.customerportal.ui.wo;

import static com.mibetro.customerportal.testing.AppHarness.nextView;
import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.userPause;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.ui.activities.lists.OnlineListFiltersActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.attachment.WoAttachmentsListActivity;
import com.mibetro.customerportal.ui.createwo.warranty.ActiveWarrantiesListActivity;
import com.mibetro.customerportal.ui.wo.invoice.CustomerInvoiceActivity;
import com.mibetro.customerportal.ui.wo.invoice.VendorInvoiceActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * V4 acting on "needs attention", V5 invoice lines, V6 attachments, V8 asset warranties, the list's
 * status filter and the timeline's step display rules, from a logged-in start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WoDetailsTest {
    /**
     * Set in setUp for each test; tests reach into its getState() to change the data the app will
     * fetch.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Location permissions are granted to the app before any screen of a test opens.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stopped after every test; the next test's setUp starts another server.
        server.stop();
    }

    @Test
    public void attentionButtonOpensTheScreenForTheRunFlag() {
        // This company does not let its users re-assign work orders.
        server.getState().seed.with("themeSettings").put("allowReAssignment", 0);
        // The dashboard is the activity every timeline in this test is launched from.
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        // 1002 waits for the user to verify the work.
        WoTimelineActivity timeline = openTimeline(dashboard, 1002);
        click(timeline, R.id.wo_timeline_action_btn);
        nextStarted(VerifyWorkActivity.class);

        // Its vendor invoice now needs review: the same button opens the vendor invoice.
        server.getState().workOrders.get(1002).put("runFlagId", 7);
        // Reopening the timeline makes the app load 1002 again, so the changed runFlagId decides
        // what the action button does.
        WoTimelineActivity again = openTimeline(dashboard, 1002);
        click(again, R.id.wo_timeline_action_btn);
        next(VendorInvoiceActivity.class);

        // A provider's rejection gets a handler only where re-assignment is allowed.
        server.getState().workOrders.get(1002).put("runFlagId", 2);
        WoTimelineActivity rejected = openTimeline(dashboard, 1002);
        // allowReAssignment was set to 0 at the start of the test, so with runFlagId 2 the button
        // is hidden rather than wired to a screen.
        assertEquals(View.GONE, rejected.findViewById(R.id.wo_timeline_action_btn).getVisibility());
    }

    @Test
    public void timelineShowsTheCurrentStepOrAllSteps() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        // 1001 is at step 3 (work started); the provider's message came in step 2.
        WoTimelineActivity timeline = openTimeline(dashboard, 1001);
        View sections = timeline.findViewById(R.id.wo_timeline_sections_container);
        String message = "We will be there tomorrow at 2 pm";

        // With only the current step shown, the earlier message is absent while clog.png, part of
        // the current step, is still listed.
        pickAction(timeline, R.string.Wo_Btn_ShowCurrentStep);
        assertFalse(texts(sections).contains(message));
        assertTrue(texts(sections).contains("clog.png"));

        pickAction(timeline, R.string.Wo_Btn_ShowAllSteps);
        assertTrue(texts(sections).contains(message));

        // Opened read-only (as from the duplicates list), a request offers no actions, even when it needs attention.
        WoTimelineActivity.showReadOnly(dashboard, 1002);
        // showReadOnly starts the same activity class, so it is picked up with next just like a
        // normal timeline.
        WoTimelineActivity readOnly = next(WoTimelineActivity.class);
        waitUntil("the read-only timeline", () -> ((ViewGroup) readOnly.findViewById(R.id.wo_timeline_sections_container)).getChildCount() > 0);
        // Both the action button and the footer are hidden, although 1002 has an action when
        // opened normally.
        assertEquals(View.GONE, readOnly.findViewById(R.id.wo_timeline_action_btn).getVisibility());
        assertEquals(View.GONE, readOnly.findViewById(R.id.wo_timeline_footer_container).getVisibility());
    }

    @Test
    public void invoiceRowsShowTheLinesOfEachInvoice() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        WoTimelineActivity timeline = openTimeline(dashboard, 1002);

        // clickRowButton presses the first button in the vendor-invoice details row.
        clickRowButton(timeline, R.id.wo_time_line_section_details_vendor_invoice);
        VendorInvoiceActivity vendor = next(VendorInvoiceActivity.class);
        // Labor 2 x 80 and a filter at 35, grouped by category (Labor, Parts).
        waitUntil("the vendor invoice", () -> texts(vendor.findViewById(R.id.invoice_amount)).contains("$195.00"));
        // The count of 2 matches the two invoice lines, labor and filter.
        assertTrue(texts(vendor.findViewById(R.id.invoice_count)).contains("2"));
        // Two adapter items means one group per category, here Labor and Parts.
        assertEquals(2, ((RecyclerView) vendor.findViewById(R.id.invoice_category_recycler)).getAdapter().getItemCount());

        // The timeline activity is still held, so its customer-invoice row can be clicked while
        // the vendor invoice is on top.
        clickRowButton(timeline, R.id.wo_time_line_section_details_customer_invoice);
        CustomerInvoiceActivity customer = next(CustomerInvoiceActivity.class);
        // Labor 2 x 95 and a filter at 40.
        waitUntil("the customer invoice", () -> texts(customer.findViewById(R.id.invoice_amount)).contains("$230.00"));
    }

    @Test
    public void attachmentListOpensTheTappedDocumentInTheBrowser() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        // The provider attached a photo to 1001.
        WoTimelineActivity timeline = openTimeline(dashboard, 1001);
        // The attachments list is reached through the actions dialog, whose All attachments entry
        // is clicked by its text.
        click(timeline, R.id.send_message_actions_btn);
        String allAttachments = app().getString(R.string.Wo_Btn_AllAttachments);
        clickText(waitForDialog(allAttachments).getWindow().getDecorView(), allAttachments);

        WoAttachmentsListActivity attachments = next(WoAttachmentsListActivity.class);
        ListView listView = attachments.findViewById(R.id.base_list);
        // A one-element array lets the lambda store the found position, since a captured local
        // must stay effectively final.
        int[] at = {-1};
        waitUntil("the attachment row", () -> (at[0] = rowShowing(listView, "clog.png")) >= 0);

        // As in clickRowButton, allowNextClick and userPause come before a click made directly on
        // a view instead of through a harness click helper.
        allowNextClick();
        userPause();
        // getView builds a fresh row view for the found position, which is passed as the clicked
        // view.
        listView.performItemClick(listView.getAdapter().getView(at[0], null, listView), at[0], 0);
        Intent browser = nextView();
        // The data string is also the failure message, so a wrong URL is printed when the prefix
        // check fails.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.getBaseUrl() + "/stub/documents/"));
    }

    @Test
    public void warrantyButtonListsTheActiveWarrantiesOfTheAsset() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        // 1002's unit is under the HVAC warranty.
        WoTimelineActivity timeline = openTimeline(dashboard, 1002);
        clickRowButton(timeline, R.id.wo_time_line_section_details_single_item);

        ActiveWarrantiesListActivity warranties = next(ActiveWarrantiesListActivity.class);
        ListView listView = warranties.findViewById(R.id.base_list);
        // The test passes by this wait ending; it fails if the warranty row never appears.
        waitUntil("the warranty", () -> rowShowing(listView, "HVAC unit warranty") >= 0);
    }

    @Test
    public void statusFilterAndSortChangeTheListedRequests() {
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        WoListActivity.show(dashboard, false);
        // A controller is kept so the list can be paused while the filters screen covers it and
        // resumed afterwards.
        ActivityController<WoListActivity> list = nextController(WoListActivity.class);
        ListView listView = list.get().findViewById(R.id.base_list);
        // The list opens on the requests needing attention (1002 only), by number descending.
        waitUntil("the request list", () -> rowShowing(listView, "1002") >= 0);
        // -1 from rowShowing means no row of the list shows 1001.
        assertEquals(-1, rowShowing(listView, "1001"));

        // The filter status bar heads the list; its edit button opens the filters.
        View statusBar = listView.getAdapter().getView(0, null, listView);
        // Adapter position 0 is the filter status bar, so its view is built from the adapter to
        // reach the edit button.
        allowNextClick();
        userPause();
        statusBar.findViewById(R.id.filter_status_edit_btn).performClick();
        OnlineListFiltersActivity filters = next(OnlineListFiltersActivity.class);
        // The Open status is chosen by clicking its label inside the filters container.
        clickText(filters.findViewById(R.id.online_list_filters_container), app().getString(R.string.Enum_WoStatusOrType_Open));
        // By number, as before, but ascending instead of descending.
        clickText(filters.findViewById(R.id.online_list_filters_container), app().getString(R.string.Enum_SortDirection_Asc));
        // The list is paused before saving and resumed only after deliverResults, so the filters'
        // result reaches it before it comes back to the front.
        list.pause();
        clickMenu(filters, R.string.Cmn_Btn_Save);
        waitUntil("the filters to close", filters::isFinishing);
        deliverResults();
        list.resume();

        // The list asks again with the open status: 1001 and 1004 are in progress or new, 1002 is done.
        try {
            // On a timeout, the catch rethrows with the texts of every row, so the failure shows
            // what the list held instead.
            waitUntil("the open requests", () -> rowShowing(listView, "1001") >= 0 && rowShowing(listView, "1004") >= 0);
        } catch (AssertionError e) {
            List<String> rows = new java.util.ArrayList<>();
            // Each adapter position is rendered with getView and its texts gathered, the status
            // bar included.
            for (int i = 0; i < listView.getAdapter().getCount(); i++) rows.addAll(texts(listView.getAdapter().getView(i, null, listView)));
            throw new AssertionError(e.getMessage() + "; rows " + rows);
        }
        assertEquals(-1, rowShowing(listView, "1002"));
        // Ascending by number puts 1001 at a lower adapter position than 1004.
        assertTrue(rowShowing(listView, "1001") < rowShowing(listView, "1004"));
    }

    /**
     * Starts the timeline for the work order from the dashboard and returns it once its sections
     * container has at least one child, meaning the timeline has been filled.
     */
    private static WoTimelineActivity openTimeline(DashboardActivity dashboard, int woId) {
        WoTimelineActivity.show(dashboard, woId, true);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline", () -> ((ViewGroup) timeline.findViewById(R.id.wo_timeline_sections_container)).getChildCount() > 0);
        return timeline;
    }

    /** Picks the entry from the timeline's actions list. */
    private static void pickAction(WoTimelineActivity timeline, int titleResId) {
        // The dialog is awaited by the entry's own title, and then that title's text is clicked in
        // the dialog's decor view.
        click(timeline, R.id.send_message_actions_btn);
        String title = app().getString(titleResId);
        clickText(waitForDialog(title).getWindow().getDecorView(), title);
    }

    /** Clicks the (first) button of the details row. */
    private static void clickRowButton(WoTimelineActivity timeline, int rowId) {
        // The buttons container is looked up inside the given row, so rows sharing the container
        // id don't clash.
        ViewGroup buttons = timeline.findViewById(rowId).findViewById(R.id.component_label_value_buttons_container);
        allowNextClick();
        userPause();
        buttons.getChildAt(0).performClick();
    }

    /** The adapter position of the list row showing the text, or -1. */
    private static int rowShowing(ListView listView, String text) {
        // Each position is rendered with getView and checked for an exact text match; the first
        // match wins, and an empty adapter gives -1.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (texts(listView.getAdapter().getView(i, null, listView)).contains(text)) return i;
        }
        return -1;
    }
}
