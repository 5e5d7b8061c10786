/*
 * Robolectric tests for the home button grid, which the app shows after login when company 4711's
 * isCP3Enabled flag is false; setUp sets that flag before each test. flags() returns the company's
 * loginFlags node from the live server state, so a put made before logIn changes what the app
 * receives. One test clicks each grid button and checks the URL loaded into the web view. The
 * other turns off several flags and checks which labels remain, and in what order.
 */
package com.mibetro.customerportal.ui;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.client.android.CaptureActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.webview.WebViewActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** H4 the home grid of users without the native dashboard: each button opens its portal page. */
@RunWith(RobolectricTestRunner.class)
public class PortalHomeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // With this flag off, logIn is expected to land on HomeActivity, not on the dashboard used
        // by the other UI tests.
        flags().put("isCP3Enabled", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ObjectNode flags() {
        // The cast gives a mutable node, so the chained puts in this class edit the server's data
        // in place.
        return (ObjectNode) server.getState().companies.get(4711).get("loginFlags");
    }

    private void showEverything() {
        // Turns on custom links, documents, billing and notes; the nine-label list in
        // eachGridButtonOpensItsPortalPage depends on all of these.
        flags().put("anyCustomLink", true).put("isShowCustomerDocuments", true).put("isShowBilling", true)
                .put("isCustomerNotesEnabled", true).put("isCustomerNotesAccessible", true);
    }

    private static String s(int resId) {
        return app().getString(resId);
    }

    @Test
    public void eachGridButtonOpensItsPortalPage() {
        showEverything();
        HomeActivity home = logIn(USER, PASSWORD, HomeActivity.class);
        View grid = home.findViewById(R.id.grid_container);
        // Compared as a list, so the order of the buttons is checked as well as their presence.
        assertEquals(Arrays.asList(s(R.string.Home_Btn_NewRequest), s(R.string.Cmn_Value_ScanQrTag), s(R.string.Home_Btn_Requests),
                s(R.string.Home_Btn_Proposals), s(R.string.Home_Btn_CustomLinks), s(R.string.Home_Btn_Documents),
                s(R.string.Home_Btn_Notes), s(R.string.Home_Btn_Invoices), s(R.string.Home_Btn_Preferences)), texts(grid));

        // Kept index-aligned with pages: buttons[i][0] is clicked and pages[i] is the expected
        // page. The QR tag button is left out because it opens the scanner, not a web page.
        int[][] buttons = {{R.string.Home_Btn_NewRequest}, {R.string.Home_Btn_Requests}, {R.string.Home_Btn_Proposals},
                {R.string.Home_Btn_CustomLinks}, {R.string.Home_Btn_Documents}, {R.string.Home_Btn_Notes},
                {R.string.Home_Btn_Invoices}, {R.string.Home_Btn_Preferences}};
        // The Requests button is expected to load the "Home" page, not a page named after
        // requests.
        String[] pages = {"Wizard", "Home", "ProposalsList", "Links", "Documents", "Notes", "InvoiceList", "Preferences"};
        for (int i = 0; i < pages.length; i++) {
            clickText(grid, s(buttons[i][0]));
            WebViewActivity web = next(WebViewActivity.class);
            // Waits until the container exists and holds exactly one child, the WebView created
            // for the page.
            waitUntil("the page", () -> web.findViewById(R.id.web_view_container) != null
                    && ((ViewGroup) web.findViewById(R.id.web_view_container)).getChildCount() == 1);
            WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.web_view_container)).getChildAt(0);
            // Expected URL is base URL + "/Customer/" + page + "/AppMobile"; for example, i = 2
            // gives ".../Customer/ProposalsList/AppMobile".
            assertEquals(server.getBaseUrl() + "/Customer/" + pages[i] + "/AppMobile", shadowOf(page).getLastLoadedUrl());
        }

        // Report an issue by QR tag: the camera permission, then the scanner.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        clickText(grid, s(R.string.Cmn_Value_ScanQrTag));
        // With the camera permission already granted, the QR button starts CaptureActivity
        // directly.
        nextStarted(CaptureActivity.class);
    }

    @Test
    public void gridShowsOnlyWhatTheUserDataAllows() {
        showEverything();
        // After these puts only four labels are expected. Invoices is among those missing even
        // though showEverything left isShowBilling on, with isBillingAccountAssociated now false.
        flags().put("isRequestCreationEnabled", false).put("isShowCustomerProposals", false).put("resPrefsChange", false)
                .put("isCustomerNotesAccessible", false).put("isBillingAccountAssociated", false);
        HomeActivity home = logIn(USER, PASSWORD, HomeActivity.class);
        List<String> labels = texts(home.findViewById(R.id.grid_container));
        assertEquals(Arrays.asList(s(R.string.Cmn_Value_ScanQrTag), s(R.string.Home_Btn_Requests), s(R.string.Home_Btn_CustomLinks),
                s(R.string.Home_Btn_Documents)), labels);
    }
}
