/*
 * Robolectric tests drive the login screens against a stub backend that setUp starts fresh for
 * each test and tearDown stops. Static harness helpers launch the app, wait for the next activity
 * with next, click views and find dialogs by text. companyStep, lookUp, credentialsStep and submit
 * chain these helpers so each test can start at the screen it checks. The tests cover the welcome
 * screen, finding a company, choosing a region, logging in and the errors on the way. Each test
 * ends by checking the dialog shown, or the preferences, context state or stub state the app
 * leaves behind.
 */
package com.mibetro.customerportal.ui.login;

import static com.mibetro.customerportal.testing.AppHarness.COMPANY;
import static com.mibetro.customerportal.testing.AppHarness.PASSWORD;
import static com.mibetro.customerportal.testing.AppHarness.USER;
import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.launch;
import static com.mibetro.customerportal.testing.AppHarness.logIn;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.texts;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.WelcomeActivity;
import com.mibetro.customerportal.ui.controls.StrongLabelValueLayout;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A1 welcome, A2 find the company, A5 log in with user id and password, A12 post-login init and home. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Tests that simulate an offline backend call stop on it themselves, and tearDown then calls
     * stop on the same instance again.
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

    /**
     * The application under test is cast to reach the login state, user data and settings.
     */
    private static MibetroContext context() {
        return (MibetroContext) app();
    }

    /**
     * The welcome screen is off by default, so launch goes straight to step 1.
     */
    private static LoginStep1Activity companyStep() {
        launch();
        return next(LoginStep1Activity.class);
    }

    /**
     * Types the company and presses continue without waiting for the outcome, so callers follow it
     * with next or waitForDialog.
     */
    private static void lookUp(LoginStep1Activity step1, String company) {
        ((TextView) step1.findViewById(R.id.login_step1_company)).setText(company);
        click(step1, R.id.login_step1_continue);
    }

    /**
     * Reaches step 2 only when the running stub knows the harness COMPANY.
     */
    private static LoginStep2Activity credentialsStep() {
        LoginStep1Activity step1 = companyStep();
        lookUp(step1, COMPANY);
        return next(LoginStep2Activity.class);
    }

    /**
     * Fills both fields before the click and does not wait for the result, like lookUp.
     */
    private static void submit(LoginStep2Activity step2, String user, String password) {
        ((TextView) step2.findViewById(R.id.login_step2_credentials_username)).setText(user);
        ((TextView) step2.findViewById(R.id.login_step2_credentials_password)).setText(password);
        click(step2, R.id.login_step2_credentials_submit);
    }

    @Test
    public void welcomeContinueOpensTheCompanyStep() {
        // Turns the welcome screen on, so launch opens WelcomeActivity rather than the company
        // step.
        PrefManager.getInstance(app()).setShowWelcomeScreen(true);
        launch();
        WelcomeActivity welcome = next(WelcomeActivity.class);
        assertEquals(app().getString(R.string.Login_Value_WelcomeHeadline),
                ((TextView) welcome.findViewById(R.id.welcome_headline)).getText().toString());

        click(welcome, R.id.welcome_continue_btn);
        LoginStep1Activity step1 = next(LoginStep1Activity.class);
        // A step 1 that is not the root of the stack was opened over the welcome screen and did
        // not replace it.
        assertFalse("opened on top of the welcome screen", step1.isRootStackActivity());
    }

    @Test
    public void companyFoundByNameOpensTheCredentialsStep() {
        LoginStep2Activity step2 = credentialsStep();
        assertEquals(COMPANY, ((StrongLabelValueLayout) step2.findViewById(R.id.login_step2_company)).getValueView().getText().toString());
        // The server that resolved the company is stored as the current entry point.
        assertEquals(server.getBaseUrl(), PrefManager.getInstance(app()).getCurrentEntryPointUrl());
    }

    @Test
    public void companyKnownToSeveralServersAsksForTheRegion() throws Exception {
        StubServer other = new StubServer().start(0);
        try {
            // The CUSTOM server type takes the two base URLs joined by ';', so the lookup reaches
            // both stubs, and both know COMPANY.
            PrefManager.getInstance(app()).setServerType(ServerType.CUSTOM, server.getBaseUrl() + ";" + other.getBaseUrl(), true);
            lookUp(companyStep(), COMPANY);
            Dialog regions = waitForDialog(app().getString(R.string.Login_DlgTitle_SelectRegion));
            // The region dialog lists each candidate server by its base URL.
            assertTrue(texts(regions.getWindow().getDecorView()).containsAll(List.of(server.getBaseUrl(), other.getBaseUrl())));

            // Picking the second server has to make it, and not the first, the entry point once
            // step 2 opens.
            clickText(regions.getWindow().getDecorView(), other.getBaseUrl());
            next(LoginStep2Activity.class);
            assertEquals(other.getBaseUrl(), PrefManager.getInstance(app()).getCurrentEntryPointUrl());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the extra server
            // running.
            other.stop();
        }
    }

    @Test
    public void unknownCompanyAndOfflineServerAreReported() {
        LoginStep1Activity step1 = companyStep();
        // The dialog is dismissed so that the same step 1 can be used for the second lookup.
        lookUp(step1, "No Such Company");
        waitForDialog(app().getString(R.string.Login_DlgMsg_CompanyNotFound)).dismiss();

        // With the stub stopped, the lookup of a known company fails at the network level and is
        // reported as offline, and step 1 stays open for another try.
        server.stop();
        lookUp(step1, COMPANY);
        waitForDialog(app().getString(R.string.Error_Msg_Offline));
        assertFalse(step1.isFinishing());
    }

    @Test
    public void credentialsLogInAndOpenTheDashboard() {
        DashboardActivity home = logIn(USER, PASSWORD, DashboardActivity.class);
        assertTrue(context().isLoggedIn());
        // The stub's token table holds a value of 501, the account that USER logs in as, so a
        // token was issued at login.
        assertTrue(server.getState().apiTokens.containsValue(501));
        assertEquals(USER, context().getUserData().getUserName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void wrongPasswordOrOfflineServerIsShownAndTheUserStaysOnTheStep() {
        LoginStep2Activity step2 = credentialsStep();
        // A wrong password yields the invalid-credentials dialog, which is dismissed so the step
        // can be used again.
        submit(step2, USER, "wrong");
        waitForDialog(app().getString(R.string.Enum_XlrCode_InvalidCredentials)).dismiss();

        // An offline stub on a second attempt must leave the user logged out and still on step 2.
        server.stop();
        submit(step2, USER, PASSWORD);
        waitForDialog(app().getString(R.string.Error_Msg_Offline));
        assertFalse(context().isLoggedIn());
        assertFalse(step2.isFinishing());
    }

    @Test
    public void postLoginInitLoadsTheCompanyDataAndSavesTheSession() {
        logIn(USER, PASSWORD, DashboardActivity.class);
        // The static data the server holds is the app's now.
        assertEquals(20, context().getCompanySettings().getListPageSize());
        assertTrue(context().getThemeSettings().canEditPrefs());
        // The welcome screen is for the first start only; the session survives a restart.
        assertFalse(PrefManager.getInstance(app()).isShowWelcomeScreen());
        assertTrue(context().getLastLoginContext().hasDataForReLogin());
    }
}
