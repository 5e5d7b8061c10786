/*
 * Adds whole-value checks on top of the localized key listener. After the parent has removed
 * disallowed or duplicate characters, the filter rebuilds the text the edit would produce. It
 * accepts the edit only if that text passes the total length, digits after the separator, digits
 * before the separator and min/max limits. Settings come through the fluent Builder, which the
 * private constructor copies field by field, and the static factories are preset configurations;
 * values are parsed with the context's format locale.
 */
package com.mibetro.common.ui.inputfilters;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.KeyListener;

import com.mibetro.common.Tools;
import com.mibetro.corrigonet.MibetroContext;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class DecimalInputFilter extends LocalizedDecimalKeyListener {

    private final MibetroContext _context;
    private boolean _allowSigned;
    private boolean _allowDecimal;
    private int _totalLength;
    private int _beforeDot;
    private int _afterDot;
    /**
     * A null bound means that side of the range is not checked.
     */
    private BigDecimal _minValue;
    private BigDecimal _maxValue;

    //=========================================================================

    public static DecimalInputFilter create7xMoneyCustomFieldPrecisionFilter(MibetroContext context) {
        // No digit limit before the separator is set, so only the min/max range caps the integer
        // part; at most two decimals can be typed.
        return new Builder()
                .setAllowSigned(true)
                .setAfterDot(2)
                .setMinValue(new BigDecimal("-99999999999.9999"))
                .setMaxValue(new BigDecimal("99999999999.9999"))
                .build(context);
    }

    public static DecimalInputFilter create7xFloatCustomFieldPrecisionFilter(MibetroContext context) {
        return new Builder()
                .setAllowSigned(true)
                .setAfterDot(6)
                .setMinValue(new BigDecimal("-100000000000"))
                .setMaxValue(new BigDecimal("100000000000"))
                .build(context);
    }

    /**
     * Unsigned, with at most 9 digits before the separator and 2 after, and no range check.
     */
    public static DecimalInputFilter create7xNteFilter(MibetroContext context) {
        return new Builder()
                .setAllowSigned(false)
                .setBeforeDot(9)
                .setAfterDot(2)
                .build(context);
    }

    public static DecimalInputFilter createCostPriceFilter(MibetroContext context, int afterDot) {
        return new Builder()
                .setAllowSigned(true)
                .setBeforeDot(7)
                .setAfterDot(afterDot)
                .build(context);
    }

    /**
     * When allowDecimal is false, the parent listener does not accept the separator key at all.
     */
    public static DecimalInputFilter createCostQuantityFilter(MibetroContext context, boolean allowDecimal) {
        return new Builder()
                .setAllowSigned(false)
                .setAllowDecimal(allowDecimal)
                .setBeforeDot(7)
                .setAfterDot(2)
                .build(context);
    }

    public static DecimalInputFilter createMaterialsQuantityFilter(MibetroContext context) {
        return createCostQuantityFilter(context, true);
    }

    // constructors
    //----------------------------------------------------------------------------
    private DecimalInputFilter(MibetroContext context, Init<?> init) {
        // The parent gets the same sign and decimal flags, so its per-key filtering agrees with
        // the checks made here.
        super(context, init._allowSigned, init._allowDecimal);

        _context = context;
        _allowSigned = init._allowSigned;
        _allowDecimal = init._allowDecimal;
        _totalLength = init._totalLength;
        _beforeDot = init._beforeDot;
        _afterDot = init._afterDot;
        _minValue = init._minValue;
        _maxValue = init._maxValue;
    }

    //----------------------------------------------------------------------------
    private static final int IGNORE_CHECK = 0;

    /**
     * The self-typed generic lets each setter return the concrete builder type for chaining. The
     * defaults allow a sign and a decimal point and set no limits.
     */
    public static abstract class Init<T extends Init<T>> {
        private boolean _allowSigned = true;
        private boolean _allowDecimal = true;
        private int _totalLength = IGNORE_CHECK;
        private int _beforeDot = IGNORE_CHECK;
        private int _afterDot = IGNORE_CHECK;
        private BigDecimal _minValue = null;
        private BigDecimal _maxValue = null;

        public abstract T self();

        public T setAllowSigned(boolean allowSigned) {
            _allowSigned = allowSigned;
            return self();
        }

        public T setAllowDecimal(boolean allowDecimal) {
            _allowDecimal = allowDecimal;
            return self();
        }

        public T setTotalLength(int totalLength) {
            _totalLength = totalLength;
            return self();
        }

        public T setBeforeDot(int beforeDot) {
            _beforeDot = beforeDot;
            return self();
        }

        public T setAfterDot(int afterDot) {
            _afterDot = afterDot;
            return self();
        }

        public T setMinValue(BigDecimal minValue) {
            _minValue = minValue;
            return self();
        }

        public T setMaxValue(BigDecimal maxValue) {
            _maxValue = maxValue;
            return self();
        }

        public DecimalInputFilter build(MibetroContext context) {
            return new DecimalInputFilter(context, this);
        }
    }

    public static class Builder extends Init<Builder> {

        @Override
        public Builder self() {
            return this;
        }
    }

    //----------------------------------------------------------------------------
    private boolean checkAfterDot(String value) {
        if (_afterDot == IGNORE_CHECK) {
            return true;
        }
        int dotPos = value.indexOf(getDecimalPointChar());
        if (-1 == dotPos) {
            return true;
        }
        int dotPosLast = value.lastIndexOf(getDecimalPointChar());
        if (dotPos != dotPosLast) {
            // more than one dot
            return false;
        }
        return value.length() - dotPosLast <= _afterDot + 1;
    }

    private boolean isValid(String val) {
        if (Tools.isEmpty(val)) {
            return true;
        }
        // The length counts sign and separator characters as well as digits.
        if (_totalLength != IGNORE_CHECK && val.length() > _totalLength) {
            return false;
        }
        if (!checkAfterDot(val)) {
            return false;
        }
        if (_beforeDot != IGNORE_CHECK) {
            // check BeforeDot
            // [+-]?               - sign - optional
            // \\d{0,maxBeforePlaces}      - max digits before dot
            // (\\%3$s.*)?         - rest - optional
            final String reSign = _allowSigned ? "(\\" + getSignChar() + ")?" : "";
            final String reBefore = "\\d{0,%2$d}";
            final String reAfter = "(\\%3$s.*)?";
            final String pattern = "^%1$s" + reBefore + reAfter + "$";
            // Example: beforeDot 7, sign '-' and separator '.' produce "^(\-)?\d{0,7}(\..*)?$", so
            // "-1234567.5" matches and "12345678" does not. The sign and separator are escaped
            // with a backslash so they match literally.
            final String regex = String.format(Locale.ROOT, pattern,
                    reSign,
                    _beforeDot,
                    getDecimalPointChar()
            );
            if (!val.matches(regex)) {
                return false;
            }
        }

        BigDecimal value;
        try {
            // Parsing to BigDecimal keeps the typed digits exact for the range comparison, using
            // the separator of the context's format locale.
            DecimalFormat df = new DecimalFormat();
            df.setDecimalFormatSymbols(new DecimalFormatSymbols(_context.getFormatLocale()));
            df.setParseBigDecimal(true);
            value = (BigDecimal)df.parse(val);
        } catch (ParseException ignore) {
            // A lone sign and/or decimal point is an incomplete entry still being typed.
            String partial = val.startsWith(String.valueOf(getSignChar())) ? val.substring(1) : val;
            return partial.isEmpty() || partial.equals(String.valueOf(getDecimalPointChar()));
        }

        // Both bounds are inclusive: a value equal to min or max passes.
        if (_minValue != null && _minValue.compareTo(value) > 0) {
            return false;
        }
        if (_maxValue != null && _maxValue.compareTo(value) < 0) {
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------------------
    /**
     * Please be careful using this InputFilter. This filter continuously validates
     * current EditText value. It uses Context.getFormatLocale() to parse the value.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // If the parent listener changed the insertion, its result becomes the new source so that
        // the candidate text matches what would really be inserted.
        CharSequence tmp = super.filter(source, start, end, dest, dstart, dend);
        if (tmp != null) {
            source = tmp;
            start = 0;
            end = tmp.length();
        }

        String whole = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());

        if (isValid(whole)) {
            // On rejection the replaced part of dest is returned, so the edit becomes a no-op
            // instead of deleting the selection.
            return new SpannableStringBuilder(source, start, end);
        }
        return dest.subSequence(dstart, dend);
    }

    public KeyListener getKeyListener(){
        // The returned listener allows the separator whenever afterDot is positive, whatever
        // allowDecimal is set to.
        return new LocalizedDecimalKeyListener(_context, _allowSigned, _afterDot>0);
    }
}
