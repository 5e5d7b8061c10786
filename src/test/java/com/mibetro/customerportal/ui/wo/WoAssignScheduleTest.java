/*
 * These Robolectric tests drive the work order timeline's reassign and reschedule flows through
 * the app's screens against a stub server, which is started before each test and stopped after it.
 * Helpers log in, open the timeline of a given work order and wait for it to load, then walk from
 * it to the appointment or assignee screens. Some tests change the server's JSON state before a
 * screen loads or while it is open, such as the run flag, provider flags, theme settings or
 * blackout ranges. Each test then polls two places: the server's work order, for what the app's
 * requests changed, and the timeline, for how it refreshed.
 */
package com.mibetro.customerportal.ui.wo;

import static com.mibetro.customerportal.testing.AppHarness.clickFirstRowWith;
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
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.userPause;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static com.mibetro.customerportal.ui.wo.WoEditsTest.clickListRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.filters.ServicesListActivity;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentSlotsListActivity;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentTimeActivity;
import com.mibetro.customerportal.ui.wo.assignee.AssigneeListActivity;
import com.mibetro.customerportal.ui.wo.assignee.ProvidersListActivity;
import com.mibetro.customerportal.ui.wo.assignee.ReAssignActivity;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentTypeActivity;
import com.mibetro.stubserver.StubServer;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * W7 reassigning a work order its provider rejected and W8 rescheduling one, from its timeline
 * against the stand-in, with the missing-insurance and blackout-date rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WoAssignScheduleTest {
    /**
     * Set anew by setUp before every test; the helpers below read and change its state directly.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so each setUp starts a server of its own.
        server.stop();
    }

    private ObjectNode wo(int id) {
        // The node is taken from the server's state itself, so a put on it changes what the app
        // loads next, as openAssignees does.
        return server.getState().workOrders.get(id);
    }

    private static WoTimelineActivity openTimeline(int woId) {
        // Logs in to the dashboard, shows the timeline of the given work order from it, and picks
        // up the started timeline with next.
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        WoTimelineActivity.show(dashboard, woId, true);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        // Until a section is built the work order has not loaded, and the detail rows that callers
        // look up would not exist yet.
        waitUntil("the timeline", () -> sections(timeline).getChildCount() > 0);
        return timeline;
    }

    private static ViewGroup sections(WoTimelineActivity timeline) {
        return timeline.findViewById(R.id.wo_timeline_sections_container);
    }

    /** Taps the button of a label-value row of the timeline's details. */
    private static void tapDetailsRow(WoTimelineActivity timeline, int rowId) {
        // Only the row's first button is tapped; with an empty container getChildAt returns null
        // and the tap throws.
        ViewGroup buttons = timeline.findViewById(rowId).findViewById(R.id.component_label_value_buttons_container);
        allowNextClick();
        userPause();
        buttons.getChildAt(0).performClick();
    }

    /**
     * From the schedule row of 1003 (open, already sent to its provider, so the date and time are
     * set directly) through the appointment type to the loaded time screen.
     */
    private static WoAppointmentTimeActivity openAppointmentTime(WoTimelineActivity timeline) {
        tapDetailsRow(timeline, R.id.wo_time_line_section_details_schedule);
        WoAppointmentTypeActivity type = next(WoAppointmentTypeActivity.class);
        // For 1003 this choice leads to the time screen; for 1004, which has no provider yet, the
        // same choice leads to the slots list instead.
        clickText(type.getWindow().getDecorView(), app().getString(R.string.Enum_PteType_AppointmentAction));
        clickMenu(type, R.string.Cmn_Btn_Save);
        WoAppointmentTimeActivity time = next(WoAppointmentTimeActivity.class);
        // More than one text in the time view means the screen has filled in a proposed date and
        // time, which Save needs.
        waitUntil("the appointment date", () -> time.getDataHolder() != null
                && texts(time.findViewById(R.id.appointment_time_time)).size() > 1);
        return time;
    }

    @Test
    public void w8_settingAnAppointmentReschedulesTheWorkOrder() {
        WoTimelineActivity timeline = openTimeline(1003);
        WoAppointmentTimeActivity time = openAppointmentTime(timeline);
        // Saves the proposed date and time as the screen filled them in.
        clickMenu(time, R.string.Cmn_Btn_Save);

        // Each poll first delivers pending results to the timeline, so its refreshed sections can
        // show the schedule change.
        waitUntil("the schedule changed on the timeline", () -> {
            deliverResults();
            return String.join("\n", texts(sections(timeline))).contains("Schedule changed");
        });
        // After the save, the server's copy of 1003 holds appointment type 2, concurrency id 3 and
        // a start date.
        assertEquals(2, wo(1003).path("appointmentType").asInt());
        assertEquals(3, wo(1003).path("concurrencyId").asInt());
        assertTrue(wo(1003).hasNonNull("dtStart"));
    }

    @Test
    public void w8_aDateInABlackoutRangeIsRefused() {
        WoTimelineActivity timeline = openTimeline(1003);
        WoAppointmentTimeActivity time = openAppointmentTime(timeline);
        // The work zone blacks out the coming weeks after the screen picked its date.
        ArrayNode ranges = (ArrayNode) server.getState().seed.get("workZoneSettings").get("blackoutDateRanges");
        // The range runs from yesterday to 60 days ahead and covers both standard and critical
        // work orders, so the date the screen already picked falls inside it whatever the order's
        // priority.
        ranges.addObject().put("dtStart", LocalDate.now().minusDays(1).toString()).put("dtEnd", LocalDate.now().plusDays(60).toString())
                .put("appliesToStandardWos", true).put("appliesToCriticalWos", true);
        clickMenu(time, R.string.Cmn_Btn_Save);

        waitForDialog(app().getString(R.string.Wo_Validation_BlackoutDateCannotBeUsedForScheduling));
        // The refused save writes no start date, and the date control stays visible so another
        // date can be chosen.
        assertFalse(wo(1003).has("dtStart"));
        assertEquals(View.VISIBLE, time.findViewById(R.id.appointment_time_date).getVisibility());
    }

    /** From the timeline of 1001, which its provider rejected, to the list of assignees. */
    private AssigneeListActivity openAssignees(WoTimelineActivity[] timeline) {
        // Run flag 2 is put on the server before the timeline opens, so the loaded 1001 reads as
        // rejected and the action button leads to the assignee list.
        wo(1001).put("runFlagId", 2);
        timeline[0] = openTimeline(1001);
        click(timeline[0], R.id.wo_timeline_action_btn);
        AssigneeListActivity assignees = next(AssigneeListActivity.class);
        // The list has loaded once the provider name appears; choosing that provider sets the
        // assignee to 701 in the tests below.
        waitUntil("the assignees", () -> texts(assignees.getWindow().getDecorView()).contains("Cool Air Services"));
        return assignees;
    }

    @Test
    public void w7_reassigningARejectedWorkOrderSendsItToTheChosenProvider() {
        // A one-slot array lets openAssignees hand back the timeline it opened, which the test
        // reads again after saving.
        WoTimelineActivity[] timeline = new WoTimelineActivity[1];
        AssigneeListActivity assignees = openAssignees(timeline);
        clickText(assignees.getWindow().getDecorView(), "Cool Air Services");
        ReAssignActivity review = next(ReAssignActivity.class);
        assertTrue(texts(review.findViewById(R.id.reassign_selected_assignee)).contains("Cool Air Services"));
        clickMenu(review, R.string.Cmn_Btn_Save);

        // 701 is the id the server records for the provider chosen as Cool Air Services.
        waitUntil("the new assignee on the stand-in", () -> wo(1001).path("assigneeId").asInt() == 701);
        // The details section may be collapsed; its "who's doing the work" row is refilled all the same.
        waitUntil("the new assignee on the timeline", () -> {
            deliverResults();
            LabelValueLayout row = timeline[0].findViewById(R.id.wo_time_line_section_details_assignee);
            return row.getValueView().getText().toString().contains("Cool Air Services");
        });
        // The reassignment resets the run flag from the 2 set in openAssignees to 0.
        assertEquals(0, wo(1001).path("runFlagId").asInt());
    }

    @Test
    public void w7_aProviderMissingItsInsuranceCannotBeChosen() {
        // Provider 701, shown as Cool Air Services, is flagged before the list loads, so choosing
        // it brings up the error dialog.
        server.getState().providers.get(701).put("coiMissing", true);
        WoTimelineActivity[] timeline = new WoTimelineActivity[1];
        AssigneeListActivity assignees = openAssignees(timeline);
        clickText(assignees.getWindow().getDecorView(), "Cool Air Services");
        waitForDialog(app().getString(R.string.Cmn_DlgTitle_Error));
        // The assignee stays 700 and the list screen stays open for another choice.
        assertEquals(700, wo(1001).path("assigneeId").asInt());
        assertFalse(assignees.isFinishing());
    }

    @Test
    public void w7_searchingServiceProsOffersEveryProviderAndPicksOne() {
        ((ObjectNode) server.getState().seed.get("themeSettings")).put("allowReAssignment", 3);
        WoTimelineActivity[] timeline = new WoTimelineActivity[1];
        AssigneeListActivity assignees = openAssignees(timeline);
        click(assignees, R.id.re_assign_provider_search_btn);
        ProvidersListActivity providers = next(ProvidersListActivity.class);
        ListView list = providers.findViewById(R.id.base_list);
        waitUntil("the providers", () -> providerRow(list, "Cool Air Services") >= 0);
        int at = providerRow(list, "Cool Air Services");
        allowNextClick();
        // The click passes the adapter's own view and position, so the list's item listener
        // receives them as it would from a real tap.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        ReAssignActivity review = next(ReAssignActivity.class);
        assertTrue(texts(review.findViewById(R.id.reassign_selected_assignee)).contains("Cool Air Services"));
    }

    @Test
    public void w7_theProvidersListNarrowsToTheServiceChosenInItsFilter() {
        ((ObjectNode) server.getState().seed.get("themeSettings")).put("allowReAssignment", 3);
        AssigneeListActivity assignees = openAssignees(new WoTimelineActivity[1]);
        click(assignees, R.id.re_assign_provider_search_btn);
        // A controller is kept so the providers screen can be paused while the services list is on
        // top and resumed after it finishes.
        ActivityController<ProvidersListActivity> providers = nextController(ProvidersListActivity.class);
        ListView list = providers.get().findViewById(R.id.base_list);
        waitUntil("every provider", () -> providerRow(list, "Quick Plumbing") >= 0 && providerRow(list, "Cool Air Services") >= 0);
        // The filters head the list; the service row lists the services, and Search asks again.
        clickText(providers.get().findViewById(R.id.base_online_list_filters_container), app().getString(R.string.Wo_CellValue_AllServices));
        ServicesListActivity services = next(ServicesListActivity.class);
        // Pausing, delivering the picked service and resuming follow the order of lifecycle steps
        // the system would apply when the services screen returns.
        providers.pause();
        clickListRow(services, "HVAC");
        deliverResults();
        providers.resume();
        waitUntil("the chosen service", () -> texts(providers.get().findViewById(R.id.base_online_list_filters_container)).contains("HVAC"));
        // Search asks the server again with the chosen service; the list counts as narrowed only
        // once Quick Plumbing is gone and Cool Air Services remains.
        clickMenu(providers.get(), R.string.Cmn_Btn_Search);
        waitUntil("the HVAC providers only", () -> providerRow(list, "Cool Air Services") >= 0 && providerRow(list, "Quick Plumbing") < 0);
    }

    /** The position of the providers list's row naming the provider, or -1. */
    private static int providerRow(ListView list, String name) {
        // Each row is built fresh from the adapter with no reused view and its texts joined, so
        // header rows are scanned too; for example, with one header row and the provider in the
        // next row, it returns 1.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.join("", texts(list.getAdapter().getView(i, null, list))).contains(name)) return i;
        // -1 also covers an empty adapter; callers poll until the result is 0 or more.
        return -1;
    }

    @Test
    public void w8_aWorkOrderNotYetSentTakesOneOfTheOfferedAppointments() {
        // 1004 is new and with no provider yet: the stand-in offers precalculated windows.
        WoTimelineActivity timeline = openTimeline(1004);
        // The same route as openAppointmentTime, but 1004 leads to the slots list rather than the
        // time screen.
        tapDetailsRow(timeline, R.id.wo_time_line_section_details_schedule);
        WoAppointmentTypeActivity type = next(WoAppointmentTypeActivity.class);
        clickText(type.getWindow().getDecorView(), app().getString(R.string.Enum_PteType_AppointmentAction));
        clickMenu(type, R.string.Cmn_Btn_Save);
        WoAppointmentSlotsListActivity slots = next(WoAppointmentSlotsListActivity.class);
        ListView list = slots.findViewById(R.id.base_list);
        // The list's own header rows (the instruction) come before the first appointment.
        clickFirstRowWith(list, R.id.wo_appointment_list_item_date);

        // Tapping a slot saves it directly, with no Save menu, so the test polls the server until
        // the start date appears.
        waitUntil("the new schedule on the stand-in", () -> wo(1004).hasNonNull("dtStart"));
        waitUntil("the schedule changed on the timeline", () -> {
            deliverResults();
            return String.join("\n", texts(sections(timeline))).contains("Schedule changed");
        });
        assertEquals(2, wo(1004).path("appointmentType").asInt());
        // The start of the chosen slot's window becomes the work order's start.
        assertEquals(wo(1004).path("dtStart").asText(), wo(1004).path("appointmentWindowStart").asText());
    }
}
