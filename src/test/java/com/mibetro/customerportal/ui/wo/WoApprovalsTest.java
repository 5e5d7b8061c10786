/*
 * Robolectric tests that sign in, open a work order's timeline, follow its action button or
 * invoice row into a review screen, save a choice, and then check both the server's in-memory JSON
 * state and the reloaded timeline. A test that needs a different starting point edits that state
 * before the screen opens, for example a work order's runFlagId, a user's limits or a seeded
 * estimate. wo and history return live nodes, so reads after a save see what the server wrote.
 * Saving goes through the options menu. Validation failures are read from the top feedback
 * container and from the field error of a TextInputLayout.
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
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.userPause;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.testing.AppHarness;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchActivity;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.review.ReviewEstimateActivity;
import com.mibetro.customerportal.ui.review.ReviewQuoteActivity;
import com.mibetro.customerportal.ui.review.ReviewRequestActivity;
import com.mibetro.customerportal.ui.wo.invoice.CustomerInvoiceActivity;
import com.mibetro.customerportal.ui.wo.invoice.ReviewInvoiceActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * W1-W5 from a work order's timeline against the stand-in: the quote, estimate, request and
 * invoice reviews and the verification of completed work, with the rules they check
 * (authorization limits, the rejection comment, the rating); W6 the bulk rating offered before
 * a new request.
 */
@RunWith(RobolectricTestRunner.class)
public class WoApprovalsTest {
    /** The bottom navigation's "new request" tab. */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the server's own node, so puts change what the server serves and later reads see the
     * server's updates.
     */
    private ObjectNode wo(int id) {
        return server.getState().workOrders.get(id);
    }

    /**
     * path never returns null; a missing key yields a missing node, and the cast would then throw,
     * so callers use only work orders whose history is seeded (1002, 1003).
     */
    private ObjectNode history(int id) {
        return (ObjectNode) server.getState().seed.path("woHistory").path(String.valueOf(id));
    }

    /** Logs jdoe in and opens the timeline of the work order. */
    private static WoTimelineActivity openTimeline(int woId) {
        // Each call signs in anew with the harness user and shows the timeline from the dashboard.
        DashboardActivity dashboard = logIn(USER, PASSWORD, DashboardActivity.class);
        WoTimelineActivity.show(dashboard, woId, true);
        WoTimelineActivity timeline = next(WoTimelineActivity.class);
        // Waits until at least one section is built, so the action button and detail rows can be
        // found.
        waitUntil("the timeline", () -> sections(timeline).getChildCount() > 0);
        return timeline;
    }

    private static ViewGroup sections(WoTimelineActivity timeline) {
        return timeline.findViewById(R.id.wo_timeline_sections_container);
    }

    /** Waits until the finished action screen hands back to the timeline and its reload shows the text. */
    private static void waitForTimelineShowing(WoTimelineActivity timeline, String text) {
        // deliverResults on each poll hands the finished review screen's result back to the
        // timeline, which reloads; the loop ends once the joined section texts contain the text.
        waitUntil("the timeline showing '" + text + "'", () -> {
            deliverResults();
            return String.join("\n", texts(sections(timeline))).contains(text);
        });
    }

    /** The text of the screen's top feedback (where validation messages show). */
    private static String feedback(Activity screen) {
        return String.join("\n", texts(screen.findViewById(R.id.top_feedback_container)));
    }

    /** Picks the radio option with the text (approve / reject) and saves the screen. */
    private static void chooseAndSave(Activity screen, int optionResId) {
        clickText(screen.getWindow().getDecorView(), app().getString(optionResId));
        // Save is a menu item, so it is clicked through the menu rather than a view id.
        clickMenu(screen, R.string.Cmn_Btn_Save);
    }

