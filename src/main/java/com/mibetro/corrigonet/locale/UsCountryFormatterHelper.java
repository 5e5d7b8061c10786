/*
 * Formats phone numbers in the US style for display, and turns those exact display forms back into
 * plain digits for editing.
 */
package com.mibetro.corrigonet.locale;

import com.mibetro.common.Tools;

/**
 * Helper class for formatting/editing phone numbers for US country ONLY
 */
final class UsCountryFormatterHelper {
    public static String PHONE_NUMBER_HINT = "(xxx) xxx-xxxx";

    private UsCountryFormatterHelper() {
        // Do nothing
    }

    public static String formatPhoneNumber(String phoneNumberValue) {
        if (Tools.isEmpty(phoneNumberValue)) {
            return phoneNumberValue;
        }
        // Removes plus signs, parentheses, dashes, dots, spaces, tabs and line breaks. If anything
        // other than digits remains, the input is returned unchanged.
        String temp = phoneNumberValue.replaceAll("[+()\\-. \\t\\r\\n]", "");
        if (!temp.matches("^\\d+$")) {
            // If there are other characters than spaces, parentheses, dashes, dots,
            // or digits, phone number should not be filtered.
            return phoneNumberValue;
        }
        // Only 10, 11 and 12 digits are reshaped. For example, 555.123.4567 becomes (555) 123-4567
        // and 15551234567 becomes +1 (555) 123-4567. Other lengths are returned as given.
        switch (temp.length()) {
        case 10:
            return temp.replaceFirst("^(.{3})(.{3})(.{4})$", "($1) $2-$3");
        case 11:
            return temp.replaceFirst("^(.{1})(.{3})(.{3})(.{4})$", "+$1 ($2) $3-$4");
        case 12:
            return temp.replaceFirst("^(.{2})(.{3})(.{3})(.{4})$", "+$1 ($2) $3-$4");
        }
        return phoneNumberValue;
    }

    public static String formatPhoneNumberForEditing(String phoneNumberValue) {
        if (Tools.isEmpty(phoneNumberValue)) {
            return phoneNumberValue;
        }
        String tmp;
        // Only the three display shapes produced by formatPhoneNumber are reduced to digits, so +1
        // (555) 123-4567 becomes 15551234567 and the plus is dropped. Anything else is returned as
        // typed.
        if (
               phoneNumberValue.matches("\\(\\d{3}\\) \\d{3}-\\d{4}")
            || phoneNumberValue.matches("\\+\\d{1} \\(\\d{3}\\) \\d{3}-\\d{4}")
            || phoneNumberValue.matches("\\+\\d{2} \\(\\d{3}\\) \\d{3}-\\d{4}")) {
            tmp = phoneNumberValue.replaceAll("\\D", "");
        } else {
        	tmp = phoneNumberValue;
        }
        return tmp;
    }
}
