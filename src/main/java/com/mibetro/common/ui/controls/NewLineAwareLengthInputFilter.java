/*
 * Input filter that caps text length as measured by StringTools.newLineAwareLength. Helpers swap a
 * platform LengthFilter for one of these with the same maximum. EditText calls the TextView helper
 * during construction, so an XML max length is counted this way too.
 */
package com.mibetro.common.ui.controls;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.common.utils.tools.StringTools;

import java.lang.reflect.Field;

/**
 * This class is used to properly determine maximal length of text taking into account new line symbols.
 */
public class NewLineAwareLengthInputFilter implements InputFilter {

    private static final String TAG = NewLineAwareLengthInputFilter.class.getSimpleName();

    private final int _maxLength;

    public NewLineAwareLengthInputFilter(int maxLength) {
        _maxLength = maxLength;
    }

    public static InputFilter convertStandardLengthFilter(InputFilter.LengthFilter filter) {
        try {
            // The maximum is read from LengthFilter's private mMax field by reflection. If that
            // fails, the error is logged and the original filter is returned, so the limit still
            // applies with standard counting.
            Field field = InputFilter.LengthFilter.class.getDeclaredField("mMax");
            field.setAccessible(true);
            int value = (Integer) field.get(filter);
            return new NewLineAwareLengthInputFilter(value);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get max length from lengthFilter", e);
            return filter;
        }
    }

    public static void convertStandardLengthFilter(TextView editText) {
        editText.setFilters(convertStandardLengthFilter(editText.getFilters()));
    }

    public static InputFilter[] convertStandardLengthFilter(InputFilter[] filters) {
        // Only the first LengthFilter is replaced, and only in a copy; if none is present, the
        // same array is returned.
        for (int i = 0; i < filters.length; i++) {
            InputFilter filter = filters[i];
            if (filter instanceof LengthFilter) {
                InputFilter[] result = new InputFilter[filters.length];
                System.arraycopy(filters, 0, result, 0, filters.length);
                result[i] = convertStandardLengthFilter((LengthFilter) filter);
                return result;
            }
        }
        return filters;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        // An empty source means a deletion, and returning null accepts it unchanged.
        if (source.length() == 0) {
            return null;
        }
        String destStr = destStart > 0 ? dest.subSequence(0, destStart).toString() : "";
        String destEndStr = destEnd < dest.length() ? dest.subSequence(destEnd, dest.length()).toString() : "";
        // Remaining capacity counts only the text kept around the replaced range. For example, a
        // maximum of 10 with 8 units kept leaves 2, and newLineAwareTruncate cuts the source to 2;
        // a result of 0 or less rejects the insert with an empty string.
        int remaining = _maxLength - (StringTools.newLineAwareLength(destStr) + StringTools.newLineAwareLength(destEndStr));
        if (remaining <= 0) {
            return "";
        } else {
            return StringTools.newLineAwareTruncate(source, remaining);
        }
    }

    public int getMaxLength() {
        return _maxLength;
    }
}
