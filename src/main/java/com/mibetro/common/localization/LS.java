/*
 * Holds text whose final String is produced only when a Context is supplied. Static factories
 * build the package-private subclasses for plain text, resources, format strings, numbers, money,
 * dates, durations and time intervals, and concat and join combine them. Each subclass implements
 * toString(Context) for display, isEmpty(Context) for emptiness checks and toDebugString for logs.
 * The no-argument toString throws, so any use of an LS as a plain String fails at runtime.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.locale.KnownCurrencyFormat;
import com.mibetro.corrigonet.locale.KnownDateFormat;
import com.mibetro.corrigonet.locale.KnownDurationFormat;
import com.mibetro.corrigonet.locale.KnownNumberFormat;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.locale.currency.CurrencyValue;
import com.mibetro.customerportal.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class LS implements Serializable {

    private static final long serialVersionUID = -2314713375522201447L;

    public static final LS EMPTY_STRING = fromString("");
    public static final LS SPACE = fromString(" ");
    public static final LS NEW_LINE = fromString("\n");
    public static final LS NEW_LINE_NEW_LINE = fromString("\n\n");
    /**
     * The shared constants are created when the class loads, but N_A keeps only the resource id,
     * so its text is looked up each time it is rendered with a Context.
     */
    public static final LS N_A = fromResId(R.string.Cmn_Value_NotApplicable);
    public static final LS EMPTY_FIELD_VALUE = LS.fromString("--");

    /**
     * Set per instance from the runtime class, so it holds the subclass name, for example
     * com.mibetro.common.localization.LSString, not LS.
     */
    protected final String TAG = getClass().getName();

    /**
     * LSConcat keeps the array it is given, so a caller that passes an existing array must not
     * change it afterwards.
     */
    public static LS concat(LS... items) {
        return new LSConcat(items);
    }

    /**
     * Formats decimal value using specified format type.
     * If decimal is null then this will return n/a field.
     */
    private static LS formatDecimal(BigDecimal decimal, KnownNumberFormat format) {
        // A null decimal returns the shared N_A constant instead of an empty LSDecimal, so the
        // user sees the not-applicable text.
        if (decimal == null) {
            return N_A;
        }
        return new LSDecimal(decimal, format);
    }

    public static LS formatDecimalCustomField(BigDecimal decimal) {
        return formatDecimal(decimal, KnownNumberFormat.DecimalCustomField);
    }

    public static LS formatDecimalPercentage(BigDecimal decimal) {
        return formatDecimal(decimal, KnownNumberFormat.DecimalQuantityPercentage);
    }

    public static LS formatDecimalQuantity(BigDecimal decimal) {
        return formatDecimal(decimal, KnownNumberFormat.DecimalQuantity);
    }

    /**
     * The result always reports non-empty, so even 0 is shown as a value.
     */
    public static LS formatInteger(long value) {
        return new LSInteger(value);
    }

    public static LS formatMoney(CurrencyValue value) {
        return new LSMoney(value, KnownCurrencyFormat.Money);
    }

    public static LS formatMoney(BigDecimal value, CurrencyContext ctx) {
        return formatMoney(new CurrencyValue(value, ctx));
    }

    /**
     * The editing variants apply a plain number format with no currency context and return N_A for
     * null. formatMoney and formatRate instead wrap the value in a CurrencyValue and apply a
     * currency format.
     */
    public static LS formatMoneyForEditing(BigDecimal decimal) {
        return formatDecimal(decimal, KnownNumberFormat.Money);
    }

    public static LS formatRate(BigDecimal value, CurrencyContext ctx) {
        return new LSMoney(new CurrencyValue(value, ctx), KnownCurrencyFormat.Rate);
    }

    public static LS formatRateForEditing(BigDecimal decimal) {
        return formatDecimal(decimal, KnownNumberFormat.Rate);
    }

    public static LS fromDate(long dateTime, KnownDateFormat format) {
        return new LSDate(dateTime, format);
    }

    public static LS fromDate(DateWithTimezone date, KnownDateFormat format) {
        return new LSDateWithTimezone(date, format);
    }

    /**
     * The value is checked by DateTools.assertValueIsDateWithoutTime when the LSDateWithoutTime is
     * constructed, not when it is shown.
     */
    public static LS fromDateWithoutTime(long dateWithoutTime, KnownDateFormat format) {
        return new LSDateWithoutTime(dateWithoutTime, format);
    }

    public static LS fromDuration(int totalMin, KnownDurationFormat format) {
        return new LSDuration(totalMin, format);
    }

    /**
     * @param formatString format string
     * @param replacements replacements for format string.
     */
    public static LS fromFormatString(String formatString, Serializable... replacements) {
        return new LSFormatString(formatString, replacements);
    }

    /**
     * @param stringResId string resources id
     * @param replacements replacements for format string.
     */
    public static LS fromResId(int stringResId, Serializable... replacements) {
        return new LSResource(stringResId, replacements);
    }

    public static LS fromString(String string) {
        return new LSString(string);
    }

    public static LS fromTimeInterval(DateWithTimezone start, DateWithTimezone end, KnownDateFormat dateFormat, KnownDateFormat timeFormat, boolean showDateForSameDay) {
        return new LSTimeInterval(start, end, dateFormat, timeFormat, showDateForSameDay);
    }

    /**
     * Puts the separator only between items: A, B, C becomes A, sep, B, sep, C, and one item gives
     * just that item. No items give an empty concatenation, which isEmpty reports as empty. The
     * same separator instance fills every gap.
     */
    public static LS join(LS separator, Iterable<LS> items) {
        final List<LS> list = new ArrayList<>();
        for (LS item : items) {
            if(list.size() > 0) {
                list.add(separator);
            }
            list.add(item);
        }
        return concat(list.toArray(new LS[0]));
    }

    /**
     * Returns debug representation of the value, or "null" for null.
     */
    public static String toDebugString(LS localizedString) {
        // Handles null here because the instance method cannot be called on a null reference.
        if(localizedString == null) {
            return "null";
        }
        else {
            return localizedString.toDebugString();
        }
    }

    /**
     * Callback that converts localized string to string.
     */
    public abstract String toString(Context context);

    /**
     * Returns human readable value of this LS.
     */
    public abstract String toDebugString();

    /**
     * Checks that value is empty.
     */
    public abstract boolean isEmpty(Context context);

    /**
     * If value or n/a. Null is valid value and return n/a.
     */
    public static LS valueOrNA(Context context, LS value) {
        // Unlike the other overloads, emptiness here is decided by Tools.isEmpty with the Context.
        return Tools.isEmpty(context, value) ? N_A : value;
    }

    /**
     * If value or n/a. Null is valid value and return n/a.
     */
    public static LS valueOrNA(Displayable value) {
        // Only null is replaced; the LS from getDisplayableName is returned as is, even if it
        // renders empty.
        return value == null ? N_A : value.getDisplayableName();
    }

    /**
     * If value or n/a. Null is valid value and return n/a.
     */
    public static LS valueOrNA(String value) {
        // A non-empty string is wrapped in a new LSString.
        return Tools.isEmpty(value) ? N_A : LS.fromString(value);
    }

    @Override
    public String toString() {
        // Any implicit conversion, such as "x" + ls or passing an LS where a String is expected,
        // ends up here. Display text needs toString(Context), and logs need toDebugString.
        throw new RuntimeException("Attempt to show string without localization. " + toDebugString());
    }
}
