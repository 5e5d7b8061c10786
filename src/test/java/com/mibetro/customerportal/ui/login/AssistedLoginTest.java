/*
 * Checks the e-mailed login link flow against a stub server. requestLink goes through both login
 * steps to ask for a link by e-mail address and returns the link the server recorded for user 501.
 * Each test then opens that link through LoginTokenDispatchActivity with an explicit VIEW intent.
 * One test follows the link to the dashboard and then forces a re-login that must use the
 * permanent token. The other drops the temporary token first and expects a refusal dialog with no
 * login.
 */
package com.mibetro.customerportal.ui.login;

import static com.mibetro.customerportal.testing.AppHarness.COMPANY;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.clickText;
import static com.mibetro.customerportal.testing.AppHarness.launch;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static com.mibetro.customerportal.testing.AppHarness.waitForDialog;
import static com.mibetro.customerportal.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.testing.AppHarness;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A6 request the e-mailed login link, A7 log in from it (temporary, then permanent token). */
@RunWith(RobolectricTestRunner.class)
public class AssistedLoginTest {
    private StubServer server;
    private ObjectNode jdoe;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // jdoe is the server's own JSON node, so changes the server makes during the test, such as
        // recorded links or tokens, show up in it.
        jdoe = server.getState().users.get(501);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MibetroContext context() {
        return (MibetroContext) AppHarness.app();
    }

    /** A6: from the login screens, the e-mail address is sent and the server mails a link. */
    private String requestLink() {
        launch();
        LoginStep1Activity step1 = next(LoginStep1Activity.class);
        ((TextView) step1.findViewById(R.id.login_step1_company)).setText(COMPANY);
        click(step1, R.id.login_step1_continue);
        LoginStep2Activity step2 = next(LoginStep2Activity.class);
        // The secondary button on step 2 reveals the e-mail token form whose fields are filled
        // next.
        click(step2, R.id.login_step2_secondary_btn);
        ((TextView) step2.findViewById(R.id.login_step2_token_email)).setText("jane.doe@example.com");
        click(step2, R.id.login_step2_token_submit);
        // Waits for exactly one entry in sentLoginLinks, the server's record of the link it
        // mailed.
        waitUntil("the link e-mail", () -> jdoe.path("sentLoginLinks").size() == 1);
        // Dismisses the sent-link dialog with OK before the link is read back.
        clickText(waitForDialog(step2.getString(R.string.Login_DlgMsg_EmailWithTokenSent)).getWindow().getDecorView(), "OK");
        return jdoe.path("sentLoginLinks").get(0).asText();
    }

    private static Intent open(String link) {
        // setClass sends the VIEW intent straight to the dispatcher instead of resolving it by its
        // URL.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(AppHarness.app(), LoginTokenDispatchActivity.class);
    }

    @Test
    public void linkFromTheEmailLogsInAndLaterLoginsUseThePermanentToken() {
        String link = requestLink();

        // setup takes the dispatcher through create, start and resume with the link as its intent.
        Robolectric.buildActivity(LoginTokenDispatchActivity.class, open(link)).setup();
        next(LoginStep1Activity.class); // the dispatcher hands the login to the login screen
        next(DashboardActivity.class);
        assertTrue(context().isLoggedIn());
        assertEquals(LoginMethod.TOKEN, context().getLastLoginContext().getLoginMethod());
        assertFalse("the temporary token is single-use", jdoe.has("tempToken"));
        String permanentToken = jdoe.path("permanentTokens").get(0).asText();
        assertEquals(permanentToken, context().getLastLoginContext().getPermanentToken());

        // The session ends on the server: the next call logs in again with the permanent token.
        server.getState().apiTokens.clear();
        // The first call returning without an exception ends the wait.
        waitUntil("re-login", () -> {
            try {
                context().getHttpClient().reLogin();
                return true;
            } catch (Exception e) {
                // Checked exceptions from reLogin are wrapped in AssertionError so the lambda can
                // throw them and fail the test.
                throw new AssertionError(e);
            }
        });
        // A fresh API token mapped to user 501 shows that the re-login with the permanent token
        // succeeded.
        assertTrue(server.getState().apiTokens.containsValue(501));
        assertTrue(context().isLoggedIn());
    }

    @Test
    public void usedOrWrongTemporaryTokenIsRefused() {
        String link = requestLink();
        jdoe.remove("tempToken"); // already used (or expired and dropped)

        Robolectric.buildActivity(LoginTokenDispatchActivity.class, open(link)).setup();
        LoginStep1Activity step1 = next(LoginStep1Activity.class); // the dispatcher hands the login to the login screen
        // The expected dialog text is the resource string with its {0} placeholder replaced by the
        // app's name.
        waitForDialog(step1.getString(R.string.Enum_XlrCode_TempTokenExpired).replace("{0}", step1.getString(R.string.Cmn_Value_AppName)));
        assertFalse(context().isLoggedIn());
        // No permanent token was issued, so the refused link left nothing behind on the server.
        assertFalse(jdoe.has("permanentTokens"));
    }
}
