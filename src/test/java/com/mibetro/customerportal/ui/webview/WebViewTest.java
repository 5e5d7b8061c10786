/*
 * Robolectric tests that sign in through the app harness against a StubServer, open the portal
 * WebView screen from a home grid button, and drive the app's WebView and chrome clients directly.
 * A fresh server starts before each test and stops after it, so every test starts from the seeded
 * server state. A page load is simulated by calling the client's onPageStarted and then idling the
 * main looper, so the activity's reaction (starting an intent, queuing a download, finishing) has
 * happened before the assertions run. Dialog choices and activity results are driven through the
 * harness helpers.
 */
package com.mibetro.customerportal.ui.webview;

import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.dialog;
import static com.mibetro.customerportal.testing.AppHarness.dialogTexts;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.HomeActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** H5 the portal pages in the app's WebView: session check, URL interception, uploads, downloads, back warning. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private StubServer server;
    /**
     * Null until the first open() in a test signs in, then reused so later opens in the same test
     * start from the same home screen; JUnit creates a new instance per test, so each test signs
     * in once.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Before any test logs in, isCP3Enabled is set false in the loginFlags of company entry
        // 4711 of the server state, so the sessions the tests open see it off.
        server = startServer();
        ((ObjectNode) server.getState().companies.get(4711).get("loginFlags")).put("isCP3Enabled", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps the home grid button whose label is the given string resource and returns the
     * controller of the WebViewActivity that tap started; callers use get() for the activity, or
     * drive pause and resume through the controller.
     */
    private ActivityController<WebViewActivity> open(int buttonResId) {
        if (home == null) home = logIn(USER, PASSWORD, HomeActivity.class);
        clickText(home.findViewById(R.id.grid_container), app().getString(buttonResId));
        return nextController(WebViewActivity.class);
    }

    /**
     * The WebView is added to the container after the activity is created, so this polls until the
     * container exists with exactly one child; without the wait, getChildAt(0) could return null.
     */
    private static WebView webView(WebViewActivity activity) {
        waitUntil("the web view", () -> activity.findViewById(R.id.web_view_container) != null
                && ((ViewGroup) activity.findViewById(R.id.web_view_container)).getChildCount() == 1);
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_view_container)).getChildAt(0);
    }

    private String url(String path) {
        return server.getBaseUrl() + path;
    }

    /** The page starts loading a URL, as the WebView reports it to the app's client. */
    private static void pageStarted(WebView webView, String url) {
        ((CustomWebViewClient) shadowOf(webView).getWebViewClient()).onPageStarted(webView, url, null);
        // Idling runs whatever the client posted to the main thread, such as starting another
        // activity or finishing, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsPageLoadsThePortalInTheSignedInWebSession() {
        WebViewActivity web = open(R.string.Home_Btn_Requests).get();
        // The first URL loaded is the portal's AppMobile path on the stub server's base URL.
        assertEquals(url("/Customer/Home/AppMobile"), shadowOf(webView(web)).getLastLoadedUrl());
        // The portal session cookie of the login is the WebView's too.
        String cookies = CookieManager.getInstance().getCookie(url("/Customer/Home/AppMobile"));
        // The session cookie name from the login and the CP_IsMobileApp=1 marker must both be set
        // for the portal URL.
        assertTrue(cookies, cookies.contains(StubServer.SESSION_COOKIE + "=") && cookies.contains("CP_IsMobileApp=1"));
        assertTrue(server.getState().portalTokens.containsValue(501));
    }

    @Test
    public void screenClosesOnReturnWhenTheSessionExpiredMeanwhile() {
        ActivityController<WebViewActivity> controller = open(R.string.Home_Btn_Requests);
        webView(controller.get());
        // Clearing both token maps while the screen is paused makes the session check on resume
        // fail.
        controller.pause();
        server.getState().apiTokens.clear();
        server.getState().portalTokens.clear();
        controller.resume();
        // GetSessionStatus finds the session gone: the app signs in again and leaves the page.
        waitUntil("the page to close", () -> controller.get().isFinishing());
        // A new API token mapped to 501 shows the app signed in again before closing the page.
        assertTrue(server.getState().apiTokens.containsValue(501));
    }

    @Test
    public void portalUrlsForBrowserDownloadsAndHomeAreHandledNatively() {
        WebViewActivity web = open(R.string.Home_Btn_Requests).get();
        WebView webView = webView(web);

        // A URL under the server's own base stays in the WebView, so no activity is started.
        pageStarted(webView, url("/Customer/Links/AppMobile"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // An address outside the portal is handed to another app as an ACTION_VIEW intent carrying
        // the same URI.
        pageStarted(webView, "https://www.example.com/help");
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/help"), browser.getData());

        // A CPMobileDocumentToLoad parameter turns the load into exactly one DownloadManager
        // request.
        pageStarted(webView, url("/Customer/Home/AppMobile?id=7&CPMobileDocumentToLoad=plan.pdf"));
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request's URI is the page URL with that parameter removed, so
        // ?id=7&CPMobileDocumentToLoad=plan.pdf becomes ?id=7; the request is looked up by the id
        // the activity keeps in _downloadReference.
        assertEquals(Uri.parse(url("/Customer/Home/AppMobile?id=7")), shadowOf(shadowOf(downloads).getRequest(ReflectionHelpers.<Long>getField(web, "_downloadReference"))).getUri());

        assertFalse(web.isFinishing());
        // The MobileAppNativeScreens/Home path finishes the screen instead of loading.
        pageStarted(webView, url("/Customer/MobileAppNativeScreens/Home"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void loginPageSignsInAgainAndGoesHome() {
        WebViewActivity web = open(R.string.Home_Btn_Requests).get();
        server.getState().apiTokens.clear();
        // Only the API tokens are cleared; loading the portal's Login.aspx page makes the app sign
        // in again, giving a new API token for 501, and then close the page.
        pageStarted(webView(web), url("/Customer/Login.aspx?ReturnUrl=%2fCustomer%2fHome%2fAppMobile"));
        waitUntil("the page to close", web::isFinishing);
        assertTrue(server.getState().apiTokens.containsValue(501));
    }

    @Test
    public void createdWorkOrderLinkGoesHomeWithItsNumber() {
        WebViewActivity web = open(R.string.Home_Btn_NewRequest).get();
        // The WorkOrder native-screen URL carries the new work order's number in woid; after the
        // page closes, deliverResults hands its result to home, which shows the created dialog
        // with {0} replaced by 1002.
        pageStarted(webView(web), url("/Customer/MobileAppNativeScreens/WorkOrder?woid=1002&attn=2"));
        waitUntil("the page to close", web::isFinishing);
        deliverResults();
        assertTrue(dialogTexts().contains(app().getString(R.string.Home_DlgMsg_WoCreatedAndWaitingForApproval_1).replace("{0}", "1002")));
    }

    @Test
    public void fileChooserGivesThePageTheChosenDocumentOrNothing() {
        WebViewActivity web = open(R.string.Home_Btn_Requests).get();
        WebView webView = webView(web);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // One-element arrays let the lambda record the last Uri array and the number of answers,
        // since a lambda can only capture effectively final locals.
        final Uri[][] answer = new Uri[1][];
        final int[] answers = {0};
        ValueCallback<Uri[]> page = uris -> {
            answer[0] = uris;
            answers[0]++;
        };

        // The chrome client first shows a dialog of sources; choosing documents starts a chooser
        // wrapping a GET_CONTENT pick limited to the accept types from PdfChooserParams.
        chrome.onShowFileChooser(webView, page, new PdfChooserParams());
        shadowOf(Looper.getMainLooper()).idle();
        clickText(dialog().getWindow().getDecorView(), app().getString(R.string.Cmn_Btn_AttachFromDocuments));
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertArrayEquals(new String[] {"application/pdf"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri picked = Uri.parse("content://docs/plan.pdf");
        // receiveResult delivers the picked URI as the chooser's result, and the page callback
        // receives an array holding only that URI.
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Uri[] {picked}, answer[0]);

        // A second request reuses the same callback, so the counter tells whether dismissing still
        // answers.
        chrome.onShowFileChooser(webView, page, new PdfChooserParams());
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog still answers the page, with null, which brings the count to 2.
        clickText(dialog().getWindow().getDecorView(), app().getString(R.string.Cmn_DlgBtn_Dismiss));
        assertEquals(2, answers[0]);
        assertNull(answer[0]);
    }

    @Test
    public void leavingTheNewRequestPageWarnsUntilToldNeverToRemind() {
        WebViewActivity web = open(R.string.Home_Btn_NewRequest).get();
        // Back on the new request page shows the leave warning instead of closing.
        web.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTexts().contains(app().getString(R.string.Home_DlgMsg_LeaveCustomerPortalWarning)));
        // Choosing to return home and never be reminded finishes the screen at once.
        clickText(dialog().getWindow().getDecorView(), app().getString(R.string.Home_DlgBtn_ReturnToHomeAndNeverRemind));
        assertTrue(web.isFinishing());
        // The result goes back to home, so the second open starts from home again.
        deliverResults();

        // A new activity instance closes on back with no dialog, so the never-remind choice
        // outlives the first screen.
        WebViewActivity again = open(R.string.Home_Btn_NewRequest).get();
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertNull(dialog());
    }

    /**
     * Fixed parameters for a single-file open of PDFs; only the mode and the accept type matter
     * here, and the accept type reappears as EXTRA_MIME_TYPES on the pick intent.
     */
    private static class PdfChooserParams extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[] {"application/pdf"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