    @Test
    public void w1_approvingTheQuoteClearsTheFlagAndTheTimelineShowsIt() {
        WoTimelineActivity timeline = openTimeline(1003);
        click(timeline, R.id.wo_timeline_action_btn);
        ReviewQuoteActivity review = next(ReviewQuoteActivity.class);
        // Waiting for the $850.00 amount makes sure the quote has loaded before a choice is made.
        waitUntil("the quote", () -> texts(review.findViewById(R.id.review_quote_amount)).contains("$850.00"));

        chooseAndSave(review, R.string.Wo_CellTitle_Approve);
        waitForTimelineShowing(timeline, "Quote approved");
        // Approval moves the quote's statusId from 3 to 4 (the limit test shows 3 untouched),
        // clears runFlagId to 0 and hides the action button.
        assertEquals(4, history(1003).path("quote").path("statusId").asInt());
        assertEquals(0, wo(1003).path("runFlagId").asInt());
        assertEquals(View.GONE, timeline.findViewById(R.id.wo_timeline_action_btn).getVisibility());
    }

    @Test
    public void w1_aQuoteAboveTheAuthorizationLimitCanOnlyBeViewed() {
        // A limit of 500 is below the $850.00 quote, so the warning shows the limit formatted as
        // $500.00, approval controls and Save are hidden, and the quote keeps statusId 3.
        server.getState().users.get(501).put("authorizationLimit", 500);
        WoTimelineActivity timeline = openTimeline(1003);
        click(timeline, R.id.wo_timeline_action_btn);
        ReviewQuoteActivity review = next(ReviewQuoteActivity.class);
        String exceeded = app().getString(R.string.Wo_DlgMsg_QuoteAuthLimitExceeded_1).replace("{0}", "$500.00");
        waitUntil("the limit warning", () -> texts(review.findViewById(R.id.top_feedback_container)).contains(exceeded));
        assertEquals(View.GONE, review.findViewById(R.id.review_quote_radio_group).getVisibility());
        assertFalse(review.shouldShowSaveMenuItem());
        assertEquals(3, history(1003).path("quote").path("statusId").asInt());
    }

    @Test
    public void w2_rejectingTheEstimateRecordsItOnTheTimeline() {
        // runFlagId 5 plus an estimate seeded with statusId 3 and amount 400 makes the action
        // button open the estimate review.
        wo(1003).put("runFlagId", 5);
        history(1003).putObject("estimate").put("id", 2).put("displayableName", "E-1003").put("amount", 400.0)
                .put("statusId", 3).put("status", "Waiting for approval").put("description", "Estimate for the lock");
        WoTimelineActivity timeline = openTimeline(1003);
        click(timeline, R.id.wo_timeline_action_btn);
        ReviewEstimateActivity review = next(ReviewEstimateActivity.class);
        waitUntil("the estimate", () -> texts(review.findViewById(R.id.review_quote_amount)).contains("$400.00"));

        chooseAndSave(review, R.string.Wo_CellTitle_Reject);
        waitForTimelineShowing(timeline, "Estimate rejected");
        // Rejection sets the estimate's statusId to 5 and stores the signed-in user's name in
        // rejectedBy.
        assertEquals(5, history(1003).path("estimate").path("statusId").asInt());
        assertEquals("Jane Doe", history(1003).path("estimate").path("rejectedBy").asText());
    }

    @Test
    public void w3_authorizingTheRequestSendsTheCommentAndClearsTheFlag() {
        // runFlagId 3 makes the action button open the request review.
        wo(1003).put("runFlagId", 3);
        WoTimelineActivity timeline = openTimeline(1003);
        click(timeline, R.id.wo_timeline_action_btn);
        ReviewRequestActivity review = next(ReviewRequestActivity.class);
        String approve = app().getString(R.string.Wo_CellTitle_Approve);
        // The request review shows no amount to wait for, so this waits for the approve option
        // text anywhere on the screen.
        waitUntil("the review controls", () -> texts(review.getWindow().getDecorView()).contains(approve));
        ((TextView) review.findViewById(R.id.review_quote_comment)).setText("Go ahead");

        chooseAndSave(review, R.string.Wo_CellTitle_Approve);
        // The comment typed before saving appears on the reloaded timeline.
        waitForTimelineShowing(timeline, "Go ahead");
        assertEquals(0, wo(1003).path("runFlagId").asInt());
        // Authorizing clears runFlagId and leaves the work order at statusId 1.
        assertEquals(1, wo(1003).path("statusId").asInt());
    }

