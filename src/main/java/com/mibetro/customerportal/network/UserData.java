/*
 * Holds the user session data parsed from the server's login JSON: identity, tokens, feature
 * flags, password rules, locale data and countries. The JSON constructor fills every field in one
 * pass. It hands the password policy to PasswordPolicy, the change-password mode to
 * parseChangePasswordMode and the language data to getLoginLocaleData. canViewInvoices and
 * canViewCustomerNotes each require two flags together. Apart from the two setters and
 * clearApiToken, fields are assigned only by the constructors.
 */
package com.mibetro.customerportal.network;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.ServerVersion;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.io.Serializable;

@SuppressWarnings({"BigClassCentralSwitches","checkstyle:DeclarationOrder"})
public class UserData implements Serializable {
    private int userId;
    private String serverVersion;
    private int databaseId;
    private boolean isEnhancedSecurityEnabled;
    private boolean showPreferences;
    private PasswordPolicy passwordPolicy;
    private ChangePasswordMode changePasswordMode;
    private boolean isSsoEnabled;
    private long lastLoginDateTime;
    private boolean isRequestCreationEnabled;
    private boolean isBillingAccountAssociated;

    private boolean isShowProposals;
    private boolean isShowDocuments;
    private boolean isShowInvoices;
    private boolean isShowCustomLinks;

    private boolean isCustomerNotesEnabled;
    private boolean isCustomerNotesAccessible;
    private LoginLocaleData loginLocaleData;
    private boolean isGlobalizationEnabled;
    private String apiToken;
    private String customerPortalToken;
    private boolean isCp3Enabled;
    private boolean isPersonalizeGreetings;
    private String userFirstName;
    private String userName;
    private Country userCountry;
    private Country instanceCountry;

    private boolean isIntelCompany;

    // Leaves every field at its Java default: null references, false booleans and zero numbers.
    public UserData() {
    }

    public UserData(final JsonNodeParser nodeParser) {
        // The user id comes from the "actorId" key.
        userId = nodeParser.getInteger("actorId");
        serverVersion = nodeParser.getString("serverVersion");
        databaseId = nodeParser.getInteger("databaseId");
        isEnhancedSecurityEnabled = nodeParser.getBoolean("isEnhancedSecurityEnabled", false);
        showPreferences = nodeParser.getBoolean("resPrefsChange");
        // PasswordPolicy reads from this same top-level node, taking the hint key and the nested
        // "passwordPolicy" child.
        passwordPolicy = new PasswordPolicy(nodeParser);
        changePasswordMode = parseChangePasswordMode(nodeParser);

        isSsoEnabled = nodeParser.getBoolean("isSSOEnabled");

        lastLoginDateTime = nodeParser.getDateUtc("lastLoginUtcDateTime");

        // Request creation, billing association and proposals default to true when their keys are
        // absent. The other flags with explicit defaults fall back to false.
        isRequestCreationEnabled = nodeParser.getBoolean("isRequestCreationEnabled", true);
        isBillingAccountAssociated = nodeParser.getBoolean(
                "isBillingAccountAssociated",
                true
        );

        isShowProposals = nodeParser.getBoolean("isShowCustomerProposals", true);
        isShowDocuments = nodeParser.getBoolean("isShowCustomerDocuments", false);
        // The billing flag is read from "isShowBilling". canViewInvoices also requires the
        // billing-account flag above.
        isShowInvoices = nodeParser.getBoolean("isShowBilling", false);
        // The custom-links flag comes from the "anyCustomLink" key.
        isShowCustomLinks = nodeParser.getBoolean("anyCustomLink", false);
        isCustomerNotesEnabled = nodeParser.getBoolean("isCustomerNotesEnabled", false);
        isCustomerNotesAccessible = nodeParser.getBoolean("isCustomerNotesAccessible", false);
        loginLocaleData = getLoginLocaleData(nodeParser);
        isGlobalizationEnabled = nodeParser.getBoolean("isGlobalizationEnabled", false);
        apiToken = nodeParser.getString("apiToken");
        customerPortalToken = nodeParser.getString("customerPortalToken");
        isCp3Enabled = nodeParser.getBoolean("isCP3Enabled", false);
        isPersonalizeGreetings = nodeParser.getBoolean("isPersonalizeGreetings", false);
        userFirstName = nodeParser.getString("userFirstName");
        userName = nodeParser.getString("userName");

        // This object is passed while still under construction, so the helper sees the fields
        // assigned above but not the countries or isIntelCompany below.
        final boolean isServerSideLegalAgreementSupported = ServerVersionHelper.isServerSideLegalAgreementSupported(this);

        // When the check is false, both countries stay null, so getUserCountry and
        // getInstanceCountry can return null.
        userCountry = isServerSideLegalAgreementSupported
                ? CountryParser.parseCountry(nodeParser, "userCountry")
                : null;

        instanceCountry = isServerSideLegalAgreementSupported
                ? CountryParser.parseCountry(nodeParser, "instanceCountry")
                : null;

        isIntelCompany = nodeParser.getBoolean("isIntelCompany", false);
    }

