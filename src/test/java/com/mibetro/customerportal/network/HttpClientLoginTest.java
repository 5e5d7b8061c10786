/*
 * Sends the app's own company-lookup and password-login requests through its HttpClient to a
 * StubServer. The tests check both what the app reports and what the server recorded. Each test
 * starts the server before it runs and stops it afterwards. lookUpCompany sets the server as the
 * current entry point and then sends the lookup. logIn calls that lookup, fills the app's last
 * LoginContext with the company, the login method and the credentials, and hands it to
 * loginWithCredentials, which throws LoginException when the login is refused.
 */
package com.mibetro.customerportal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mibetro.common.jcservice.Credentials;
import com.mibetro.corrigonet.MibetroApplication;
import com.mibetro.corrigonet.jcservice.Server;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.messages.CompanyNameLookupMessage;
import com.mibetro.customerportal.testing.AppHarness;
import com.mibetro.customerportal.ui.login.CompanyInfo;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app's HttpClient against the backend stand-in: company lookup and password login. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientLoginTest {
    private StubServer server;
    private MibetroApplication app;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        // startServer must run before anything calls app.getHttpClient(), so that the client the
        // app builds already targets this server.
        server = AppHarness.startServer();
        app = (MibetroApplication) AppHarness.app();
    }

    @After
    public void stopTheStandIn() {
        server.stop();
    }

    /** As LoginStep1Activity's lookup: the stand-in becomes the entry point and GetCompanyInfo is sent there. */
    private CompanyInfo lookUpCompany(String companyName) {
        // The entry point is set again on every lookup, so the result does not depend on what
        // region discovery left behind.
        app.getPrefManager().setCurrentEntryPointUrl(server.getBaseUrl());
        CompanyNameLookupMessage lookup = new CompanyNameLookupMessage(companyName);
        app.getHttpClient().sendMessage(lookup);
        // An unknown company gives null rather than a CompanyInfo.
        return lookup.companyExists() ? new CompanyInfo(lookup) : null;
    }

    /** As the second login step with user name and password (LoginWithCredentialsTask). */
    private void logIn(String userName, String password) throws LoginException {
        LoginContext loginContext = app.getLastLoginContext();
        // The company lookup runs inside logIn, so every login test also goes through the lookup
        // first.
        loginContext.setCompanyInfo(lookUpCompany(AppHarness.COMPANY));
        loginContext.setLoginMethod(LoginMethod.CREDENTIALS);
        loginContext.setCredentials(new Credentials(userName, password));
        app.loginWithCredentials(loginContext);
    }

    @Test
    public void companyLookupFindsOnlyAKnownCompany() {
        // Region discovery, as BaseDiscoverNocTask asks every entry point of the server type.
        List<Server> known = app.getHttpClient().getServersByCompany("Acme Facilities", app.getPrefManager().getNocServers());
        assertEquals(1, known.size());
        assertTrue(known.get(0).isCompanyFound());
        List<Server> unknown = app.getHttpClient().getServersByCompany("Nobody Inc", app.getPrefManager().getNocServers());
        assertTrue(unknown.get(0).isCompanyUnknown());

        // The lookup at the chosen entry point.
        CompanyInfo company = lookUpCompany("Acme Facilities");
        assertEquals(4711, company.getCompanyId());
        assertEquals("Acme Facilities", company.getCompanyName());
        assertNull(lookUpCompany("Nobody Inc"));
    }

    @Test
    public void passwordLoginOpensASessionTheServerKnows() throws Exception {
        logIn(AppHarness.USER, AppHarness.PASSWORD);

        assertTrue(app.isLoggedIn());
        UserData user = app.getUserData();
        assertEquals("jdoe", user.getUserName());
        assertEquals(501, user.getUserId());
        // apiTokens maps each token the server issued to its user id, so the token the client
        // holds must map to user 501.
        assertEquals(Integer.valueOf(501), server.getState().apiTokens.get(user.getApiToken()));
        // A later call carries the session: no re-login happens for it.
        assertFalse(app.getHttpClient().isCustomerPortalSessionExpired());
    }

    @Test
    public void wrongPasswordIsReportedAsInvalidCredentials() {
        LoginException error = assertThrows(LoginException.class,
                () -> logIn(AppHarness.USER, "wrong-password"));

        // The two resolved strings are compared, not the resource ids, so any id whose text is the
        // invalid-credentials message passes.
        assertEquals(app.getString(R.string.Enum_XlrCode_InvalidCredentials), app.getString(error.getErrorMessage()));
        assertFalse(error.isPasswordChangeRequired());
        assertFalse(app.isLoggedIn());
        // A refused login leaves the server with no issued token.
        assertTrue(server.getState().apiTokens.isEmpty());
    }
}