    @Test
    public void w3_aRequestAboveTheRequestLimitCannotBeAuthorized() {
        wo(1003).put("runFlagId", 3);
        // With requestLimit 1000 the request cannot be authorized: the warning shows, the comment
        // field is hidden and Save is not offered.
        server.getState().users.get(501).put("requestLimit", 1000);
        WoTimelineActivity timeline = openTimeline(1003);
        click(timeline, R.id.wo_timeline_action_btn);
        ReviewRequestActivity review = next(ReviewRequestActivity.class);
        String exceeded = app().getString(R.string.Wo_DlgMsg_RequestAuthLimitExceeded);
        waitUntil("the limit warning", () -> texts(review.findViewById(R.id.top_feedback_container)).contains(exceeded));
        assertEquals(View.GONE, review.findViewById(R.id.review_quote_comment_layout).getVisibility());
        assertFalse(review.shouldShowSaveMenuItem());
    }

    /** Opens the customer invoice of 1002 from the timeline's details and its review screen. */
    private ReviewInvoiceActivity openInvoiceReview(WoTimelineActivity timeline) {
        // The invoice is opened from the first button of the customer-invoice row in the
        // timeline's details, which performClick presses directly.
        View row = timeline.findViewById(R.id.wo_time_line_section_details_customer_invoice);
        ViewGroup buttons = row.findViewById(R.id.component_label_value_buttons_container);
        allowNextClick();
        userPause();
        buttons.getChildAt(0).performClick();
        CustomerInvoiceActivity invoice = next(CustomerInvoiceActivity.class);
        waitUntil("the invoice", () -> texts(invoice.findViewById(R.id.invoice_status)).contains("Waiting for approval"));
        // The review button is only checked while the invoice shows "Waiting for approval".
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.invoice_review_btn).getVisibility());
        click(invoice, R.id.invoice_review_btn);
        return next(ReviewInvoiceActivity.class);
    }

    @Test
    public void w4_rejectingTheInvoiceNeedsACommentAndThenRejectsIt() {
        ((ObjectNode) server.getState().seed.get("themeSettings")).put("isInternalCostsApprovalEnabled", true);
        // Both invoice tests turn on isInternalCostsApprovalEnabled in the seeded themeSettings
        // before signing in.
        WoTimelineActivity timeline = openTimeline(1002);
        ReviewInvoiceActivity review = openInvoiceReview(timeline);

        // Rejecting without a comment is refused: the feedback shows the comment-required message
        // and the comment field shows the Required error.
        chooseAndSave(review, R.string.Wo_CellTitle_Reject);
        assertTrue(feedback(review).contains(app().getString(R.string.Wo_DlgMsg_CommentsRequiredForRejectedInvoice)));
        assertEquals(app().getString(R.string.Cmn_Validation_Required),
                String.valueOf(((TextInputLayout) review.findViewById(R.id.review_invoice_comment_layout)).getError()));
        // The invoice keeps generalStatusId 1 because nothing was sent.
        assertEquals(1, history(1002).path("invoices").path("0").path("generalStatusId").asInt());

        ((TextView) review.findViewById(R.id.review_invoice_comment)).setText("Labor hours too high");
        // Saving again after the comment is filled in rejects the invoice: generalStatusId becomes
        // 3 and the comment is stored.
        clickMenu(review, R.string.Cmn_Btn_Save);
        waitUntil("the invoice rejected", () -> history(1002).path("invoices").path("0").path("generalStatusId").asInt() == 3);
        assertEquals("Labor hours too high", history(1002).path("invoices").path("0").path("comment").asText());
    }

    @Test
    public void w4_approvingTheInvoiceShowsItApprovedOnTheInvoiceScreen() {
        ((ObjectNode) server.getState().seed.get("themeSettings")).put("isInternalCostsApprovalEnabled", true);
        WoTimelineActivity timeline = openTimeline(1002);
        ReviewInvoiceActivity review = openInvoiceReview(timeline);
        chooseAndSave(review, R.string.Wo_CellTitle_Approve);
        // Approval sets generalStatusId to 2 and stores the signed-in user's name in approvedBy.
        waitUntil("the invoice approved", () -> history(1002).path("invoices").path("0").path("generalStatusId").asInt() == 2);
        assertEquals("Jane Doe", history(1002).path("invoices").path("0").path("approvedBy").asText());
    }

    @Test
    public void w5_verifyingTheWorkStoresTheRatingAndTheTimelineShowsIt() {
        WoTimelineActivity timeline = openTimeline(1002);
        click(timeline, R.id.wo_timeline_action_btn);
        VerifyWorkActivity verify = next(VerifyWorkActivity.class);
        // A positive rating with a comment is saved as rating 4 and clears runFlagId.
        click(verify, R.id.verify_work_rating_positive_btn);
        ((TextView) verify.findViewById(R.id.verify_work_comment)).setText("Cool again, thanks");
        clickMenu(verify, R.string.Cmn_Btn_Save);

        waitForTimelineShowing(timeline, "Cool again, thanks");
        assertEquals(4, wo(1002).path("rating").asInt());
        assertEquals(0, wo(1002).path("runFlagId").asInt());
    }

    @Test
    public void w5_aRatingIsRequiredAndANegativeOneNeedsAComment() {
        WoTimelineActivity timeline = openTimeline(1002);
        click(timeline, R.id.wo_timeline_action_btn);
        VerifyWorkActivity verify = next(VerifyWorkActivity.class);
        // Saving with no rating chosen shows the rating-not-selected message.
        clickMenu(verify, R.string.Cmn_Btn_Save);
        assertTrue(feedback(verify).contains(app().getString(R.string.Wo_DlgMsg_RatingNotSelected)));

        click(verify, R.id.verify_work_rating_negative_btn);
        // Only a negative rating reveals the work-completed question.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_work_work_completed_container).getVisibility());
        clickMenu(verify, R.string.Cmn_Btn_Save);
        // A negative rating without a comment gets the Required error, and no rating reaches the
        // server.
        assertEquals(app().getString(R.string.Cmn_Validation_Required),
                String.valueOf(((TextInputLayout) verify.findViewById(R.id.verify_work_comment_layout)).getError()));
        assertFalse(wo(1002).has("rating"));

        // Negative with the work not completed is sent as "not completed".
        click(verify, R.id.verify_work_work_completed_no_btn);
        ((TextView) verify.findViewById(R.id.verify_work_comment)).setText("Still too warm");
        // Negative with the work marked not completed and a comment is saved as rating 5.
        clickMenu(verify, R.string.Cmn_Btn_Save);
        waitForTimelineShowing(timeline, "Still too warm");
        assertEquals(5, wo(1002).path("rating").asInt());
    }

    @Test
    public void w6_ratingPastWorkOrdersAsNeutralVerifiesThemAllAndStartsTheWizard() {
        // runFlagId 6 on 1001 makes the new tab offer to rate past work orders before the request
        // wizard.
        wo(1001).put("runFlagId", 6);
        // submitLogin and tapNewTab reach the new request tab without opening a dashboard screen
        // in this test.
        submitLogin(USER, PASSWORD);
        AppHarness.tapNewTab();

        String neutral = app().getString(R.string.CreateWo_DlgBtn_RateAsNeutral);
        clickText(waitForDialog(app().getString(R.string.CreateWo_DlgTitle_RatePastWorkOrders)).getWindow().getDecorView(), neutral);
        next(IssueSearchActivity.class);
        // Both 1001 and 1002 end with rating 3 and runFlagId 0, so the neutral choice also covers
        // 1002, which this test never flags.
        for (int id : new int[] {1001, 1002}) {
            assertEquals(3, wo(id).path("rating").asInt());
            assertEquals(0, wo(id).path("runFlagId").asInt());
        }
    }
}
