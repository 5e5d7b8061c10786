/*
 * Android input filter that rejects any edit whose resulting text is not a BigDecimal inside the
 * inclusive range from min to max. It rebuilds the full text from the destination before the edit,
 * the inserted source and the destination after it, then parses that text. It returns null to
 * accept the edit or "" to drop the inserted characters.
 */
package com.mibetro.common.ui.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;

public class BigDecimalFilter implements InputFilter {
    private BigDecimal _min;
    private BigDecimal _max;

    public BigDecimalFilter(BigDecimal min, BigDecimal max) {
        _min = min;
        _max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions are always allowed, even when they leave text that is out of range or cannot
        // be parsed.
        if (source.length() == 0) {
            return null; // deletion fine
        }

        StringBuilder builder = new StringBuilder();
        builder.append(dest.subSequence(0, dstart));
        builder.append(source.subSequence(start, end));
        builder.append(dest.subSequence(dend, dest.length()));

        BigDecimal input;
        try {
            input = new BigDecimal(builder.toString());
        } catch (NumberFormatException nfe) {
            // Text that does not parse as a number, such as a lone "-", is rejected, so a sign
            // cannot be typed first.
            return "";
        }
        if (_min.compareTo(input) <= 0 && _max.compareTo(input) >= 0) {
            return null; // OK
        }
        return "";
    }
}
