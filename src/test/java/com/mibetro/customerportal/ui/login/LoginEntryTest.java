/*
 * Covers ways into a session beyond a plain password login. These include finding the company from
 * a QR or NFC tag, the anonymous request page, reconciling the user's language after login,
 * re-login after a schema change or a lapsed emulated session, the legal-agreement and
 * secure-window guards, and SSO expiry with logout. setUp starts the stub server, keeps company
 * 4711 and user 501 as the server's live JSON nodes to edit or inspect, and grants camera and
 * location permissions. tearDown clears the scanner's image property and stops the server. Helpers
 * build tag URLs, run the QR scanner on a picture of a code, and load a server page to read where
 * it redirects next.
 */
package com.mibetro.customerportal.ui.login;

import static com.mibetro.customerportal.testing.AppHarness.nextView;
import static com.mibetro.customerportal.testing.AppHarness.pointCameraAt;
import static com.mibetro.customerportal.testing.AppHarness.COMPANY;
import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.deliverResults;
import static com.mibetro.customerportal.testing.AppHarness.launch;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.restartApp;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.client.android.CaptureActivity;
import com.mibetro.common.ui.core.ReLoginActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.legalagreement.LegalAgreementActivity;
import com.mibetro.customerportal.ui.tags.ScanNfcTagActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * A3 finding the company by scanning a tag (QR and NFC), A4 the anonymous request from a tag, A9 SSO logout,
 * A11 the post-login language reconciliation, L3 automatic re-login at start, L4 re-login after
 * the emulated session lapsed, L5 the session guards.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest {
    /**
     * Gives each test fresh files, one of which holds the picture the QR scanner reads, and
     * deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private ObjectNode company;
    private ObjectNode jdoe;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Kept as the live node, so later put calls change what the server returns to the app.
        company = server.getState().companies.get(4711);
        jdoe = server.getState().users.get(501);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Clears the system property naming the scanner's picture so it does not carry into later
        // tests run in the same JVM.
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
        server.stop();
    }

    private static MibetroContext context() {
        return (MibetroContext) app();
    }

    @Test
    public void scannedQrTagFindsTheCompanyForTheLogin() throws Exception {
        // With anonymous submission off, the scan leads straight to step 2; when it is left on,
        // the next test shown gets the anonymous-request dialog instead.
        company.put("isAnonymousSubmissionAllowed", false);
        launch();
        ActivityController<LoginStep1Activity> step1 = nextController(LoginStep1Activity.class);
        // The tag URL carries the company id 4711, which the assertions below expect in the login
        // context.
        scanQr(step1, tagUrl("TAG-102"));

        next(LoginStep2Activity.class);
        assertEquals(4711, context().getLastLoginContext().getCompanyInfo().getCompanyId());
        assertEquals(COMPANY, context().getLastLoginContext().getCompanyInfo().getCompanyName());
        // Step 1, beneath, shows the scanned company.
        assertEquals(COMPANY, ((TextView) step1.get().findViewById(R.id.login_step1_company)).getText().toString());
    }

    @Test
    public void tappedNfcTagFindsTheCompanyForTheLogin() {
        company.put("isAnonymousSubmissionAllowed", false);
        // Declaring the NFC feature and enabling the shadow adapter make NFC available to the app,
        // so the NFC button can open the scan screen.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        launch();
        LoginStep1Activity step1 = next(LoginStep1Activity.class);
        click(step1, R.id.login_step1_nfc_btn);
        ActivityController<ScanNfcTagActivity> scan = nextController(ScanNfcTagActivity.class);

        // The tag is held to the phone: the system hands its NDEF message to the screen in front.
        Bundle ndef = new Bundle();
        // The NDEF message holds a single URI record with the tag URL.
        ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createUri(tagUrl("TAG-102"))));
        // These extras, stored under the keys the Tag class reads for its NDEF technology,
        // describe the tag's data and limits.
        ndef.putInt("ndefmaxlength", 1024);
        ndef.putInt("ndefcardstate", 2);
        ndef.putInt("ndeftype", 2);
        // createMockTag is not public, so it is called by reflection with the tag's id bytes, its
        // technology list, the per-technology extras and a service handle.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[] {6}), // TagTechnology.NDEF
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[] {ndef}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // newIntent hands the discovered tag to the running scan screen, as the system does for
        // the activity in front.
        scan.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));

        next(LoginStep2Activity.class);
        assertEquals(4711, context().getLastLoginContext().getCompanyInfo().getCompanyId());
    }

    @Test
    public void tagOfAnUnknownCompanyIsRefused() throws Exception {
        launch();
        ActivityController<LoginStep1Activity> step1 = nextController(LoginStep1Activity.class);
        // A company id of 9999 is not among the server's companies, so the lookup fails and the
        // login shows the not-recognised dialog.
        scanQr(step1, server.getBaseUrl() + "/?c=12&ceid=9999&tagid=TAG-102");
        waitForDialog(app().getString(R.string.Login_DlgMsg_TagNotRecognized));
    }

    @Test
    public void anonymousRequestFromATagOpensThePortalInTheBrowser() throws Exception {
        launch();
        ActivityController<LoginStep1Activity> step1 = nextController(LoginStep1Activity.class);
        scanQr(step1, tagUrl("TAG-102"));

        // The dialog's title and button share the same string, which is used both to find the
        // dialog and to click the button.
        String anonymous = app().getString(R.string.Login_Btn_AnonymousRequest);
        clickText(waitForDialog(anonymous).getWindow().getDecorView(), anonymous);
        // On a first start the legal agreement comes first (the app's own copy, before login).
        LegalAgreementActivity agreement = next(LegalAgreementActivity.class);
        click(agreement, R.id.legal_agreement_accept_button);
        // nextView returns the next ACTION_VIEW intent the app started; its data is the portal
        // page opened in the browser.
        Uri page = nextView().getData();
        assertEquals("12", page.getQueryParameter("c"));
        assertEquals("4711", page.getQueryParameter("ceid"));
        assertEquals("TAG-102", page.getQueryParameter("tagid"));
        // The page goes to the server's host and carries the scanned tag's c, ceid and tagid
        // values.
        assertEquals(Uri.parse(server.getBaseUrl()).getHost(), page.getHost());
    }

    @Test
    public void userLanguageDifferentFromTheAppsIsReconciledAndTheUserLoggedInAgain() {
        // Gives the user a language id that differs from the app's, so a choice dialog appears
        // after login.
        jdoe.put("languageId", 1036);
        submitLogin(USER, PASSWORD);
        // The app stays in English: the server learns the user's new language, then the app logs in again.
        clickText(waitForDialog("Use English").getWindow().getDecorView(), "Use English");
        next(DashboardActivity.class);
        // The server's record now holds 1033, the language the app kept.
        assertEquals(1033, jdoe.path("languageId").asInt());
        assertTrue(context().isLoggedIn());
    }

    @Test
    public void choosingTheUsersLanguageSwitchesTheAppAndLogsInAgain() {
        jdoe.put("languageId", 1036);
        submitLogin(USER, PASSWORD);
        clickText(waitForDialog("Use Français").getWindow().getDecorView(), "Use Français");
        next(DashboardActivity.class);
        // Both the app's stored language and the server's record now hold the user's language.
        assertEquals(1036, PrefManager.getInstance(app()).getLanguageLocaleId());
        assertEquals(1036, jdoe.path("languageId").asInt());
        assertTrue(context().isLoggedIn());
    }

    @Test
    public void upgradedDatabaseAtStartLogsTheUserInAgain() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        // A new app version starts with an older database schema: the stored session is gone.
        restartApp();
        // The app's encrypted database file, opened directly with SQLite to change its version.
        File db = app().getDatabasePath("com.mibetro.customerportal.encrypted.db");
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Lowering the stored version by one makes the database look like an older schema when the
        // app opens it again.
        sqlite.setVersion(sqlite.getVersion() - 1);
        // Closed before the launch so the app finds the file free.
        sqlite.close();

        // The launch passes through step 1 and reaches the dashboard, so the user is logged in
        // again without typing anything.
        launch();
        next(LoginStep1Activity.class);
        next(DashboardActivity.class);
        assertTrue(context().isLoggedIn());
    }

    @Test
    public void lapsedEmulatedSessionIsRenewedByReLogin() {
        submitLogin(USER, PASSWORD);
        ActivityController<DashboardActivity> home = nextController(DashboardActivity.class);
        PrefManager prefs = PrefManager.getInstance(app());
        // Moves the last interaction time back by the emulated timeout plus one minute, so the
        // session counts as lapsed.
        prefs.setLastUserInteractionTime(System.currentTimeMillis() - prefs.getEmulatedSessionTimeout() - 60000);
        // Pausing and resuming makes the dashboard check the session as it returns to the front.
        home.pause().resume();

        next(ReLoginActivity.class);
        // Waits until the user is logged in and the emulated session is no longer expired, meaning
        // the re-login renewed it.
        waitUntil("the renewed session", () -> context().isLoggedIn() && !context().isEmulatedSessionExpired());
    }

    @Test
    public void everyScreenSendsToAPendingLegalAgreementAndGuardsItsWindow() {
        submitLogin(USER, PASSWORD);
        ActivityController<DashboardActivity> home = nextController(DashboardActivity.class);
        // Local enhanced security is on by default: screens keep out of screenshots.
        PrefManager prefs = PrefManager.getInstance(app());
        assertTrue(prefs.isLocalEnhancedSecurityEnabled());
        // Masking with FLAG_SECURE checks that one flag alone, whatever other window flags are
        // set.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
                home.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // The company publishes its agreement and the local database was reset (so it must be
        // accepted again); the user turned local enhanced security off.
        company.put("legalAgreementVersionId", "2026-1");
        // The two agreement links differ in their URLs through agreementLink.
        company.putArray("legalAgreementLinks").add(agreementLink("Terms of Use")).add(agreementLink("Privacy Policy"));
        // Marking acceptance as required stands for the reset local database in the comment above.
        prefs.setLegalAgreementAcceptanceRequired(true);
        prefs.setLocalEnhancedSecurityEnabled(context(), false);
        // Resuming the dashboard must send the user to the pending agreement.
        home.pause().resume();

        next(LegalAgreementActivity.class);
        assertTrue(context().isLoggedIn());
        // The dashboard is paused so that its next resume applies the settings changed below.
        home.pause();
        prefs.setLegalAgreementAcceptanceRequired(false);
        home.resume();
        // With local enhanced security off and no agreement pending, the resumed dashboard no
        // longer sets FLAG_SECURE.
        assertEquals(0, home.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void expiredSsoSessionLogsOutAndEndsTheSsoSession() throws Exception {
        // The company allows SSO, prefers it, and points its SSO root at the server's base URL, so
        // the browser pages come from the same server.
        company.put("isSsoAllowed", true).put("preferredLoginMethod", LoginMethod.SSO.getId()).put("ssoRootUrl", server.getBaseUrl());
        launch();
        LoginStep1Activity step1 = next(LoginStep1Activity.class);
        ((TextView) step1.findViewById(R.id.login_step1_company)).setText(COMPANY);
        click(step1, R.id.login_step1_continue);
        LoginStep2Activity step2 = next(LoginStep2Activity.class);
        click(step2, R.id.login_step2_sso_btn);
        // The SSO button opens the identity page in the browser, captured here as a VIEW intent.
        Uri page = nextView().getData();
        // Adding userName stands for signing in on that page; browse returns the URL the page
        // redirects back to.
        String back = browse(page.buildUpon().appendQueryParameter("userName", USER).build().toString());
        // The redirect comes back to the app through SsoDispatchActivity, which leads to step 1
        // and then to the dashboard.
        Robolectric.buildActivity(SsoDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(back)).setClass(app(), SsoDispatchActivity.class)).setup();
        next(LoginStep1Activity.class);
        ActivityController<DashboardActivity> home = nextController(DashboardActivity.class);
        // ssoLogoutTokens on the user's record shows that the SSO login left a session to end
        // later.
        assertTrue(jdoe.has("ssoLogoutTokens"));

        // The SSO session outlives its 30 minutes: the next screen shown logs the user out (L5).
        PrefManager.getInstance(app()).setLastSsoLoginTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        // Resuming after the SSO login time has been moved 31 minutes back triggers the session
        // guard.
        home.pause().resume();
        assertFalse(context().isLoggedIn());

        // The login screen ends the session at the identity provider (A9).
        next(LoginStep1Activity.class);
        // Step 1 opens the identity provider's logout page in the browser.
        Uri logout = nextView().getData();
        assertEquals("/CP30/mobile-sso-logout", logout.getPath());
        String done = browse(logout.toString());
        // Loading the logout page removed the user's SSO logout tokens on the server.
        assertFalse(jdoe.has("ssoLogoutTokens"));
        Robolectric.buildActivity(SsoDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(done)).setClass(app(), SsoDispatchActivity.class)).setup();
        next(LoginStep1Activity.class);
    }

    private static ObjectNode agreementLink(String text) {
        // The URL ends in the text's length, 12 for "Terms of Use" and 14 for "Privacy Policy", so
        // the two links differ.
        return StubServer.JSON.createObjectNode().put("text", text).put("url", "https://example.com/" + text.length());
    }

    /** A portal tag of the company: the stand-in's host, c=12, the company id and the tag id. */
    private String tagUrl(String tagId) {
        // The tag URL carries c=12, the company id 4711 and the given tag id;
        // tagOfAnUnknownCompanyIsRefused builds the same form with another company id.
        return server.getBaseUrl() + "/?c=12&ceid=4711&tagid=" + tagId;
    }

    /** Taps the QR button, lets the scanner read a picture of the code and hands its answer back. */
    private void scanQr(ActivityController<LoginStep1Activity> login, String text) throws Exception {
        LoginStep1Activity step1 = login.get();
        // Prepares a picture of the text in a fresh temporary file for the scanner to read.
        pointCameraAt(tmp.newFile(), text);

        click(step1, R.id.login_step1_qr_btn);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The holder array keeps the started intent out of the lambda; the wait ends once the QR
        // click has started an activity for a result.
        waitUntil("the scanner", () -> (started[0] = shadowOf(step1).getNextStartedActivityForResult()) != null);
        assertNotNull(started[0].intent.getComponent());
        assertEquals(CaptureActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The scanner covers the login screen while it runs.
        login.pause();
        // Only create is run, and the scanner's result code and intent are read from its shadow
        // right after.
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(CaptureActivity.class, started[0].intent).create().get());
        assertEquals(android.app.Activity.RESULT_OK, scanner.getResultCode());
        // Hands the scanner's answer to step 1 as the result of the request it started, and step 1
        // resumes afterwards.
        shadowOf(step1).receiveResult(started[0].intent, scanner.getResultCode(), scanner.getResultIntent());
        login.resume();
    }
    /** Loads the page as the browser would and returns where it sends the browser next. */
    private static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The server's page answers with JSON whose data.redirectUrl is the next URL the
            // browser would follow.
            return StubServer.JSON.readTree(in).path("data").path("redirectUrl").asText();
        }
    }
}
