/*
 * Robolectric tests that walk the Options screen and the screens it opens through the app's own
 * navigation, against a stub server started anew in each test. Each test reaches SettingsActivity
 * either before login, from the first login screen's menu, or after login, from the dashboard
 * menu. It then clicks rows, answers dialogs or calls row listeners directly. Results are checked
 * in the PrefManager singleton or in the stub server's stored user and company JSON. The helpers
 * call AppHarness.allowNextClick before every click they make, and idle the main looper afterwards
 * so started activities and posted work run before the next step. Debug mode and local enhanced
 * security are reset in setUp; other preferences a test changes are put back at the end of that
 * test.
 */
package com.mibetro.customerportal.ui.settings;

import static com.mibetro.customerportal.testing.AppHarness.app;
import static com.mibetro.customerportal.testing.AppHarness.click;
import static com.mibetro.customerportal.testing.AppHarness.launch;
import static com.mibetro.customerportal.testing.AppHarness.next;
import static com.mibetro.customerportal.testing.AppHarness.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.DefaultSwitchFieldLayout;
import com.mibetro.common.ui.controls.EnabledDisabled;
import com.mibetro.common.ui.controls.OverrideCP3Enabled;
import com.mibetro.common.ui.lifecycle.ExceptionActivity;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.testing.AppHarness;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.GreetingActivity;
import com.mibetro.customerportal.ui.prefs.PreferencesActivity;
import com.mibetro.customerportal.ui.settings.formattingdemo.FormattingDemoActivity;
import com.mibetro.customerportal.ui.settings.formattingdemo.FormattingDemoSelectCurrencyActivity;
import com.mibetro.customerportal.ui.settings.formattingdemo.FormattingDemoSelectLocaleActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;
import com.mibetro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs S1-S9 and D1-D8 (Options, About, password, language, country, profile, debug rows), from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Set in setUp and stopped in tearDown; tests both read this server's state and change it
     * before the app asks for it.
     */
    private StubServer _server;

    @Before
    public void setUp() throws Exception {
        _server = startServer();
        // PrefManager is a process-wide singleton; the debug flag must not leak between tests.
        PrefManager.getInstance(app()).setDebugModeEnabled(false);
        // Also reset here because d2 turns it on, and an assertion failing in d2 would skip its
        // own restore. The setter takes a MibetroContext, hence the cast of app().
        PrefManager.getInstance(app()).setLocalEnhancedSecurityEnabled((com.mibetro.corrigonet.MibetroContext) app(), false);
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    /** Clicks the options-menu item the activity builds with the given title. */
    static void clickMenuItem(Activity activity, int titleResId) {
        // RoboMenu stands in for the menu the framework passes. Calling onCreateOptionsMenu and
        // then onPrepareOptionsMenu follows Android's order, so items that the prepare step hides,
        // shows or adds are included.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        String title = activity.getString(titleResId);
        // Flattens the top-level items plus one level of submenu items; deeper submenus are not
        // searched, and the first item whose title matches wins.
        java.util.List<MenuItem> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
            if (menu.getItem(i).hasSubMenu())
                for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) items.add(menu.getItem(i).getSubMenu().getItem(j));
        }
        for (MenuItem item : items) {
            // contentEquals compares the resource string against the item's CharSequence title, so
            // a styled title still matches on its text.
            if (title.contentEquals(item.getTitle())) {
                AppHarness.allowNextClick();
                ((RoboMenuItem) item).click();
                // Idling runs the click's posted work, so an activity the item starts is already
                // queued when the caller looks for it with next().
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no top-level or first-level submenu item carries the title, which
        // fails the test with that title in the message.
        throw new AssertionError("no menu item " + title);
    }

    static void confirmDialog() {
        // Idles first so a dialog shown from posted work already exists. getLatestDialog then
        // returns the most recent one, which must be an androidx AlertDialog for the cast to hold.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        AppHarness.allowNextClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle runs whatever the positive button's handler posts, such as a navigation or
        // a database reset.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts, so GONE and INVISIBLE rows both read as not shown. An id missing
        // from the layout gives a null view and a NullPointerException rather than false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Settings as the app opens it before login: the Options item of the first login screen. */
    static SettingsActivity openSettingsBeforeLogin() {
        // launch starts the app and next picks up the first login screen it opens.
        launch();
        LoginStep1Activity step1 = next(LoginStep1Activity.class);
        clickMenuItem(step1, R.string.Cmn_Btn_Options);
        return next(SettingsActivity.class);
    }

    @Test
    public void s1_optionsBeforeLoginOfferTheLoggedOutRowsOnly() {
        SettingsActivity settings = openSettingsBeforeLogin();
        // Before login, About, reset database and contact support show, while password, language
        // and server stay hidden; the server row also needs debug mode, as d1 shows.
        assertTrue(shown(settings, R.id.pref_about));
        assertTrue(shown(settings, R.id.pref_reset_database));
        assertTrue(shown(settings, R.id.pref_contact_mibetro_support));
        assertFalse(shown(settings, R.id.pref_change_password));
        assertFalse(shown(settings, R.id.pref_language));
        assertFalse(shown(settings, R.id.server));
    }

    @Test
    public void s2_tenQuickTapsOnAboutTurnDebugModeOnAndReturnToOptions() {
        SettingsActivity settings = openSettingsBeforeLogin();
        click(settings, R.id.pref_about);
        AboutActivity about = next(AboutActivity.class);
        PrefManager prefs = PrefManager.getInstance(app());
        // setUp cleared the flag, so the taps below are what turns it on.
        assertFalse(prefs.isDebugModeEnabled());
        // The window counts the gaps between taps; the first gap runs from the last tap ever, so
        // the toggle fires on the tenth or eleventh quick tap, and only once.
        for (int i = 0; i < 12; i++) click(about, R.id.about_container);
        assertTrue(prefs.isDebugModeEnabled());
        // Presses OK on the dialog that appears once the toggle fires.
        confirmDialog();
        // OK goes back to the Options screen (the root-target navigation leaves About).
        assertTrue(about.isFinishing());
    }

    /** Options in debug mode before login. */
    static SettingsActivity openDebugSettingsBeforeLogin() {
        // Set before the screen is opened, so SettingsActivity sees debug mode when it builds its
        // rows.
        PrefManager.getInstance(app()).setDebugModeEnabled(true);
        return openSettingsBeforeLogin();
    }

    /** The next activity start with the given action (a chooser, a mail intent). */
    static Intent nextStartedWithAction(String action) {
        // A one-element array lets the lambda hand the intent back out, since captured locals must
        // be effectively final.
        final Intent[] found = new Intent[1];
        AppHarness.waitUntil(action, () -> {
            Intent intent;
            // Drains the queue of started activities, throwing away intents with other actions.
            // Intents checked here are consumed, so they are gone for later lookups.
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks the list row showing the text. */
    static void clickListRow(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.base_list);
        // Retried through waitUntil because the adapter may fill only after its data loads.
        AppHarness.waitUntil("row " + text, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh, detached row. Passing that
                // row with its position and adapter id gives the item-click listener the same
                // arguments as a real tap.
                View row = list.getAdapter().getView(i, null, list);
                if (containsText(row, text)) {
                    AppHarness.allowNextClick();
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean containsText(View view, String text) {
        // Depth-first search for any TextView, including EditText and Button, whose whole text
        // equals the given string; a partial match does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (containsText(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Logs in through the app as jdoe and comes back from the day's greeting to the dashboard,
     * which builds its menu only once its data has loaded.
     */
    static DashboardActivity loggedInDashboard() {
        AppHarness.submitLogin(AppHarness.USER, AppHarness.PASSWORD);
        ActivityController<DashboardActivity> controller = AppHarness.nextController(DashboardActivity.class);
        // The greeting opens on top of the dashboard right after login.
        AppHarness.nextStarted(GreetingActivity.class);
        // Cycles the dashboard through pause, stop, restart, start and resume, as when the user
        // comes back from the greeting.
        controller.pause().stop().restart().start().resume();
        DashboardActivity dashboard = controller.get();
        // Waits for the data source because the menu searched by clickMenuItem exists only after
        // loading.
        AppHarness.waitUntil("the dashboard's data", () -> dashboard.getDataSource().isLoaded());
        return dashboard;
    }

    /** Logs in through the app as jdoe and opens Options from the dashboard menu. */
    SettingsActivity openSettingsAfterLogin() {
        DashboardActivity dashboard = loggedInDashboard();
        clickMenuItem(dashboard, R.string.Cmn_Btn_Options);
        return next(SettingsActivity.class);
    }

    ObjectNode user() {
        // Live JSON from the stub server's state, so each call sees changes the app has made on
        // the server since.
        return _server.getState().users.get(501);
    }

    void enableGlobalization() {
        ((ObjectNode) _server.getState().companies.get(4711).get("loginFlags")).put("isGlobalizationEnabled", true);
    }

    @Test
    public void d1_customServerIsSavedFromManageServerAndABadUrlIsRefused() {
        SettingsActivity settings = openDebugSettingsBeforeLogin();
        assertTrue(shown(settings, R.id.server));
        // Calls the server-choice listener directly with CUSTOM instead of going through the pick
        // dialog.
        new SettingsActivity.OnChooseServerListener().onClick(settings, ServerType.CUSTOM);
        ManageServerActivity manage = next(ManageServerActivity.class);
        PrefManager prefs = PrefManager.getInstance(app());
        DefaultEditFieldLayout url = manage.findViewById(R.id.custom_url);
        // The custom URL field opens filled with the stub server's address.
        assertEquals(_server.getBaseUrl(), url.getValue());

        url.setValue("no-dots-here");
        click(manage, R.id.server_save_btn);
        // A URL without dots is refused: the stored custom URL keeps its previous value.
        assertEquals(_server.getBaseUrl(), prefs.getCustomUrl());

        url.setValue("https://backend.example.org");
        ((DefaultSwitchFieldLayout) manage.findViewById(R.id.allow_insecure_url)).setChecked(false);
        click(manage, R.id.server_save_btn);
        assertEquals(ServerType.CUSTOM, prefs.getServerType());
        assertEquals("https://backend.example.org", prefs.getCustomUrl());
        assertFalse(prefs.isAllowInsecureUrl());
    }

    @Test
    public void d2_d3_d5_debugPickListsAndSwitchAreStored() {
        SettingsActivity settings = openDebugSettingsBeforeLogin();
        PrefManager prefs = PrefManager.getInstance(app());
        assertTrue(shown(settings, R.id.pref_local_enhanced_security_field));
        // The pick-list listeners are called directly; each stores its value in PrefManager at
        // once.
        new SettingsActivity.OnChooseLocalEnhancedSecurityListener().onClick(settings, EnabledDisabled.ENABLED);
        assertTrue(prefs.isLocalEnhancedSecurityEnabled());

        assertTrue(shown(settings, R.id.pref_cp3_enabled_field));
        new SettingsActivity.OnChooseOverrideCP3EnabledListener().onClick(settings, OverrideCP3Enabled.DISABLED);
        assertEquals(Boolean.FALSE, prefs.isOverrideCP3Enabled());

        DefaultSwitchFieldLayout keys = settings.findViewById(R.id.show_localized_strings);
        assertTrue(shown(settings, R.id.show_localized_strings));
        // Flips the switch to the opposite of the stored value, so the assertion proves the
        // switch's listener wrote it through.
        keys.setChecked(!prefs.isShowLocalizedStrings());
        boolean wanted = keys.isChecked();
        assertEquals(wanted, prefs.isShowLocalizedStrings());
        // Restores the three values so the singleton does not carry them into later tests; this is
        // skipped if an assertion above fails.
        prefs.setShowLocalizedStrings(false);
        prefs.setLocalEnhancedSecurityEnabled(settings.getContext(), false);
        prefs.setOverrideCP3Enabled(OverrideCP3Enabled.DEFAULT);
    }

    @Test
    public void d4_emulatedSessionTimeoutIsEditedInSecondsAndStoredInMilliseconds() {
        SettingsActivity settings = openDebugSettingsBeforeLogin();
        click(settings, R.id.emulated_session_timeout_field);
        EmulatedSessionTimeoutActivity timeout = next(EmulatedSessionTimeoutActivity.class);
        ((EditText) timeout.findViewById(R.id.timeout)).setText("90");
        click(timeout, R.id.timeout_save_btn);
        // The field takes seconds and the preference stores milliseconds: 90 × 1000 = 90000.
        assertEquals(90000L, PrefManager.getInstance(app()).getEmulatedSessionTimeout());
        // null clears the emulated timeout for later tests.
        PrefManager.getInstance(app()).setEmulatedSessionTimeout(null);
    }

    /** The screen as Android rebuilds it after the process died: its saved state comes back from bytes. */
    private static <T extends Activity> T recreatedFromSavedBytes(ActivityController<T> screen) {
        Bundle saved = new Bundle();
        // Saves state into the bundle during the stop sequence, then destroys the screen as the
        // system would before the process dies.
        screen.pause().saveInstanceState(saved).stop().destroy();
        // Writing the bundle through a Parcel and back forces real serialization, so only state
        // that can be parceled survives.
        Bundle restored = AppHarness.throughParcel(saved, Bundle.CREATOR);
        // Classes carried in the bundle need the app's class loader to be rebuilt from the parcel.
        restored.setClassLoader(screen.get().getClassLoader());
        // Builds a new instance of the same class with the same intent; setup(restored) runs the
        // lifecycle with the saved state. The cast is unchecked because getClass() returns Class<?
        // extends Activity>.
        T again = Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.getIntent()).setup(restored).get();
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    @Test
    public void d1_d4_unsavedServerAndTimeoutEditsSurviveRecreation() {
        SettingsActivity settings = openDebugSettingsBeforeLogin();
        new SettingsActivity.OnChooseServerListener().onClick(settings, ServerType.CUSTOM);
        // The controller is kept, not just the activity, so recreatedFromSavedBytes can drive its
        // lifecycle.
        ActivityController<ManageServerActivity> manageScreen = AppHarness.nextController(ManageServerActivity.class);
        ((DefaultEditFieldLayout) manageScreen.get().findViewById(R.id.custom_url)).setValue("https://backend.example.org");
        ((DefaultSwitchFieldLayout) manageScreen.get().findViewById(R.id.allow_insecure_url)).setChecked(true);
        ManageServerActivity manage = recreatedFromSavedBytes(manageScreen);
        assertEquals("https://backend.example.org", ((DefaultEditFieldLayout) manage.findViewById(R.id.custom_url)).getValue());
        assertTrue(((DefaultSwitchFieldLayout) manage.findViewById(R.id.allow_insecure_url)).isChecked());

        // The Options screen from the start of the test is reused to open the timeout editor.
        click(settings, R.id.emulated_session_timeout_field);
        ActivityController<EmulatedSessionTimeoutActivity> timeoutScreen = AppHarness.nextController(EmulatedSessionTimeoutActivity.class);
        ((EditText) timeoutScreen.get().findViewById(R.id.timeout)).setText("90");
        EmulatedSessionTimeoutActivity timeout = recreatedFromSavedBytes(timeoutScreen);
        click(timeout, R.id.timeout_save_btn);
        assertEquals(90000L, PrefManager.getInstance(app()).getEmulatedSessionTimeout());
        PrefManager.getInstance(app()).setEmulatedSessionTimeout(null);
    }

    @Test
    public void d7_intentionalCrashEndsInTheExceptionScreen() {
        SettingsActivity settings = openDebugSettingsBeforeLogin();
        // Robolectric runs the click on the test thread, so the crash surfaces here as a thrown
        // RuntimeException.
        RuntimeException crash = null;
        try {
            AppHarness.allowNextClick();
            settings.findViewById(R.id.intentional_crash_field).performClick();
        } catch (RuntimeException e) {
            crash = e;
        }
        assertNotNull("the row did not crash", crash);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(String.valueOf(handler), handler instanceof MibetroExceptionHandler);
        // The exception is handed to the installed default handler by hand, as the runtime would
        // do for an uncaught crash.
        handler.uncaughtException(Thread.currentThread(), crash);
        AppHarness.nextStarted(ExceptionActivity.class);
        assertTrue(MibetroExceptionHandler.isRestoringAfterUncaughtException(settings));
        // Clears the restoring flag that the handler set, so later tests start without it.
        MibetroExceptionHandler.setRestoringAfterUncaughtException(settings, false);
    }

    @Test
    public void s7_resetDatabaseAfterConfirmRequiresTheLegalAgreementAgain() {
        SettingsActivity settings = openSettingsBeforeLogin();
        PrefManager prefs = PrefManager.getInstance(app());
        // Cleared first, so the wait below can only succeed if the reset turns it back on.
        prefs.setLegalAgreementAcceptanceRequired(false);
        click(settings, R.id.pref_reset_database);
        confirmDialog();
        // Polled, since the reset may finish after the dialog's click returns.
        AppHarness.waitUntil("database reset", prefs::isLegalAgreementAcceptanceRequired);
    }

    @Test
    public void s8_sendLogSharesTheZippedLogThroughTheFileProvider() {
        SettingsActivity settings = openSettingsBeforeLogin();
        assertTrue(shown(settings, R.id.pref_send_log));
        click(settings, R.id.pref_send_log);
        Intent chooser = nextStartedWithAction(Intent.ACTION_CHOOSER);
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mibetro.customerportal.fileprovider", zip.getAuthority());
        assertTrue(zip.getPath(), zip.getPath().endsWith(".zip"));
        // The read-grant bit lets the chosen app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void s9_contactSupportOpensAMailAppChooser() {
        SettingsActivity settings = openSettingsBeforeLogin();
        click(settings, R.id.pref_contact_mibetro_support);
        Intent send = nextStartedWithAction(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());
        // Exactly one recipient address is filled in.
        assertEquals(1, send.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void s1_s3_optionsAfterLoginChangeThePasswordOnTheServerUnderItsPolicy() {
        SettingsActivity settings = openSettingsAfterLogin();
        assertTrue(shown(settings, R.id.pref_language));
        assertTrue(shown(settings, R.id.pref_change_password));
        click(settings, R.id.pref_change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        // The password policy note is filled before anything is typed.
        assertTrue(((TextView) change.findViewById(R.id.password_requirements_note)).getText().length() > 0);
        // Too short and no digit: the server refuses it by its policy and the screen stays.
        ((EditText) change.findViewById(R.id.old_password)).setText(AppHarness.PASSWORD);
        ((EditText) change.findViewById(R.id.new_password)).setText("short");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("short");
        // onSave is called directly instead of through a button.
        change.onSave();
        AppHarness.waitUntil("policy refusal", () -> shown(change, R.id.top_feedback_container));
        // After the refusal the server still holds the old password.
        assertEquals(AppHarness.PASSWORD, user().path("password").asText());

        ((EditText) change.findViewById(R.id.new_password)).setText("Longer2024");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("Longer2024");
        change.onSave();
        // Polled on the server's stored user, since the change goes over the network.
        AppHarness.waitUntil("password change", () -> "Longer2024".equals(user().path("password").asText()));
    }

    @Test
    public void s4_changingTheLanguageTellsTheServerAndResetsTheDatabase() {
        enableGlobalization();
        SettingsActivity settings = openSettingsAfterLogin();
        click(settings, R.id.pref_language);
        ChangeLanguageActivity languages = next(ChangeLanguageActivity.class);
        // The row is found by its visible text, so the label must match exactly, including the ç.
        clickListRow(languages, "Fran\u00e7ais");
        // The server's stored languageId changes first; the app's own locale preference is polled
        // separately below.
        AppHarness.waitUntil("SetContactLanguage", () -> user().path("languageId").asInt() == 1036);
        AppHarness.waitUntil("the app's language", () -> PrefManager.getInstance(app()).getLanguageLocaleId() == 1036);
        // Changing the language ends with the dashboard started again.
        AppHarness.nextStarted(DashboardActivity.class);
    }

    @Test
    public void s5_changingTheCountryIsKeptByTheServer() {
        enableGlobalization();
        SettingsActivity settings = openSettingsAfterLogin();
        assertTrue(shown(settings, R.id.pref_country));
        click(settings, R.id.pref_country);
        ChangeUserCountryActivity countries = next(ChangeUserCountryActivity.class);
        clickListRow(countries, "Canada");
        // The server keeps the code first; the app's user data is then polled for the same code.
        AppHarness.waitUntil("UpdateContactCountry", () -> "CA".equals(user().path("countryCode").asText()));
        // The app keeps the country once the server has answered.
        AppHarness.waitUntil("the kept country", () -> "CA".equals(settings.getContext().getUserData().getUserCountry().getCode()));
    }

    /** Opens Preferences from the dashboard, renames Jane to Janet and saves until the server has it. */
    private void firstNameIsSavedFromPreferences() {
        // Shared by both s6 tests: it logs in, opens Preferences from the dashboard menu and saves
        // one first-name edit.
        DashboardActivity dashboard = loggedInDashboard();
        clickMenuItem(dashboard, R.string.Home_Btn_Preferences);
        PreferencesActivity prefs = next(PreferencesActivity.class);
        EditText firstName = prefs.findViewById(R.id.preferences_first_name_input);
        // Waits until the form shows the loaded first name, so the edit is not made before the
        // form is filled.
        AppHarness.waitUntil("contact details", () -> "Jane".contentEquals(firstName.getText()));
        firstName.setText("Janet");
        prefs.onSave();
        // Polled on the server's stored user until the new first name arrives.
        AppHarness.waitUntil("ChangeCurrentContactDetails", () -> "Janet".equals(user().path("firstName").asText()));
    }

    @Test
    public void s6_profileEditsAreSavedWithChangeCurrentContactDetails() {
        firstNameIsSavedFromPreferences();
        // The stub's stored concurrencyId reads 2 after the single save.
        assertEquals(2, user().path("concurrencyId").asInt());
    }

    @Test
    public void s6_aContactWithoutGroupsSavesWhenTheThemeHidesTheGroupList() {
        _server.getState().seed.with("themeSettings").put("selfSelectLsGroup", false);
        // putArray replaces the user's groups with an empty array, and the theme flag above hides
        // the group list, so the save runs with no groups.
        user().putArray("customerGroups");
        firstNameIsSavedFromPreferences();
    }

    @Test
    public void d6_d8_debugRowsAfterLoginClearCookiesAndShowTheFormattingDemo() {
        // Debug mode is set before login, so the Options screen builds the debug rows.
        PrefManager.getInstance(app()).setDebugModeEnabled(true);
        SettingsActivity settings = openSettingsAfterLogin();
        assertTrue(shown(settings, R.id.pref_clear_session_cookies));
        click(settings, R.id.pref_clear_session_cookies);
        confirmDialog();

        click(settings, R.id.pref_formatting_demo);
        FormattingDemoSelectLocaleActivity locales = next(FormattingDemoSelectLocaleActivity.class);
        ListView list = locales.findViewById(R.id.base_list);
        AppHarness.waitUntil("locales", () -> list.getAdapter().getCount() > 0);
        AppHarness.allowNextClick();
        // Picks the first locale, passing 0 as both position and id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FormattingDemoSelectCurrencyActivity currencies = next(FormattingDemoSelectCurrencyActivity.class);
        ListView currencyList = currencies.findViewById(R.id.base_list);
        AppHarness.waitUntil("currencies", () -> currencyList.getAdapter().getCount() > 0);
        AppHarness.allowNextClick();
        // Picks the first currency in the same way, which opens the demo screen.
        currencyList.performItemClick(currencyList.getAdapter().getView(0, null, currencyList), 0, 0);
        FormattingDemoActivity demo = next(FormattingDemoActivity.class);
        TextView text = demo.findViewById(R.id.formatting_demo_text);
        // The demo text is filled asynchronously, so the test waits until it is non-empty.
        AppHarness.waitUntil("demo text", () -> text.getText().length() > 0);
    }
}
