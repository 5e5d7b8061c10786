/*
 * Robolectric tests cover the login paths that branch off the plain one: a forced password change,
 * accepting or rejecting a legal agreement, SSO through the browser, and a forced logout. setUp
 * starts a fresh stub and keeps live handles on company 4711 and user 501 in its state. Tests edit
 * these handles before logging in to change what the backend answers, and read them afterwards to
 * see what the app sent back. agreementAtLogin sets up an agreement and stops at its screen.
 * browse plays the browser's part in the SSO round trip.
 */
package com.mibetro.customerportal.ui.login;

import static com.mibetro.customerportal.testing.AppHarness.COMPANY;
import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickMenu;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.launch;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.nextController;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.submitLogin;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.common.ui.core.ReLoginActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.HomeActivity;
import com.mibetro.customerportal.ui.legalagreement.LegalAgreementActivity;
import com.mibetro.customerportal.ui.settings.ForcedChangePasswordActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A10 forced password change at login, G1 the legal agreement at login, A8 SSO login, L7 forced logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginVariantsTest {
    private StubServer server;
    /**
     * The JSON node held in the stub's state, not a copy, so fields put here are what the backend
     * answers with.
     */
    private ObjectNode company;
    /**
     * User 501, the account USER logs in as; tests read back what the app stored on it at the
     * backend.
     */
    private ObjectNode jdoe;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        company = server.getState().companies.get(4711);
        jdoe = server.getState().users.get(501);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MibetroContext context() {
        return (MibetroContext) app();
    }

    @Test
    public void expiredPasswordIsChangedAndTheLoginGoesOn() {
        // In the stub, user 503 (pexpired) carries mustChangePassword, so the login stops at the
        // forced change screen instead of home.
        submitLogin("pexpired", "Expired1");
        ForcedChangePasswordActivity change = next(ForcedChangePasswordActivity.class);
        ((TextView) change.findViewById(R.id.new_password)).setText("Renewed2026");
        ((TextView) change.findViewById(R.id.confirm_password)).setText("Renewed2026");
        // Save is a menu item, so it is pressed through clickMenu with its string and not clicked
        // by view id.
        clickMenu(change, R.string.Cmn_Btn_Save);
        // The login goes on only after the confirmation dialog is closed with OK.
        clickText(waitForDialog(change.getString(R.string.Login_DlgMsg_PasswordUpdated)).getWindow().getDecorView(), "OK");

        next(DashboardActivity.class);
        assertTrue(context().isLoggedIn());
        ObjectNode pat = server.getState().users.get(503);
        assertEquals("Renewed2026", pat.path("password").asText());
        // The stub drops the mustChangePassword flag once the new password is saved.
        assertFalse(pat.has("mustChangePassword"));
    }

    /** The company publishes a legal agreement version the user has not accepted yet. */
    private LegalAgreementActivity agreementAtLogin() {
        // A version id that user 501 has not accepted makes the login stop at the agreement
        // screen.
        company.put("legalAgreementVersionId", "2026-1");
        ArrayNode links = company.putArray("legalAgreementLinks");
        links.addObject().put("text", "Terms of Use").put("url", "https://example.com/terms");
        links.addObject().put("text", "Privacy Policy").put("url", "https://example.com/privacy");
        submitLogin(USER, PASSWORD);
        LegalAgreementActivity agreement = next(LegalAgreementActivity.class);
        // The wording is waited for rather than read at once; once it contains the second link's
        // text, both links have been rendered.
        waitUntil("the agreement", () -> ((TextView) agreement.findViewById(R.id.legal_agreement_legal_wording_text_view))
                .getText().toString().contains("Privacy Policy"));
        return agreement;
    }

    @Test
    public void acceptingTheLegalAgreementCompletesTheLogin() {
        LegalAgreementActivity agreement = agreementAtLogin();
        click(agreement, R.id.legal_agreement_accept_button);

        next(DashboardActivity.class);
        assertTrue(context().isLoggedIn());
        // Accepting records the company's version id on the user at the backend.
        assertEquals("2026-1", jdoe.path("acceptedLegalAgreementVersionId").asText());
    }

    @Test
    public void rejectingTheLegalAgreementLogsOut() {
        LegalAgreementActivity agreement = agreementAtLogin();
        click(agreement, R.id.legal_agreement_reject_button);

        // The screen closes onto the login screen under it, logged out.
        waitUntil("the agreement screen to close", agreement::isFinishing);
        assertFalse(context().isLoggedIn());
        // asBoolean(true) gives true when the path is missing, so this passes only if the stub
        // stored an explicit false for isAccepted.
        assertFalse(jdoe.path("legalAgreementAcceptance").path("isAccepted").asBoolean(true));
        assertFalse(jdoe.has("acceptedLegalAgreementVersionId"));
    }

    @Test
    public void ssoLoginGoesThroughTheBrowserAndBackIntoTheApp() throws Exception {
        // SSO is allowed and preferred, and ssoRootUrl points at the stub itself, so the stub also
        // serves the SSO page.
        company.put("isSsoAllowed", true).put("preferredLoginMethod", LoginMethod.SSO.getId()).put("ssoRootUrl", server.getBaseUrl());
        launch();
        LoginStep1Activity step1 = next(LoginStep1Activity.class);
        ((TextView) step1.findViewById(R.id.login_step1_company)).setText(COMPANY);
        click(step1, R.id.login_step1_continue);
        LoginStep2Activity step2 = next(LoginStep2Activity.class);
        click(step2, R.id.login_step2_sso_btn);

        // The app opens the company's SSO page in a Custom Tab.
        final Intent[] tab = new Intent[1];
        waitUntil("the SSO page", () -> {
            Intent intent;
            // Drains every started activity on each poll and keeps the last ACTION_VIEW intent,
            // skipping any other starts in the queue.
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) tab[0] = intent;
            }
            return tab[0] != null;
        });
        Uri page = tab[0].getData();
        assertEquals("/CP30/mobile-sso-login", page.getPath());

        // The user signs in at the identity provider; the page sends the browser back to the app.
        String redirect = browse(page.buildUpon().appendQueryParameter("userName", USER).build().toString());
        // The redirect is delivered to SsoDispatchActivity as the system would deliver an app
        // link, by an ACTION_VIEW intent.
        Robolectric.buildActivity(SsoDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).setClass(app(), SsoDispatchActivity.class)).setup();
        next(LoginStep1Activity.class); // the dispatcher hands the login to the login screen

        next(DashboardActivity.class);
        assertTrue(context().isLoggedIn());
        assertEquals(LoginMethod.SSO, context().getLastLoginContext().getLoginMethod());
        // A stored SSO refresh token shows the stub completed the SSO session for user 501.
        assertTrue(jdoe.path("ssoRefreshTokens").size() > 0);
    }

    @Test
    public void sessionThatCannotBeRenewedEndsInAForcedLogout() {
        submitLogin(USER, PASSWORD);
        // The controller is kept so the test can drive the dashboard through pause and resume.
        ActivityController<DashboardActivity> home = nextController(DashboardActivity.class);
        // The password was changed elsewhere, and the user comes back after the session has lapsed.
        jdoe.put("password", "ChangedElsewhere1");
        PrefManager prefs = PrefManager.getInstance(app());
        // Sets the last interaction time back by the emulated timeout plus one minute: with a
        // timeout of T ms, it becomes now − T − 60000, which lies beyond the timeout.
        prefs.setLastUserInteractionTime(System.currentTimeMillis() - prefs.getEmulatedSessionTimeout() - 60000);
        // Pausing and then resuming makes the dashboard check the session age.
        home.pause().resume();

        next(ReLoginActivity.class);
        Dialog dialog = waitForDialog(app().getString(R.string.Cmn_DlgTitle_ForcedLogout));
        assertFalse(context().isLoggedIn());
        // OK goes to the logged-out home, which sends the user to the login screen.
        clickText(dialog.getWindow().getDecorView(), app().getString(R.string.Cmn_Value_Ok));
        next(HomeActivity.class);
        next(LoginStep1Activity.class);
    }

    /** What the browser is sent to after the page at the URL. */
    private static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return StubServer.JSON.readTree(in).path("data").path("redirectUrl").asText();
        }
    }
}
