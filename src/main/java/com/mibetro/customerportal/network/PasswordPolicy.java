/*
 * Reads a password policy from a login JSON node and turns it into display text for the user. The
 * constructor keeps the server's ready-made hint string and, only when a "passwordPolicy" child
 * node is present, reads three required-character flags and a minimum length from it. When that
 * child is absent, the flags stay false and the length stays 0. getPwdPolicyHint then returns the
 * stored hint unchanged, or builds a localized text from these rules.
 */
package com.mibetro.customerportal.network;

import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PasswordPolicy implements Serializable {
    private final String _hint;
    private final boolean _settingsAvailable;

    private final boolean _isNumericCharacterRequired;
    private final boolean _isUppercaseCharacterRequired;
    private final boolean _isSpecialCharacterRequired;
    private final int _minLength;

    public PasswordPolicy(final JsonNodeParser nodeParser) {
        _hint = nodeParser.getString("passwordPolicyHint");

        final JsonNodeParser passwordPolicyParser = nodeParser.getChildNodeParser("passwordPolicy");

        // Gates every rule below, so an absent child node yields false flags and a length of 0
        // whatever else the parser holds.
        _settingsAvailable = passwordPolicyParser.isNotNull();

        _isNumericCharacterRequired = _settingsAvailable && passwordPolicyParser.getBoolean(
                "isNumericCharacterRequired", false);
        _isUppercaseCharacterRequired = _settingsAvailable && passwordPolicyParser.getBoolean(
                "isUppercaseCharacterRequired", false);
        _isSpecialCharacterRequired = _settingsAvailable && passwordPolicyParser.getBoolean(
                "isSpecialCharacterRequired", false);
        // A policy node without "minimumLength" also gives 0 here.
        _minLength = _settingsAvailable ? passwordPolicyParser.getInteger(
                "minimumLength", 0) : 0;
    }

    public String getPwdPolicyHint(final MibetroContext context, boolean isPwdExpired) {
        // Without policy settings, the expiry prefix is skipped too and the server hint is
        // returned as it came.
        if (!_settingsAvailable) {
            return _hint;
        }

        final String newLn = System.lineSeparator();

        final StringBuilder pwdPolicyHint = new StringBuilder();

        // Prefix
        if (isPwdExpired) {
            pwdPolicyHint.append(context.getStringFromResId(R.string.Login_Value_PasswordExpired));
            // Two separators leave one blank line between the prefix and the intro.
            pwdPolicyHint.append(newLn).append(newLn);
        }
        // Intro lead to bullet list
        pwdPolicyHint.append(context.getStringFromResId(R.string.Login_Value_PasswordPolicyRequirements));
        pwdPolicyHint.append(newLn).append(newLn);

        // Bullet list
        final List<String> pwdPolicyBulletList = new ArrayList<>();

        // The length line is always added, even for a length of 0, so the list is never empty. The
        // optional lines follow in the fixed order numeric, uppercase, special. For example, a
        // length of 8 with only uppercase required gives two lines.
        final String sMinLengthRequirementHint =
                context.getStringFromResId(R.string.Login_Value_PasswordPolicyMinLengthRequirement_1, LS.formatInteger(_minLength));
        pwdPolicyBulletList.add(sMinLengthRequirementHint);

        if (_isNumericCharacterRequired) {
            pwdPolicyBulletList.add(context.getStringFromResId(R.string.Login_Value_PasswordPolicyNumericCharacterRequirement));
        }
        if (_isUppercaseCharacterRequired) {
            pwdPolicyBulletList.add(context.getStringFromResId(R.string.Login_Value_PasswordPolicyUppercaseCharacterRequirement));
        }
        if (_isSpecialCharacterRequired) {
            pwdPolicyBulletList.add(context.getStringFromResId(R.string.Login_Value_PasswordPolicySpecialCharacterRequirement));
        }
        // Lines are joined by single separators, so the text ends without a trailing separator.
        pwdPolicyHint.append(StringTools.joinCollection(pwdPolicyBulletList, newLn));
        return pwdPolicyHint.toString();
    }
}