    // Builds a fresh LoginLocaleData from top-level keys. The language names go through Tools.nvl,
    // while ids are passed on as read. The app-language in-use flag defaults to true.
    private LoginLocaleData getLoginLocaleData(final JsonNodeParser nodeParser) {
        final LoginLocaleData loginLocaleData = new LoginLocaleData();
        loginLocaleData.setAppLanguageLocaleName(Tools.nvl(nodeParser
                .getString("appLanguageName")));
        loginLocaleData.setAppLanguageLocaleInUse(nodeParser
                .getBoolean("isAppLanguageInUse", true));
        loginLocaleData.setUserLanguageLocaleId(nodeParser
                .getInteger("userLanguageId"));
        loginLocaleData.setUserLanguageLocaleName(Tools.nvl(nodeParser
                .getString("userLanguageName")));
        loginLocaleData.setThemeLanguageLocaleId(nodeParser
                .getInteger("themeLanguageId"));
        loginLocaleData.setThemeLanguageLocaleName(Tools.nvl(nodeParser
                .getString("themeLanguageName")));
        loginLocaleData.setInstanceLanguageLocaleId(nodeParser
                .getInteger("instanceLanguageId"));
        loginLocaleData.setInstanceLanguageLocaleName(Tools.nvl(nodeParser
                .getString("instanceLanguageName")));
        loginLocaleData.setThemeFormatLocaleId(nodeParser
                .getInteger("themeLocaleId"));
        loginLocaleData.setInstanceFormatLocaleId(nodeParser
                .getInteger("instanceLocaleId"));
        loginLocaleData.setServerDefaultLanguageLocaleId(nodeParser
                .getInteger("serverDefaultLanguageId"));
        loginLocaleData.setServerDefaultLanguageLocaleName(Tools.nvl(nodeParser
                .getString("serverDefaultLanguageName")));
        return loginLocaleData;
    }

    private static ChangePasswordMode parseChangePasswordMode(final JsonNodeParser nodeParser) {
        // Integer.MIN_VALUE marks an absent key, because no real mode is negative on the path
        // below.
        final int dto = nodeParser.getInteger(
                "changePasswordMode",
                Integer.MIN_VALUE);
        // Any negative value, including the sentinel, falls back to the boolean
        // "isCustPortalPassControl": true gives ENABLED, otherwise DISABLED. A value such as 2
        // goes to ChangePasswordMode.fromInt(2) instead.
        return dto < 0
                ? nodeParser.getBoolean("isCustPortalPassControl")
                    ? ChangePasswordMode.ENABLED
                    : ChangePasswordMode.DISABLED
                : ChangePasswordMode.fromInt(dto);
    }

    public boolean canChangePassword() {
        // The mode decides this, so the result follows whichever path parseChangePasswordMode
        // took.
        return changePasswordMode.canChangePassword();
    }

    public boolean canViewCustomerNotes() {
        return isCustomerNotesEnabled && isCustomerNotesAccessible;
    }

    public boolean canViewInvoices() {
        // Billing shown but no billing account associated gives false.
        return isShowInvoices && isBillingAccountAssociated;
    }

    public void clearApiToken() {
        // Only the API token is dropped, and the customer portal token stays set.
        apiToken = null;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getCustomerPortalToken() {
        return customerPortalToken;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public Country getInstanceCountry() {
        return instanceCountry;
    }

    public long getLastLoginDateTime() {
        return lastLoginDateTime;
    }

    public LoginLocaleData getLoginLocaleData() {
        return loginLocaleData;
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public ServerVersion getServerVersion() {
        // Parsed from the stored string on every call, with no caching.
        return ServerVersion.parseServerVersionSafe(serverVersion);
    }

    public Country getUserCountry() {
        return userCountry;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isChangePasswordModeEmailOnly() {
        return changePasswordMode.isEmailOnlyMode();
    }

    public boolean isCp3Enabled() {
        return isCp3Enabled;
    }

    public boolean isEnhancedSecurityEnabled() {
        return isEnhancedSecurityEnabled;
    }

    public boolean isGlobalizationEnabled() {
        return isGlobalizationEnabled;
    }

    public boolean isIntelCompany() {
        return isIntelCompany;
    }

    public boolean isPersonalizeGreetings() {
        return isPersonalizeGreetings;
    }

    public boolean isRequestCreationEnabled() {
        return isRequestCreationEnabled;
    }

    public boolean isShowCustomLinks() {
        return isShowCustomLinks;
    }

    public boolean isShowDocuments() {
        return isShowDocuments;
    }

    public boolean isShowPreferences() {
        return showPreferences;
    }

    public boolean isShowProposals() {
        return isShowProposals;
    }

    public void setIntelCompany(final boolean isIntelCompany) {
        this.isIntelCompany = isIntelCompany;
    }

    public void setUserCountry(final Country country) {
        this.userCountry = country;
    }
}
