/*
 * Robolectric tests for optional steps of the request-creation wizard: self-help, duplicates,
 * special instructions, on-behalf contact, NTE, approval warning, priority and custom fields.
 * setUp starts a StubServer and sets the theme's cp3SRCreationMethod to 0 before each test. Each
 * test edits server state, such as the theme, tasks, users or seed, and then walks the wizard with
 * pickItem or review from CreateWoSubmitTest. Steps are driven through clickRow, clickMenu, click
 * or direct onSave calls. Results are checked on the screen that follows and in the server's
 * stored drafts or submitted work order.
 */
package com.mibetro.customerportal.ui.createwo;

import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static com.mibetro.customerportal.ui.createwo.CreateWoSubmitTest.itemsText;
import static com.mibetro.customerportal.ui.createwo.CreateWoSubmitTest.pickItem;
import static com.mibetro.customerportal.ui.createwo.CreateWoSubmitTest.review;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.confirmation.LastStepActivity;
import com.mibetro.customerportal.ui.createwo.contact.ContactListActivity;
import com.mibetro.customerportal.ui.createwo.contact.EditContactActivity;
import com.mibetro.customerportal.ui.createwo.duplicates.DuplicatesListActivity;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;
import com.mibetro.customerportal.ui.createwo.selfhelp.SelfHelpActivity;
import com.mibetro.customerportal.ui.createwo.selfhelp.SelfHelpFeedbackActivity;
import com.mibetro.customerportal.ui.createwo.specialinstructions.SpecialInstructionsActivity;
import com.mibetro.customerportal.ui.customfields.EditCustomFieldsActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;
import com.mibetro.customerportal.ui.wo.nte.EditNteActivity;
import com.mibetro.customerportal.ui.wo.priority.EditWoPriorityActivity;
import com.mibetro.customerportal.ui.wo.priority.WoPriorityListActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Create-request jobs C6 self-help (link and page), C7 duplicates, C8 special instructions, C10 on-behalf contact and C14 NTE, priority and custom fields, in the drill-down wizard against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreateWoExtrasTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Set in setUp so every test starts from the same creation method before any step of the
        // wizard is reached.
        theme().put("cp3SRCreationMethod", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ObjectNode theme() {
        // The themeSettings node is the one in the server's seed, so puts through it change the
        // theme the app fetches later.
        return (ObjectNode) server.getState().seed.get("themeSettings");
    }

    /**
     * Builds each row through the adapter with no recycled view, joins its texts with newlines and
     * matches by substring. It returns the first matching position, or -1 when there is no adapter
     * yet or no row matches.
     */
    private static int rowWith(ListView list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && String.join("\n", texts(row)).contains(text)) return i;
        }
        return -1;
    }

    private static void clickRow(ListView list, String text) {
        // Lists fill asynchronously, so this waits until a matching row exists before the position
        // is looked up again.
        waitUntil("row " + text, () -> rowWith(list, text) >= 0);
        int position = rowWith(list, text);
        allowNextClick();
        // Clicks via performItemClick with a freshly built row view, then idles so the click's
        // posted work, such as starting the next activity, completes.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void c7_openDuplicateIsListedItsRowOpensTheReadOnlyTimelineAndNextGoesOn() {
        // In this server state the chosen toilet and task have an open request, so the duplicates
        // step opens first.
        pickItem("Restroom 1A", "Clogged toilet");
        // Request 1001 (in progress) is on the same toilet and task.
        DuplicatesListActivity duplicates = next(DuplicatesListActivity.class);
        clickRow(duplicates.findViewById(R.id.base_list), "1001");
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        waitUntil("the timeline of 1001", () -> String.join("\n", texts(timeline.getWindow().getDecorView())).contains("1001"));
        // Next is clicked on the duplicates screen, which is still alive under the read-only
        // timeline, and the wizard moves on to the review.
        clickMenu(duplicates, R.string.Cmn_Btn_Next);
        CreateWoReviewActivity review = next(CreateWoReviewActivity.class);
        assertTrue(itemsText(review), itemsText(review).contains("Restroom 1A"));
    }

    @Test
    public void c8_specialInstructionsPageIsShownAndItsDescriptionReachesTheRequest() {
        theme().put("showSpecInstructions", true);
        // Task 2 gets HTML instructions, which this test expects to bring up the
        // special-instructions page once the theme flag is set.
        server.getState().tasks.get(2).put("specialInstructions", "<p>Shut the water valve first.</p>");
        pickItem("Restroom 1B", "Leaking faucet");
        SpecialInstructionsActivity instructions = next(SpecialInstructionsActivity.class);
        WebView webView = instructions.findViewById(R.id.special_instructions_webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().endsWith("/CP30/special-instructions-mobile"));
        // The page (its script does not run here) reports through the app's bridge as it would.
        SpecialInstructionsActivity.MobileAppJsObject page =
                (SpecialInstructionsActivity.MobileAppJsObject) shadowOf(webView).getJavascriptInterface("MobileApp");
        // The page is marked loaded first, then the validation result arrives as JSON with isValid
        // true. Its description is expected both on the review and as the first draft item's
        // taskDescription.
        page.onPageLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        page.onValidateAndGetFormDataResult("{\"isValid\":true,\"description\":\"Valve is shut\"}");
        CreateWoReviewActivity review = next(CreateWoReviewActivity.class);
        assertTrue(itemsText(review), itemsText(review).contains("Valve is shut"));
        // Takes the first stored draft, which assumes the walk through the wizard stored exactly
        // one.
        assertEquals("Valve is shut", server.getState().drafts.values().iterator().next().path("items").path(0).path("taskDescription").asText());
    }

    @Test
    public void c10_requestForOneselfReachesTheReviewWithTheUsersNameAndPhone() {
        // The seed's theme lets the contact be changed; it starts filled, so no contact step comes before the review.
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        java.util.List<String> contact = texts(review.findViewById(R.id.review_contact_container));
        assertTrue(contact.toString(), contact.contains("Jane Doe") && String.join("\n", contact).contains("555-0101"));
        ObjectNode draft = server.getState().drafts.values().iterator().next();
        // Contact 501 with phone 555-0101 is what the draft must hold when nobody else is chosen.
        assertEquals(501, draft.path("contactId").asInt());
        assertEquals("555-0101", draft.path("contactAt").asText());
    }

    @Test
    public void c10_requestOnBehalfOfAnotherContactFromTheReview() {
        theme().put("createWoOnBehalfEnabled", true);
        // User 503 gets a phone number before login, and the draft's contactAt is later expected
        // to carry it.
        server.getState().users.get(503).put("phoneNumber", "555-0301");
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        click(review, R.id.review_edit_contact_btn);
        ActivityController<EditContactActivity> edit = nextController(EditContactActivity.class);
        click(edit.get(), R.id.edit_contact_select_on_behalf_of);
        ContactListActivity contacts = next(ContactListActivity.class);
        // The editor is paused and stopped while the contact list is in front, then restarted and
        // started. The list's result is delivered before resume, in the same order as a real
        // return.
        edit.pause().stop();
        // Contacts working at Headquarters; the chosen one comes back to the editor as it resumes.
        clickRow(contacts.findViewById(R.id.base_list), "Pat Expired");
        edit.restart().start();
        deliverResults();
        edit.resume();
        waitUntil("the chosen contact", () -> texts(edit.get().getWindow().getDecorView()).contains("Pat Expired"));
        // onSave is called directly; the test expects it to go back to a new review showing the
        // chosen contact.
        edit.get().onSave();
        CreateWoReviewActivity updated = next(CreateWoReviewActivity.class);
        assertTrue(texts(updated.findViewById(R.id.review_contact_container)).toString(),
                texts(updated.findViewById(R.id.review_contact_container)).contains("Pat Expired"));
        ObjectNode draft = server.getState().drafts.values().iterator().next();
        assertEquals(503, draft.path("contactId").asInt());
        assertEquals("555-0301", draft.path("contactAt").asText());
    }

    @Test
    public void c14_nteSetOnTheReviewIsSavedOnTheRequest() {
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        allowNextClick();
        ((android.view.ViewGroup) review.findViewById(R.id.review_details_nte).findViewById(R.id.component_label_value_buttons_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditNteActivity edit = next(EditNteActivity.class);
        // The limits have loaded once the "Unlimited" text appears; input entered before this
        // could race the load.
        waitUntil("the limits", () -> texts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.Cmn_Value_Unlimited)));
        ((com.mibetro.common.ui.controls.EditText) edit.findViewById(R.id.edit_nte_input)).setStringValue("150");
        edit.onSave();
        CreateWoReviewActivity updated = next(CreateWoReviewActivity.class);
        // compareTo ignores scale, so a stored 150.00 still matches 150, which BigDecimal.equals
        // would reject.
        assertEquals(0, new java.math.BigDecimal("150").compareTo(server.getState().drafts.values().iterator().next().path("nte").decimalValue()));
        assertTrue(texts(updated.findViewById(R.id.review_details_nte)).toString(),
                String.join("\n", texts(updated.findViewById(R.id.review_details_nte))).contains("150.00"));
    }

    @Test
    public void c6_selfHelpLinkThenNegativeFeedbackIsSentAndTheRequestGoesOn() {
        // In this test a self-help node of type 2 carries a link as its content, and the link text
        // must become visible.
        server.getState().tasks.get(2).putObject("selfHelp").put("type", 2).put("content", "help.example.com/faucet");
        pickItem("Restroom 1B", "Leaking faucet");
        SelfHelpActivity selfHelp = next(SelfHelpActivity.class);
        waitUntil("the self-help link", () -> selfHelp.findViewById(R.id.self_help_link_text).getVisibility() == View.VISIBLE);
        // The link opens in the browser.
        click(selfHelp, R.id.self_help_link_text);
        android.content.Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://help.example.com/faucet", browser.getDataString());
        // Next comes after the company's countdown (5 s).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        clickMenu(selfHelp, R.string.Cmn_Btn_Next);
        SelfHelpFeedbackActivity feedback = next(SelfHelpFeedbackActivity.class);
        ((com.mibetro.common.ui.controls.RadioGroup) feedback.findViewById(R.id.self_help_feedback_choice)).check(R.string.Enum_SelfHelpFeedback_Negative);
        feedback.onSave();
        next(CreateWoReviewActivity.class);
        // The server records feedback under the seed's selfHelpFeedback; the first entry must name
        // task 2, feedback 2 and community 10.
        com.fasterxml.jackson.databind.JsonNode sent = server.getState().seed.path("selfHelpFeedback").path(0);
        assertEquals(2, sent.path("taskId").asInt());
        assertEquals(2, sent.path("feedback").asInt());
        assertEquals(10, sent.path("communityId").asInt());
    }

    @Test
    public void c6_selfHelpPageGetsItsContentOnceLoadedThenNextFollowsTheCountdown() {
        server.getState().tasks.get(2).putObject("selfHelp").put("type", 1).put("content", "<p>Turn the valve clockwise.</p>");
        pickItem("Restroom 1B", "Leaking faucet");
        SelfHelpActivity selfHelp = next(SelfHelpActivity.class);
        WebView webView = selfHelp.findViewById(R.id.self_help_web_view);
        waitUntil("the self-help page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().endsWith("/CP30/self-help-mobile"));
        // The content goes into the page only once the page reports through the app's bridge that it has loaded.
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());
        ((SelfHelpActivity.MobileAppJsObject) shadowOf(webView).getJavascriptInterface("MobileApp")).onPageLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("setHtmlContent")
                && shadowOf(webView).getLastEvaluatedJavascript().contains("Turn the valve clockwise."));
        assertEquals(View.VISIBLE, webView.getVisibility());
        // As in the link case, 6 s passes the countdown before Next is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        clickMenu(selfHelp, R.string.Cmn_Btn_Next);
        next(SelfHelpFeedbackActivity.class);
    }

    @Test
    public void c11_nteAboveTheRequestorsLimitsWarnsOnTheReview() {
        // Every priority needs approval above the limits.
        theme().put("isApprovalWorkflowOn", 1);
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        allowNextClick();
        ((android.view.ViewGroup) review.findViewById(R.id.review_details_nte).findViewById(R.id.component_label_value_buttons_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditNteActivity edit = next(EditNteActivity.class);
        waitUntil("the limits", () -> texts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.Cmn_Value_Unlimited)));
        // Meanwhile the requestor's limits are set on the server.
        server.getState().users.get(501).put("requestLimit", 100).put("authorizationLimit", 100);
        ((com.mibetro.common.ui.controls.EditText) edit.findViewById(R.id.edit_nte_input)).setStringValue("150");
        edit.onSave();
        next(CreateWoReviewActivity.class);
        waitForDialog(app().getString(R.string.CreateWo_DlgMsg_NteWarning));
    }

    @Test
    public void c14_priorityChangedOnTheReviewNeedsAReasonAndIsSaved() {
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        allowNextClick();
        ((android.view.ViewGroup) review.findViewById(R.id.review_details_priority).findViewById(R.id.component_label_value_buttons_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(next(WoPriorityListActivity.class).findViewById(R.id.base_list), "High");
        EditWoPriorityActivity edit = next(EditWoPriorityActivity.class);
        // A change that is no escalation needs a comment.
        clickMenu(edit, R.string.Cmn_Btn_Save);
        assertFalse(edit.isFinishing());
        ((com.mibetro.common.ui.controls.EditText) edit.findViewById(R.id.edit_wo_priority_comment)).setStringValue("Guests arrive tomorrow");
        clickMenu(edit, R.string.Cmn_Btn_Save);
        CreateWoReviewActivity updated = next(CreateWoReviewActivity.class);
        assertTrue(texts(updated.findViewById(R.id.review_details_priority)).toString(),
                String.join("\n", texts(updated.findViewById(R.id.review_details_priority))).contains("High"));
        ObjectNode draft = server.getState().drafts.values().iterator().next();
        // In this server state "High" has id 2, and the comment is stored with it on the draft.
        assertEquals(2, draft.path("priorityId").asInt());
        assertEquals("Guests arrive tomorrow", draft.path("priorityComment").asText());
    }

    @Test
    public void c14_customFieldFilledOnTheReviewIsSentWithTheRequest() throws Exception {
        // Headquarters' work zone asks for a purchase order number on new requests.
        server.getState().seed.putObject("woCustomFields").set("10", StubServer.JSON.readTree(
                "[{\"id\": 41, \"displayableName\": \"PO number\", \"description\": {\"title\": \"PO number\", \"typeId\": 1,"
                + " \"typeName\": \"String\", \"dropDownItems\": null}, \"value\": {\"dbValue\": \"\"}}]"));
        CreateWoReviewActivity review = review("Restroom 1B", "Leaking faucet");
        click(review, R.id.review_wo_cf_edit);
        EditCustomFieldsActivity edit = next(EditCustomFieldsActivity.class);
        ((android.widget.EditText) edit.findViewById(R.id.custom_field_single_line_text_input)).setText("PO-7731");
        clickMenu(edit, R.string.Cmn_Btn_Save);
        CreateWoReviewActivity updated = next(CreateWoReviewActivity.class);
        waitUntil("the field on the review", () -> texts(updated.findViewById(R.id.review_wo_cf_container)).contains("PO-7731"));
        // Submitting passes through the last step and the timeline; lastWorkOrder then reads the
        // submitted order, whose first custom field must hold the value typed here.
        click(updated, R.id.review_submit_btn);
        next(LastStepActivity.class).onSave();
        next(WoTimelineActivity.class);
        assertEquals("PO-7731", CreateWoSubmitTest.lastWorkOrder(server).path("customFields").path(0).path("value").path("dbValue").asText());
    }
}
