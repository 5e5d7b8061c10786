/*
 * Key listener that limits typing to ASCII digits, the locale's own digits and, optionally, the
 * formatter's minus sign and the locale's decimal separator. NumberKeyListener's filter first
 * drops characters outside that set. This class then also removes a sign that is not the very
 * first character or that already exists, and any separator beyond the first. The input type it
 * reports uses the same sign and decimal flags.
 */
package com.mibetro.common.ui.inputfilters;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.Formatter;

import java.text.DecimalFormatSymbols;

public class LocalizedDecimalKeyListener extends NumberKeyListener {
    private final boolean _allowSign;
    private final boolean _allowDecimalPoint;
    private final char _signChar;
    private final char _decimalPointChar;
    private final char[] _accepted;

    public LocalizedDecimalKeyListener(MibetroContext context, boolean allowSign, boolean allowDecimalPoint) {
        _allowSign = allowSign;
        _allowDecimalPoint = allowDecimalPoint;

        Formatter formatter = context.getFormatter();
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(formatter.getFormatLocale());
        // The sign comes from the context's formatter, while the separator comes from the symbols
        // of the formatter's locale.
        _signChar = formatter.getMinusSign();
        _decimalPointChar = formatSymbols.getDecimalSeparator();

        _accepted = createAcceptedCharsArray(formatSymbols, _allowSign, _signChar, _allowDecimalPoint, _decimalPointChar);
    }

    /**
     * Appends ten consecutive characters starting at first, for example '0' to '9'.
     */
    private static void appendDecimalDigits(StringBuilder sb, char first) {
        for (char c = first; c < first + 10; c++) {
            sb.append(c);
        }
    }

    private static char[] createAcceptedCharsArray(DecimalFormatSymbols formatSymbols, boolean allowSign, char signChar, boolean allowDecimalPoint, char decimalPointChar) {
        StringBuilder sb = new StringBuilder();
        appendDecimalDigits(sb, '0');
        char zeroDigit = formatSymbols.getZeroDigit();
        // The locale's digit range is added only when it differs from ASCII, so no digit appears
        // twice.
        if (zeroDigit != '0') {
            appendDecimalDigits(sb, zeroDigit);
        }
        if (allowSign) {
            sb.append(signChar);
        }
        if (allowDecimalPoint) {
            sb.append(decimalPointChar);
        }
        return sb.toString().toCharArray();
    }

    private boolean isDecimalPointChar(char ch) {
        return ch == _decimalPointChar;
    }

    private boolean isSignChar(char ch) {
        return ch == _signChar;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        // With neither sign nor separator allowed, those characters are not in the accepted set,
        // so the base filtering is enough.
        if (!_allowSign && !_allowDecimalPoint) {
            return filtered;
        }
        if (filtered != null){
            source = filtered;
            start = 0;
            end = filtered.length();
        }
        SpannableStringBuilder destStringBuilder = null;
        int destLen = dest.length();
        // find positions of the sign and decimal separator chars already in dest
        int signPos = -1;
        int decimalPointPos = -1;
        int i;
        char ch;
        // Records where a sign and a separator already sit in the text before the insertion point.
        for (i = 0; i < dstart; i++) {
            ch = dest.charAt(i);
            if (isSignChar(ch)) {
                signPos = i;
            }else if(isDecimalPointChar(ch)){
                decimalPointPos = i;
            }
        }
        // A sign after the replaced range means the inserted text would come before it, so the
        // whole insertion is rejected.
        for (i = dend; i < destLen; i++) {
            ch = dest.charAt(i);
            if (isSignChar(ch)) {
                return "";
            }else if (isDecimalPointChar(ch)) {
                decimalPointPos = i;
            }
        }

        // Walks the insertion backwards so that deleting a character never shifts the positions
        // still to be visited. A sign survives only as the first inserted character at position 0
        // with no earlier sign. Example: pasting "1.2.3" into empty text keeps the last '.' and
        // removes the first, giving "1.23".
        for (i = end - 1; i >= start; i--) {
            ch = source.charAt(i);
            boolean duplicate;
            if (isSignChar(ch)) {
                duplicate = i != start || dstart != 0 || signPos >= 0;
                if (!duplicate) {
                    signPos = i;
                }
            } else if (isDecimalPointChar(ch)) {
                duplicate = decimalPointPos >= 0;
                if (!duplicate) {
                    decimalPointPos = i;
                }
            }else{
                duplicate = false;
            }
            if (duplicate) {
                // A single inserted duplicate is rejected with "" rather than by building a copy.
                if (end == start + 1) {
                    return ""; // reject the single inserted char
                }
                if (destStringBuilder == null){
                    destStringBuilder = new SpannableStringBuilder(source, start, end);
                }
                destStringBuilder.delete(i-start, i+1-start);
            }
        }
        // Null means the base filter accepted the insertion and nothing was removed here, so the
        // insertion is kept unchanged.
        return destStringBuilder != null ? destStringBuilder : filtered;
    }

    @Override
    public char[] getAcceptedChars() {
        return _accepted;
    }

    public char getDecimalPointChar() {
        return _decimalPointChar;
    }

    public char getSignChar() {
        return _signChar;
    }

    /**
     * @see android.text.InputType for all possible options
     */
    @Override
    public int getInputType() {
        // The flags are OR'd into the number class, so for example a signed decimal field reports
        // both TYPE_NUMBER_FLAG_SIGNED and TYPE_NUMBER_FLAG_DECIMAL.
        return InputType.TYPE_CLASS_NUMBER
                | (_allowSign ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0)
                | (_allowDecimalPoint ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
    }
}
