/*
 * Robolectric tests that drive the create-request wizard from login and the dashboard's New tab to
 * the review. They cover each entry mode the theme or server selects: issue search, asset
 * drill-down, and task search with asset disambiguation, along with rating, location and
 * description prompts and the emergency and offline stops. A test changes the StubServer's seed or
 * state before tapNewTab logs in. It then taps list or drill-down rows by their text and checks
 * both the screens reached and the single draft stored on the server. Every tap helper idles the
 * main looper after clicking, so the screen or dialog it starts exists when next() or a wait looks
 * for it. setUp keeps the seeded creation method, so drill-down tests set cp3SRCreationMethod to 0
 * themselves.
 */
package com.mibetro.customerportal.ui.createwo;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.allowNextClick;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.testing.AppHarness;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.asset.AssetsDisambiguationListActivity;
import com.mibetro.customerportal.ui.createwo.drilldown.AssetDrillDownActivity;
import com.mibetro.customerportal.ui.createwo.location.CreateWoConfirmLocationActivity;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;
import com.mibetro.customerportal.ui.createwo.tasks.AssetListActivity;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchActivity;
import com.mibetro.customerportal.ui.createwo.tasks.TaskSearchActivity;
import com.mibetro.customerportal.ui.legalagreement.LegalAgreementActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Create-request wizard jobs C1-C5 and C9 from the dashboard's New tab up to the review, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreateWoWizardTest {
    /**
     * A new server is started in setUp for each test and stopped in tearDown; tests change its
     * seed and state in place.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ObjectNode theme() {
        return (ObjectNode) server.getState().seed.get("themeSettings");
    }

    /**
     * Logs in, comes back from the day's greeting to the dashboard and taps New; the location
     * question is answered "no" (best location without GPS).
     */
    private DashboardActivity tapNewTab() {
        // Passing false skips the agreement screen, as on the default server.
        return tapNewTab(false);
    }

    /** As tapNewTab; an older server leaves the legal agreement to the app, which the user accepts at login. */
    private DashboardActivity tapNewTab(boolean acceptAgreement) {
        submitLogin(USER, PASSWORD);
        if (acceptAgreement) {
            // The agreement shows only when acceptAgreement is true; c5 passes true with an older
            // serverVersion.
            LegalAgreementActivity agreement = next(LegalAgreementActivity.class);
            // The accept button is clicked only after the agreement's data has loaded.
            waitUntil("the agreement", () -> agreement.getDataHolder() != null);
            click(agreement, R.id.legal_agreement_accept_button);
        }
        return AppHarness.tapNewTab();
    }

    private static ObjectNode draft(StubServer server) {
        // Fails unless exactly one draft exists, then returns it.
        assertEquals(1, server.getState().drafts.size());
        return server.getState().drafts.values().iterator().next();
    }

    /**
     * Types into the name filter and presses search; results load later, which callers wait for
     * through clickRow or their own waitUntil.
     */
    private static void search(Activity list, String text) {
        // The wizard's footer is added on the screen's first fill; a search typed before that fill can be lost.
        waitUntil("the first fill", () -> list.findViewById(R.id.cancel_request_btn) != null);
        ((EditText) list.findViewById(R.id.filter_by_name_edit_text)).setText(text);
        allowNextClick();
        list.findViewById(R.id.filter_by_name_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView listView, String title) {
        // The position is found again after the wait because waitUntil keeps only a boolean; the
        // row view passed to performItemClick is built from the adapter for this click.
        waitUntil("row " + title, () -> findRow(listView, title) >= 0);
        int position = findRow(listView, title);
        allowNextClick();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches a substring of a row's joined text and returns the first match, so a title that is
     * part of another row's text also matches that row.
     */
    private static int findRow(ListView listView, String title) {
        if (listView.getAdapter() == null) return -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (row != null && text(row).contains(title)) return i;
        }
        return -1;
    }

    /**
     * Concatenates the text of every TextView under the view depth-first, each followed by a
     * newline; other leaf views add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Taps the drill-down row with the text (categories hold one recycler each). */
    private static void clickDrillDown(AssetDrillDownActivity drillDown, String title) {
        waitUntil("drill-down row " + title, () -> findDrillDown(drillDown.getWindow().getDecorView(), title) != null);
        allowNextClick();
        findDrillDown(drillDown.getWindow().getDecorView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only a view with the drill-down title id and exactly equal text matches. Each RecyclerView
     * is laid out at 1000x5000 first so its rows exist as children to walk.
     */
    private static View findDrillDown(View view, String title) {
        if (view.getId() == R.id.asset_drill_down_item_title && ((TextView) view).getText().toString().equals(title)) return view;
        if (view instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) view;
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1000, 5000);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDrillDown(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        return null;
    }

    private static String reviewText(CreateWoReviewActivity review) {
        return text(review.findViewById(R.id.review_items_container));
    }

    @Test
    public void c1_newTabStartsTheWizardInTheThemesSearchMode() {
        tapNewTab();
        IssueSearchActivity search = next(IssueSearchActivity.class);
        waitUntil("the wizard's footer", () -> search.findViewById(R.id.cancel_request_btn) != null);
        // No draft exists until an item is chosen.
        assertTrue(server.getState().drafts.isEmpty());
    }

    @Test
    public void c1_severalRequestsAwaitingRatingAskFirstAndSkipStartsTheWizard() {
        ((ObjectNode) server.getState().workOrders.get(1001)).put("runFlagId", 6);
        tapNewTab();
        String skip = app().getString(R.string.CreateWo_DlgBtn_SkipRating);
        clickText(waitForDialog(app().getString(R.string.CreateWo_DlgTitle_RatePastWorkOrders)).getWindow().getDecorView(), skip);
        next(IssueSearchActivity.class);
    }

    @Test
    public void c2_alwaysConfirmShowsTheLocationAndSavingItContinues() {
        // With isConfirmLocation set on user 501, the New tab shows the location screen before any
        // search.
        server.getState().users.get(501).put("isConfirmLocation", true);
        tapNewTab();
        CreateWoConfirmLocationActivity confirm = next(CreateWoConfirmLocationActivity.class);
        waitUntil("the location", () -> text(confirm.findViewById(R.id.confirm_location_current_location)).contains("Headquarters"));
        confirm.onSave();
        next(IssueSearchActivity.class);
        // Saving the confirmed location stores its id, 10, as the user's preferredLocationId.
        assertEquals(10, server.getState().users.get(501).path("preferredLocationId").asInt());
    }

    @Test
    public void c3_drillDownToAnAssetAndTaskReachesTheReview() {
        theme().put("cp3SRCreationMethod", 0);
        tapNewTab();
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        // Headquarters holds one floor only, so the drill-down opens on Floor 1.
        clickDrillDown(drillDown, "HVAC Unit 1");
        clickDrillDown(drillDown, "No cooling");
        CreateWoReviewActivity review = next(CreateWoReviewActivity.class);
        assertTrue(reviewText(review), reviewText(review).contains("HVAC Unit 1"));
        JsonNode item = draft(server).path("items").path(0);
        // 103 and 3 are the ids of HVAC Unit 1 and No cooling.
        assertEquals(103, item.path("assetId").asInt());
        assertEquals(3, item.path("taskId").asInt());
    }

    @Test
    public void c4_issueSearchThenAssetChoiceReachesTheReview() {
        tapNewTab();
        IssueSearchActivity search = next(IssueSearchActivity.class);
        search(search, "faucet");
        // The faucet task fits two restrooms, so the asset list follows.
        clickRow(search.findViewById(R.id.base_list), "Leaking faucet");
        AssetListActivity assets = next(AssetListActivity.class);
        clickRow(assets.findViewById(R.id.base_list), "Restroom 1B");
        // The search text becomes the description, which the user confirms.
        next(DescriptionActivity.class).onSave();
        CreateWoReviewActivity review = next(CreateWoReviewActivity.class);
        assertTrue(reviewText(review), reviewText(review).contains("Restroom 1B"));
        JsonNode item = draft(server).path("items").path(0);
        assertEquals(104, item.path("assetId").asInt());
        assertEquals(2, item.path("taskId").asInt());
    }

    @Test
    public void c4_aSingleAssetIsTakenWithoutTheAssetList() {
        tapNewTab();
        IssueSearchActivity search = next(IssueSearchActivity.class);
        search(search, "cooling");
        // The best match is a separate container above the list and is tapped directly, not
        // through performItemClick.
        waitUntil("the best match", () -> text(search.findViewById(R.id.issue_list_item_container)).contains("No cooling"));
        allowNextClick();
        search.findViewById(R.id.issue_list_item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(DescriptionActivity.class).onSave();
        next(CreateWoReviewActivity.class);
        // With one matching asset, the wizard takes 103 without opening the asset list.
        assertEquals(103, draft(server).path("items").path(0).path("assetId").asInt());
    }

    @Test
    public void c5_olderServerSearchesTasksAndDisambiguatesTheAsset() {
        // This older serverVersion switches the wizard to task search and requires the legal
        // agreement at login.
        server.getState().companies.get(4711).put("serverVersion", "9.6.150");
        tapNewTab(true);
        TaskSearchActivity search = next(TaskSearchActivity.class);
        search(search, "faucet");
        clickRow(search.findViewById(R.id.base_list), "Leaking faucet");
        AssetsDisambiguationListActivity assets = next(AssetsDisambiguationListActivity.class);
        clickRow(assets.findViewById(R.id.base_list), "Floor 1");
        // Choosing Floor 1 opens a new disambiguation screen for the next level down.
        assets = next(AssetsDisambiguationListActivity.class);
        // Restroom 1B: Restroom 1A already has an open request, which would be offered as a duplicate.
        clickRow(assets.findViewById(R.id.base_list), "Restroom 1B");
        next(DescriptionActivity.class).onSave();
        next(CreateWoReviewActivity.class);
        assertEquals(104, draft(server).path("items").path(0).path("assetId").asInt());
    }

    @Test
    public void c9_requiredDescriptionIsAskedAndShownOnTheReview() {
        // put() returns the same node, so both settings are set on themeSettings.
        theme().put("cp3SRCreationMethod", 0).put("isRequireNonOtherTaskComment", true);
        tapNewTab();
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        clickDrillDown(drillDown, "HVAC Unit 1");
        clickDrillDown(drillDown, "No cooling");
        DescriptionActivity description = next(DescriptionActivity.class);
        EditText input = findEditText(description.getWindow().getDecorView());
        input.setText("Server room is at 35 degrees");
        description.onSave();
        CreateWoReviewActivity review = next(CreateWoReviewActivity.class);
        assertTrue(reviewText(review), reviewText(review).contains("Server room is at 35 degrees"));
        // The text entered on the required description screen is stored as the item's
        // taskDescription.
        assertEquals("Server room is at 35 degrees", draft(server).path("items").path(0).path("taskDescription").asText());
    }

    @Test
    public void emergencyTaskIsStoppedWhenTheThemeForbidsEmergencies() {
        theme().put("cp3SRCreationMethod", 0).put("allowEmergencyRequests", false);
        // Location 11 is where the drill-down lists the emergency task at its first level.
        server.getState().users.get(501).put("preferredLocationId", 11);
        tapNewTab();
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        clickDrillDown(drillDown, "Door broken - security risk");
        // A dialog is showing, no activity was started, and no draft was created, so the emergency
        // stop happens before any request exists.
        waitUntil("the emergency warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(drillDown).getNextStartedActivity());
        assertTrue(server.getState().drafts.isEmpty());
    }

    @Test
    public void offlineAssetIsWarnedAboutBeforeItIsEntered() {
        theme().put("cp3SRCreationMethod", 0);
        // Marking asset 103, HVAC Unit 1, offline makes tapping it show a warning.
        server.getState().assets.get(103).put("isOnline", false);
        tapNewTab();
        AssetDrillDownActivity drillDown = next(AssetDrillDownActivity.class);
        clickDrillDown(drillDown, "HVAC Unit 1");
        waitUntil("the offline warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The task row never appears, so the drill-down did not enter the asset.
        assertNull(findDrillDown(drillDown.getWindow().getDecorView(), "No cooling"));
    }

    /**
     * Returns the first EditText in depth-first order, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
