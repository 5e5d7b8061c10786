/*
 * Converts custom field values between the strings the server stores and what the app shows or
 * edits. Dates use a month/day/year pattern and times a 12-hour clock with an AM/PM marker, both
 * with Locale.ROOT so the text does not depend on the device language. The shared formatters serve
 * both parsing and formatting. URL values arrive as an XML anchor element and are split into a
 * display text and a link. Parsing failures fall back to showing the raw server string, or to the
 * current time when editing.
 */
package com.mibetro.customerportal.ui.customfields;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.R;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CfTools {

    public static final int TEXT_FIELD_MAX_LENGTH = 3072;
    public static final int STRING_FIELD_MAX_LENGTH = 256;
    public static final int URL_MAX_DISPLAYABLE_LENGTH = 100;

    private static final int TEXT_FIELD_TRUNCATED_VIEW_APPROX_MAX_LENGTH = 256;
    private static final String TAG = "CfTools";
    private final static String SERVER_DATE_FORMAT = "M/d/yyyy";
    private final static String SERVER_TIME_FORMAT = "h:mm a";
    /**
     * Parsing uses a ParsePosition, so a string that does not match yields null rather than an
     * exception.
     */
    private static final SimpleDateFormat SERVER_DATE_FORMATTER = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ROOT);
    private static final SimpleDateFormat SERVER_TIME_FORMATTER = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.ROOT);

    private CfTools() {
    }

    public static LS getDisplayableValue(String serverValue, CustomFieldType fieldType, CurrencyContext currencyContext, boolean applySmartLengthTruncation) {
        // Pick lists are rejected up front, before an empty value is even checked, so callers must
        // handle them separately.
        if (CustomFieldType.PICK_LIST == fieldType)
            throw new IllegalArgumentException("Pick list is not supported as a type param");

        if (Tools.isEmpty(serverValue)) {
            return LS.EMPTY_STRING;
        }
        if (fieldType == null) {
            return LS.fromString(serverValue);
        }
        switch (fieldType) {
            case BOOL:
                // Any non-empty value other than "1" shows as No.
                return LS.fromResId("1".equals(serverValue) ? R.string.Cmn_Value_Yes : R.string.Cmn_Value_No);
            case MONEY:
                try {
                    // BigDecimal rejects surrounding spaces, so a value like " 12.5" falls to the
                    // catch and is shown trimmed but unformatted.
                    return LS.formatMoney(new BigDecimal(serverValue), currencyContext);
                } catch (NumberFormatException e) {
                    return LS.fromString(serverValue.trim());
                }
            case INTEGER:
                try {
                    return LS.formatDecimalCustomField(new BigDecimal(serverValue));
                } catch (NumberFormatException e) {
                    return LS.fromString(serverValue.trim());
                }
            case FLOAT: {
                try {
                    return LS.formatDecimalCustomField(new BigDecimal(serverValue));
                } catch (NumberFormatException e) {
                    return LS.fromString(serverValue.trim());
                }
            }
            case DATE: {
                final Date date = parseDateValueFromServerString(serverValue);
                // An unparsable date is shown as the raw string, untrimmed.
                return date != null ? DateTools.formatDate(date.getTime()) : LS.fromString(serverValue);
            }
            case TIME: {
                final Date date = parseTimeValueFromServerString(serverValue);
                return date != null ? DateTools.formatTime(date.getTime()) : LS.fromString(serverValue);
            }
            case URL:
                return LS.fromString(getUrlFieldDisplayableValue(serverValue));
            case TEXT: {
                final String trimmedValue = serverValue.trim();
                // Smart truncation shortens long text to about 256 characters for compact views;
                // without it the full trimmed text is shown.
                return LS.fromString(
                        applySmartLengthTruncation
                                ? StringTools.truncateStringSmart(trimmedValue, TEXT_FIELD_TRUNCATED_VIEW_APPROX_MAX_LENGTH)
                                : trimmedValue
                );
            }
            default:
                return LS.fromString(serverValue.trim());
        }
    }

    public static long getEditDateValueFromServerString(String serverValue) {
        final Date date = parseDateValueFromServerString(serverValue);
        // Falls back to the current local time so the editor opens with a usable value when the
        // field is empty or unparsable.
        return date != null ? date.getTime() : CurrentTimeProvider.currentLocalTime();
    }

    public static long getEditTimeValueFromServerString(String serverValue) {
        final Date date = parseTimeValueFromServerString(serverValue);
        return date != null ? date.getTime() : CurrentTimeProvider.currentLocalTime();
    }

    public static String getServerStringForDate(long time) {
        return SERVER_DATE_FORMATTER.format(new Date(time));
    }

    public static String getServerStringForTime(long time) {
        return SERVER_TIME_FORMATTER.format(new Date(time));
    }

    public static String getUrlFieldDisplayableValue(String serverValue) {
        return Tools.truncateString(getUrlFieldDisplayableValueImpl(serverValue), URL_MAX_DISPLAYABLE_LENGTH, true);
    }

    private static String getUrlFieldDisplayableValueImpl(String serverValue) {
        final Pair<String, String> parseResult = parseUrlFieldValue(serverValue);
        // Prefers the anchor text and falls back to the link; for example, an anchor with empty
        // text shows its href.
        return Tools.isEmpty(parseResult.first) ? parseResult.second : parseResult.first;
    }

    public static String getUrlFieldValue(String serverValue) {
        final Pair<String, String> parseResult = parseUrlFieldValue(serverValue);
        return parseResult.second;
    }

    @Nullable
    public static Date parseDateValueFromServerString(String serverValue) {
        if (Tools.isEmpty(serverValue)) {
            return null;
        }
        return SERVER_DATE_FORMATTER.parse(serverValue, new ParsePosition(0));
    }

    @Nullable
    public static Date parseTimeValueFromServerString(String serverValue) {
        if (Tools.isEmpty(serverValue)) {
            return null;
        }
        return SERVER_TIME_FORMATTER.parse(serverValue, new ParsePosition(0));
    }

    /**
     * @return Pair, where first is "display"-value, and second is a link
     */
    private static Pair<String, String> parseUrlFieldValue(String serverValue) {
        // Empty input yields empty text and link, so the display falls back to an empty link.
        if (Tools.isEmpty(serverValue))
            return new Pair<>("", "");
        String link;
        String text;
        try {
            final XmlResponseElement root = XmlResponseElement.createFromString(serverValue);
            root.requireStartTag("a");
            link = root.getAttributeValue("href");
            text = root.nextText();
        } catch (XmlResponseElement.XmlResponseParseException e) {
            // On failure the whole string is treated as the link with no text, so it is both
            // displayed and used as the link.
            Log.e(TAG, "Failed to parse URL custom field value: " + serverValue);
            link = serverValue;
            text = null;
        }
        return new Pair<>(text, link);
    }
}
