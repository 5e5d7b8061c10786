/*
 * Builds the settings screen, which can be opened before and after login, from rows declared in a
 * layout and shown or hidden by login state, debug mode and user data. createUI binds the row
 * views once, and onFillUI then sets each row's label, description, visibility and click handler
 * from PrefManager and the logged-in user. The nested listener classes handle picks from the enum
 * dialogs: they write the choice to PrefManager and call rebuildUI, which refills the rows.
 * ResetDbAction runs ResetDatabaseTask after the user confirms, and legal agreement rows are
 * created at runtime and inserted just above the support row.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.asynctask.BaseResetDatabaseTask;
import com.mibetro.common.ui.controls.DefaultSwitchFieldLayout;
import com.mibetro.common.ui.controls.EnabledDisabled;
import com.mibetro.common.ui.controls.LegacyLinearListView;
import com.mibetro.common.ui.controls.OverrideCP3Enabled;
import com.mibetro.common.ui.controls.PreferenceDefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.helpers.ActionViewHelper;
import com.mibetro.common.ui.lifecycle.SendLogHelper;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.settings.ServerType;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.legalagreement.LegalAgreementLink;
import com.mibetro.customerportal.legalagreement.LegalAgreementLinkProvider;
import com.mibetro.customerportal.locale.MibetroLocaleRegistry;
import com.mibetro.customerportal.network.Country;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;
import com.mibetro.customerportal.ui.settings.formattingdemo.FormattingDemoSelectLocaleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingsActivity extends ActivityWithEmptyDataSource {
    /**
     * Container of all rows; legal agreement rows are added to and removed from it at runtime.
     */
    private LegacyLinearListView _listView;
    private PreferenceDefaultFieldLayout _server;
    private PreferenceDefaultFieldLayout _resetDatabase;
    private PreferenceDefaultFieldLayout _localEnhancedSecurityField;
    private PreferenceDefaultFieldLayout _sendLog;
    private DefaultSwitchFieldLayout _showLocalizedStrings;

    private PreferenceDefaultFieldLayout _changePassword;
    private PreferenceDefaultFieldLayout _language;
    private PreferenceDefaultFieldLayout _country;
    private PreferenceDefaultFieldLayout _clearSessionCookies;
    private PreferenceDefaultFieldLayout _sessionTimeout;
    private PreferenceDefaultFieldLayout _intentionalCrash;
    private PreferenceDefaultFieldLayout _cp3Enabled;
    private PreferenceDefaultFieldLayout _formattingDemo;
    private PreferenceDefaultFieldLayout _about;
    private PreferenceDefaultFieldLayout _contactMibetroSupport;
    /**
     * Recipient passed in EXTRA_EMAIL when the support row opens a mail app.
     */
    private final String SUPPORT_EMAIL = "support@helpdesk.example";

    /**
     * Legal agreement rows added by the last refresh, kept so the next refresh can remove exactly
     * those views before adding new ones.
     */
    private final List<PreferenceDefaultFieldLayout> _legalAgreementLinkViews = new ArrayList<>();

    /**
     * Builds one full-width row labelled with the link text; tapping it opens the link's URL in a
     * browser through ActionViewHelper.
     */
    private PreferenceDefaultFieldLayout createLegalAgreementLinkView(final LegalAgreementLink legalAgreementLink) {
        final PreferenceDefaultFieldLayout view = new PreferenceDefaultFieldLayout(getContext().getAndroidContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setLabel(legalAgreementLink.getText());
        view.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                ActionViewHelper.showUrlInBrowser(SettingsActivity.this, legalAgreementLink.getUrl());
            }
        });
        return view;
    }

    @Override
    public void createUI() {
        setContentView(R.layout.preferences);

        _listView = (LegacyLinearListView) findViewById(R.id.pref_list_view);

        _server = (PreferenceDefaultFieldLayout) findViewById(R.id.server);
        _resetDatabase = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_reset_database);
        _sendLog = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_send_log);
        _showLocalizedStrings = (DefaultSwitchFieldLayout) findViewById(R.id.show_localized_strings);
        _contactMibetroSupport = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_contact_mibetro_support);
        _about = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_about);
        _language = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_language);
        _country = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_country);
        _changePassword = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_change_password);
        _clearSessionCookies = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_clear_session_cookies);
        _localEnhancedSecurityField = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_local_enhanced_security_field);
        _cp3Enabled = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_cp3_enabled_field);
        _sessionTimeout = (PreferenceDefaultFieldLayout) findViewById(R.id.emulated_session_timeout_field);
        _intentionalCrash = (PreferenceDefaultFieldLayout) findViewById(R.id.intentional_crash_field);
        _formattingDemo = (PreferenceDefaultFieldLayout) findViewById(R.id.pref_formatting_demo);
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.App_ScrTitle_Options);
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public boolean isSafeAfterReLoginActivity() {
        return true;
    }

    @Override
    public void onFillUI(IDataHolder data) {
        super.onFillUI(data);

        PrefManager prefManager = getContext().getPrefManager();
        final boolean isLoggedIn = getContext().isLoggedIn();
        // The server picker is shown only before login and only in debug mode; its description
        // shows the current server type's name.
        _server.setVisibility(!isLoggedIn && prefManager.isDebugModeEnabled() ? View.VISIBLE : View.GONE);
        _server.setLabel(R.string.Preferences_Title_ServerUrl);
        _server.setDescription(prefManager.getServerType().getDisplayableName());
        _server.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                // The dialog offers every ServerType value; OnChooseServerListener handles the
                // pick.
                showDialog(PersistentPickListDialog.createEnumDialog(
                        R.string.Preferences_Title_SelectServer, ServerType.values(), new OnChooseServerListener()));
            }
        });

        _resetDatabase.setLabel(R.string.Preferences_Title_ResetDB);
        _resetDatabase.setDescription(R.string.Preferences_Description_ResetDB);
        _resetDatabase.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                // Reset only runs after the user confirms in a yes/no styled dialog, which then
                // runs ResetDbAction.
                OkCancelDialog dlg = new OkCancelDialog<>(R.string.Cmn_DlgMsg_ConfirmDBReset, new ResetDbAction());
                dlg.setYesNoStyle();
                showDialog(dlg);
            }
        });

        _sendLog.setVisibility(getContext().isSendLogAllowed() ? View.VISIBLE : View.GONE);
        _sendLog.setLabel(R.string.Preferences_Title_SendLog);
        _sendLog.setDescription(R.string.Preferences_Description_SendLog);
        _sendLog.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                SendLogHelper.sendLog(SettingsActivity.this);
            }
        });

        _about.setLabel(R.string.Preferences_Title_About);
        _about.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        });

        LoginContext lastLoginContext = getContext().getLastLoginContext();
        // Needs all three to be true: logged in, allowed by the user data, and the last login used
        // credentials. Because of short-circuiting, user data and login method are not checked
        // when logged out.
        boolean hasChangePasswordView = isLoggedIn && getContext().getUserData().canChangePassword() &&
                LoginMethod.CREDENTIALS == lastLoginContext.getLoginMethod();
        _changePassword.setVisibility(hasChangePasswordView ? View.VISIBLE : View.GONE);
        _changePassword.setLabel(R.string.Cmn_Btn_ChangePassword);
        _changePassword.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                // Users in email-only mode get a reset-by-email request screen; other users get
                // the change screen with the server's password policy.
                if (getContext().getUserData().isChangePasswordModeEmailOnly()) {
                    RequestResetPasswordEmailActivity.show(SettingsActivity.this);
                } else {
                    ChangePasswordActivity.show(SettingsActivity.this,
                            getContext().getUserData().getPasswordPolicy());
                }
            }
        });

        _showLocalizedStrings.setVisibility(prefManager.isDebugModeEnabled() ? View.VISIBLE : View.GONE);
        _showLocalizedStrings.setLabel(R.string.Preferences_Title_ShowLocalizedStrings);
        // The listener is removed while the switch is set from the stored preference, so setting
        // the saved state is not handled as a user toggle, and it is added back afterwards.
        // Removing first also stops the same listener from being attached twice on later fills.
        _showLocalizedStrings.removeOnChangeListener(_showLocalizedStringsChangeListener);
        _showLocalizedStrings.setChecked(prefManager.isShowLocalizedStrings());
        _showLocalizedStrings.addOnChangeListener(_showLocalizedStringsChangeListener);

        // Shown only when logged in and in debug mode.
        _clearSessionCookies.setVisibility(isLoggedIn && prefManager.isDebugModeEnabled() ? View.VISIBLE : View.GONE);
        _clearSessionCookies.setLabel(R.string.Preferences_Title_ClearSessionCookies);
        _clearSessionCookies.setLabelAndSmallValueWeights();
        _clearSessionCookies.setDescription(R.string.Preferences_Description_ClearSessionCookies);
        _clearSessionCookies.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                // Clears the WebView's session cookies; the null callback means no notice is
                // received when removal finishes, and the alert is shown right away.
                CookieManager.getInstance().removeSessionCookies(null);
                alert(R.string.Preferences_DlgMsg_SessionCookies);
            }
        });

        // Called before the support row is set up, but it only needs that row to be in the list,
        // which createUI already ensured.
        updateLegalAgreementLinkViews();

        _contactMibetroSupport.setLabel(R.string.Preferences_Title_ContactMibetroSupport);
        _contactMibetroSupport.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                // ACTION_SENDTO with a bare mailto: URI limits the targets to email apps, and the
                // address is passed in the extra.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ SUPPORT_EMAIL });
                // If no app can handle the intent, the exception is caught and the tap does
                // nothing.
                try {
                    startActivity(Intent.createChooser(emailIntent, getStringFromResId(R.string.Cmn_DlgTitle_SendMail)));
                } catch (ActivityNotFoundException e) {
                    // OK. Ignore
                }
            }
        });

        // The row is hidden when logged out, and its description and handler are set only for a
        // logged-in user, since they read the login locale data.
        _language.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        _language.setLabel(R.string.Preferences_Title_Language);
        if (isLoggedIn) {
            MibetroLocaleRegistry registry = MibetroLocaleRegistry.getInstance();
            int localeId = getContext().getPrefManager().getLanguageLocaleId();
            // The display text comes from the registry using the app language locale name from the
            // login data and the locale id stored in preferences.
            final String localeDesc = registry.getLanguageLocaleNameOrTag(
                    getContext().getUserData().getLoginLocaleData().getAppLanguageLocaleName(), localeId);
            _language.setDescription(localeDesc);
            _language.setOnClickListenerAndArrow(new SafeClickListener() {
                @Override
                public void handle() {
                    ChangeLanguageActivity.show(SettingsActivity.this);
                }
            });
        }

        updateCountryView();

        _localEnhancedSecurityField.setVisibility(
                prefManager.isDebugModeEnabled() ? View.VISIBLE : View.GONE);
        _localEnhancedSecurityField.setLabel(R.string.Preferences_Title_LocalEnhancedSecurity);
        // Maps the stored boolean to an EnabledDisabled value just to get its display name.
        _localEnhancedSecurityField.setDescription(
                EnabledDisabled.fromBoolean(prefManager.isLocalEnhancedSecurityEnabled()).getDisplayableName());
        _localEnhancedSecurityField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                showDialog(PersistentPickListDialog.createEnumDialog(
                        R.string.Preferences_Title_LocalEnhancedSecurity, EnabledDisabled.values(), true,
                        new OnChooseLocalEnhancedSecurityListener()
                ));
            }
        });

        // Like the server row, this override is shown only before login and in debug mode.
        _cp3Enabled.setVisibility(
                (!isLoggedIn && prefManager.isDebugModeEnabled()) ? View.VISIBLE : View.GONE);
        _cp3Enabled.setLabel(R.string.Preferences_Title_OverrideCP3Enabled);
        _cp3Enabled.setDescription(
                OverrideCP3Enabled.fromBoolean(prefManager.isOverrideCP3Enabled()).getDisplayableName());
        _cp3Enabled.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                showDialog(PersistentPickListDialog.createEnumDialog(
                        R.string.Preferences_Title_OverrideCP3Enabled, OverrideCP3Enabled.values(), true,
                        new OnChooseOverrideCP3EnabledListener()
                ));
            }
        });

        _sessionTimeout.setVisibility(prefManager.isDebugModeEnabled() ? View.VISIBLE : View.GONE);
        _sessionTimeout.setLabel(R.string.Preferences_Title_EmulatedSessionTimeout);
        // The stored timeout is divided by 1000 before formatting, so a stored 90000 shows as 90
        // in the description.
        _sessionTimeout.setDescription(LS.fromResId(R.string.Preferences_Description_EmulatedSessionTimeout_1,
                LS.formatInteger(getContext().getPrefManager().getEmulatedSessionTimeout() / 1000L)));
        _sessionTimeout.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                startActivity(new Intent(SettingsActivity.this, EmulatedSessionTimeoutActivity.class));
            }
        });

        _intentionalCrash.setVisibility(prefManager.isDebugModeEnabled() ? View.VISIBLE : View.GONE);
        _intentionalCrash.setLabel(R.string.Preferences_Title_IntentionalCrash);
        _intentionalCrash.setDescription(LS.fromResId(R.string.Preferences_Description_IntentionalCrash));
        _intentionalCrash.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                // Tapping this debug-only row throws on purpose, to check crash handling.
                throw new RuntimeException("This is a crash thrown for test purposes via Settings");
            }
        });

        // Shown only when debug mode is on and a user is logged in.
        _formattingDemo.setVisibility(prefManager.isDebugModeEnabled() && isLoggedIn ? View.VISIBLE : View.GONE);
        _formattingDemo.setLabel(LS.fromString("Formatting Demo"));
        _formattingDemo.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                FormattingDemoSelectLocaleActivity.show(SettingsActivity.this);
            }
        });
    }

    /**
     * Makes the legal agreement rows match the provider's current list. Old rows are removed
     * first, so repeated fills never leave duplicates.
     */
    private void updateLegalAgreementLinkViews() {
        for (PreferenceDefaultFieldLayout legalAgreementLinkView : _legalAgreementLinkViews) {
            _listView.removeView(legalAgreementLinkView);
        }
        _legalAgreementLinkViews.clear();
        // New rows go right before the support row. For example, if the support row is at index 5
        // and there are two links, they are placed at 5 and 6, and the support row moves to 7.
        int idx = _listView.indexOfChild(_contactMibetroSupport);
        for (LegalAgreementLink linkText : LegalAgreementLinkProvider.getShortNameLegalAgreementLinks(getContext())) {
            PreferenceDefaultFieldLayout legalAgreementLinkView = createLegalAgreementLinkView(linkText);
            _legalAgreementLinkViews.add(legalAgreementLinkView);
            _listView.addView(legalAgreementLinkView, idx);
            // Moving the index after each insert keeps the links in the provider's order instead
            // of reversing it.
            ++idx;
        }
    }

    /**
     * True only when logged in, when the server supports server-side legal agreements, and, if
     * globalization is off, when the user's country differs from the instance country. For
     * example, with globalization off and both codes equal, the row is hidden; with globalization
     * on, it is shown whatever the countries are.
     */
    private boolean isCountryViewAvailable() {
        MibetroContext context = getContext();
        if (!context.isLoggedIn()) {
            return false;
        }
        UserData userData = context.getUserData();
        if (!ServerVersionHelper.isServerSideLegalAgreementSupported(userData)) {
            return false;
        }
        if (!userData.isGlobalizationEnabled()) {
            Country userCountry = userData.getUserCountry();
            // With globalization off, both countries are required here; a null one throws
            // NullPointerException instead of being treated as a mismatch.
            Objects.requireNonNull(userCountry);
            Country instanceCountry = userData.getInstanceCountry();
            Objects.requireNonNull(instanceCountry);
            if (isCountriesEqual(userCountry, instanceCountry)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills or clears the country row based on isCountryViewAvailable. The hidden branch also
     * clears the label, description and handler, so nothing from an earlier logged-in fill is
     * left.
     */
    private void updateCountryView() {
        if (isCountryViewAvailable()) {
            _country.setVisibility(View.VISIBLE);
            _country.setLabel(R.string.Preferences_Title_Country);
            final Country userCountry = getContext().getUserData().getUserCountry();
            // Falls back to the empty string when the user has no country, which can happen with
            // globalization on, since only the globalization-off path requires one.
            _country.setDescription(userCountry != null ? userCountry.getDisplayableName() : LS.EMPTY_STRING);
            _country.setOnClickListenerAndArrow(new SafeClickListener() {
                @Override
                public void handle() {
                    ChangeUserCountryActivity.show(SettingsActivity.this);
                }
            });
        } else {
            _country.setVisibility(View.GONE);
            _country.setLabel(LS.EMPTY_STRING);
            _country.setDescription(LS.EMPTY_STRING);
            _country.setOnClickListenerAndArrow(null);
        }
    }

    /**
     * Saves each user toggle straight to preferences; onFillUI removes and re-adds this listener
     * around setting the saved state.
     */
    private final CompoundButton.OnCheckedChangeListener _showLocalizedStringsChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            YesNo showLocalizedStrings = YesNo.fromBoolean(isChecked);
            getContext().getPrefManager().setShowLocalizedStrings(showLocalizedStrings.toBoolean());
        }
    };

    /**
     * Countries are compared only by their code values; a null code in the first argument would
     * throw.
     */
    private boolean isCountriesEqual(Country first, Country second) {
        return first.getCode().equals(second.getCode());
    }

    /**
     * Static, and given the activity in onClick, so it keeps no reference to a particular
     * SettingsActivity instance.
     */
    public static class OnChooseLocalEnhancedSecurityListener
            implements PersistentPickListDialog.OnItemClickListener<BaseActivity, EnabledDisabled> {
        @Override
        public void onClick(BaseActivity activity, EnabledDisabled enabled) {
            // Saves the choice with the context and then rebuilds the UI, so the row's description
            // shows the new value.
            activity.getContext().getPrefManager().setLocalEnhancedSecurityEnabled(activity.getContext(), enabled.toBoolean());
            activity.rebuildUI();
        }
    }

    public static class OnChooseOverrideCP3EnabledListener
            implements PersistentPickListDialog.OnItemClickListener<BaseActivity, OverrideCP3Enabled> {
        @Override
        public void onClick(BaseActivity activity, OverrideCP3Enabled enabled) {
            // Saves the enum value itself rather than a boolean, then rebuilds the UI to refresh
            // the description.
            activity.getContext().getPrefManager().setOverrideCP3Enabled(enabled);
            activity.rebuildUI();
        }
    }

    public static class OnChooseServerListener
            implements PersistentPickListDialog.OnItemClickListener<BaseActivity, ServerType> {
        @Override
        public void onClick(BaseActivity activity, ServerType serverType) {
            // CUSTOM only opens the screen for entering a URL and changes no preferences here;
            // that screen handles saving.
            if (serverType == ServerType.CUSTOM) {
                activity.startActivity(new Intent(activity, ManageServerActivity.class));
            } else {
                PrefManager prefManager = activity.getContext().getPrefManager();
                // reset custom server URL
                prefManager.setCurrentEntryPointUrl(null);
                prefManager.setServerType(serverType);
                activity.rebuildUI();
            }
        }
    }

    /**
     * Wraps the base reset task with a progress title, marks legal agreement acceptance as needed
     * again, and confirms with a toast.
     */
    public static class ResetDatabaseTask extends BaseResetDatabaseTask {

        /**
         * Private, so in this code the task is only created by ResetDbAction.
         */
        private ResetDatabaseTask() {
            super(R.string.Cmn_DlgTitle_ResettingDB);
        }

        @Override
        public Void makeBackgroundJob() {
            // The base reset runs first; the flag is set only after it returns, so the next
            // session asks the user to accept the legal agreement again.
            super.makeBackgroundJob();
            getContext().getPrefManager().setLegalAgreementAcceptanceRequired(true);
            return null;
        }

        @Override
        public void handleResult(Void args, BaseActivity activity) {
            // Base result handling runs before the toast confirming the reset.
            super.handleResult(args, activity);

            Toast.makeText(activity, R.string.Preferences_DlgMsg_DBReset, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The action passed to the confirmation dialog; it runs ResetDatabaseTask on the activity only
     * when the user confirms.
     */
    public static class ResetDbAction extends SimpleActivityAction<MibetroActivity> {
        public ResetDbAction() {
        }

        /**
         * Rebuilds the action from a parcel, so the dialog's action can be restored along with the
         * dialog.
         */
        public ResetDbAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void onAction(MibetroActivity activity) {
            activity.executeTask(new ResetDatabaseTask());
        }
    }
}
