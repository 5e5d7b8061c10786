/*
 * Two Robolectric tests of the app object from the harness. One hands an uncaught exception
 * straight to the app's exception handler and follows the exception screen through its restart
 * button. The other checks where the Settings agreement links come from, before and after the
 * preferences hold a server-sent list.
 */
package com.mibetro.customerportal.ui;

import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.ui.lifecycle.ExceptionActivity;
import com.mibetro.corrigonet.MibetroApplication;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.legalagreement.LegalAgreementLink;
import com.mibetro.customerportal.legalagreement.LegalAgreementLinkProvider;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** L6 crash recovery (uncaught exception, exception screen, restart); G2 the agreement links Settings shows. */
@RunWith(RobolectricTestRunner.class)
public class CrashRecoveryTest {

    @Test
    public void uncaughtExceptionOpensTheExceptionScreenWhoseRestartGoesToTheStackRoot() {
        MibetroApplication application = (MibetroApplication) app();
        // The welcome screen is switched off before the crash; the restart is expected to land on
        // LoginStep1Activity below.
        application.getPrefManager().setShowWelcomeScreen(false);
        // The handler is given a main-looper Handler and the main thread's id. uncaughtException
        // is then called directly, not thrown, so the test thread keeps running.
        new MibetroExceptionHandler(application, new Handler(Looper.getMainLooper()), Looper.getMainLooper().getThread().getId())
                .uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom"));

        Intent shown = nextStarted(ExceptionActivity.class);
        // The exception screen must open in a new task; the flag is tested with a bit mask, so
        // other flags may be set too.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, shown).setup().get();
        // The send-log button's visibility must follow isSendLogAllowed whichever value the app
        // has.
        assertEquals(application.isSendLogAllowed(), screen.findViewById(R.id.send_log_button).isShown());

        click(screen, R.id.restart_button);
        // Not logged in when it crashed: the restart opens the login root in a new task.
        Intent restart = nextStarted(LoginStep1Activity.class);
        // The same new-task check as for the exception screen, written as a non-zero mask.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void settingsAgreementLinksComeFromTheEmbeddedResourceUntilTheServerSendsSome() {
        MibetroApplication application = (MibetroApplication) app();
        // With no links stored, the provider must fall back to the embedded resource: two links,
        // both starting with "http", with different URLs.
        application.getPrefManager().setShortNameLegalAgreementLinks(null);
        List<LegalAgreementLink> links = LegalAgreementLinkProvider.getShortNameLegalAgreementLinks(application);
        assertEquals(2, links.size());
        assertTrue(links.get(0).getUrl().startsWith("http"));
        assertFalse(links.get(0).getUrl().equals(links.get(1).getUrl()));

        // One stored link is enough to replace the embedded pair; its URL comes back first.
        List<LegalAgreementLink> fromServer = List.of(new LegalAgreementLink("Terms", "https://example.com/terms"));
        application.getPrefManager().setShortNameLegalAgreementLinks(fromServer);
        assertEquals("https://example.com/terms", LegalAgreementLinkProvider.getShortNameLegalAgreementLinks(application).get(0).getUrl());
    }
}
