/*
 * Gathers string helpers for UI and request code: null-safe comparison and null/empty conversion,
 * padding, joining and splitting delimited lists, truncation with an ellipsis, and styled
 * Spannable text. Every join goes through joinCollection with a StringGetter per element, and each
 * split variant goes through splitList with a ValueGetter per non-empty segment. The public
 * variants therefore differ only in delimiter and element conversion. The newline-aware methods
 * count each LF not preceded by CR as two characters.
 */
package com.mibetro.common.utils.tools;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class StringTools {
    private static final String TAG = "StringTools";

    public static final String ELLIPSIS = "...";

    private StringTools() {
    }

    /**
     * Converts an element into the text joinCollection appends for it.
     */
    public interface StringGetter<T> {
        String getString(T obj);
    }

    /**
     * Converts one non-empty segment of a split string into a list element.
     */
    public interface ValueGetter<T> {
        T getValue(String value);
    }

    /**
     * Prepends pad repeat times, so appendStringAtStart("0", 2, "7") gives "007". A repeat of zero
     * or less returns source unchanged.
     */
    public static String appendStringAtStart(String pad, int repeat, String source) {
        for (int i = 0; i < repeat; i++) {
            source = pad.concat(source);
        }
        return source;
    }

    public static CharSequence emptyToNull(CharSequence s) {
        return isEmpty(s) ? null : s;
    }

    public static String emptyToNull(String s) {
        return isEmpty(s) ? null : s;
    }

    /**
     * Null-safe: two nulls are equal, and a single null is not equal to anything.
     */
    public static boolean equals(String s1, String s2) {
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        return s1.equals(s2);
    }

    public static Spannable getColoredText(BaseContext baseContext, LS str, int color) {
        return getColoredText(baseContext.getString(str), color);
    }

    /**
     * The span covers the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading over
     * text later inserted at either end.
     */
    private static Spannable getColoredText(CharSequence str, int color) {
        final Spannable spannable = new SpannableString(str);
        spannable.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static CharSequence getEmergencyText(CharSequence s, boolean isEmergency) {
        if (isEmergency) {
            return getColoredText(s, 0xFFE00000);
        }
        return s;
    }

    public static CharSequence getUrlStyledText(Context context, CharSequence s) {
        // Falls back to Color.BLUE when the theme defines no accent color.
        return getColoredText(s, UITools.fetchAccentColor(context, Color.BLUE));
    }

    public static boolean isEmpty(Context context, LS str) {
        return str == null || str.isEmpty(context);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String joinCollection(Collection<String> items, String separator) {
        return joinCollection(items, separator, new StringGetter<String>() {
            @Override
            public String getString(String obj) {
                return obj;
            }
        });
    }

    public static <T> String joinCollection(Collection<T> items, String separator,
                                            StringGetter<? super T> stringGetter) {
        // Null and empty collections give "", and no separator is written before the first
        // element.
        if (items == null || items.size() <= 0) {
            return "";
        }
        final StringBuilder res = new StringBuilder();
        boolean isFirst = true;
        for (T item : items) {
            if (isFirst) {
                isFirst = false;
            } else {
                res.append(separator);
            }
            res.append(stringGetter.getString(item));
        }
        return res.toString();
    }

    public static String joinIdsList(List<? extends BaseOnlineListDataObject> items) {
        return joinCollection(items, ",", new StringGetter<BaseOnlineListDataObject>() {
            @Override
            public String getString(BaseOnlineListDataObject obj) {
                // Each object contributes its server id, so objects with ids 3 and 5 become "3,5".
                return String.valueOf(obj.getServerId());
            }
        });
    }

    public static String joinIdsList(int[] ids) {
        // Boxes the ints so the primitive array can go through joinCollection.
        List<Integer> idsList = new ArrayList<>(ids.length);
        for (int id : ids) idsList.add(id);
        return joinCollection(idsList, ",", new StringGetter<Integer>() {
            @Override
            public String getString(Integer obj) {
                return String.valueOf(obj);
            }
        });
    }

    /**
     * Returns how many symbols the string has when every LF that is not
     * preceded by CR is counted as CRLF.
     *
     * @param s string
     */
    public static int newLineAwareLength(CharSequence s) {
        // Starting at zero rather than '\r' means a leading LF counts as two. "a\nb" and "a\r\nb"
        // both measure 4.
        char previousChar = 0;
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            char currChar = s.charAt(i);
            length++;
            if ((currChar == '\n') && (previousChar != '\r')) {
                length++;
            }
            previousChar = currChar;
        }
        return length;
    }

    /**
     * Truncates the string so that, with every LF that is not preceded by CR
     * counted as CRLF, no line break gets split.
     *
     * @param s      string
     * @param length how many symbols left after truncation
     */
    public static CharSequence newLineAwareTruncate(CharSequence s, final int length) {
        final StringBuilder sb = new StringBuilder();
        char previousChar = 0;
        // sb holds the CRLF-expanded text only for measuring, and the cut is made on the original
        // s. For "ab\ncd" with length 3, the LF expands sb to "ab\r\n" of 4, past the limit, so
        // cutIdx stays 2 and "ab" is returned. With length 4 the expanded LF fits exactly, and
        // "ab\n" is returned.
        for (int i = 0; i < s.length(); i++) {
            char currChar = s.charAt(i);
            if ((currChar == '\n') && (previousChar != '\r')) {
                sb.append('\r');
            }
            sb.append(currChar);
            if (sb.length() >= length) {
                int cutIdx = i;
                // The current character is kept only when the expanded text lands exactly on the
                // limit, and not when that character is a literal CR, so a CR is never left
                // without its LF.
                if ((sb.length() == length) && (sb.charAt(sb.length() - 1) != '\r')) {
                    cutIdx = i + 1;
                }
                s = s.subSequence(0, cutIdx);
                break;
            }
            previousChar = currChar;
        }
        // Text whose expanded length never reaches length is returned whole.
        return s;
    }

    /**
     * Maps a cursor in classNameStr onto changedString, which is located inside it by indexOf.
     * With changedString at offset 4, a cursor at 6 becomes 2, one at or before 4 becomes 0, and
     * one past its end is clamped to its length. A negative cursor passes through unchanged.
     */
    public static int normalizeCursorPos(String classNameStr, String changedString, int oldCursorPos) {
        if (Tools.isEmpty(changedString)) {
            return 0;
        }
        if (oldCursorPos < 0) {
            return oldCursorPos;
        }
        int classNameStart = classNameStr.indexOf(changedString);
        if (oldCursorPos <= classNameStart) {
            return 0;
        }
        if (oldCursorPos >= classNameStart + changedString.length()) {
            return changedString.length();
        }
        return oldCursorPos - classNameStart;
    }

    public static LS nvl(LS value) {
        return value == null ? LS.EMPTY_STRING : value;
    }

    public static CharSequence nvl(CharSequence value) {
        return value == null ? "" : value;
    }

    public static String nvl(String value) {
        return value == null ? "" : value;
    }

    /**
     * The odd extra space goes before the text: "ab" at width 5 has 3 spaces to place, 2 before
     * and 1 after, giving "  ab ". Text at least width long is returned as is.
     */
    public static String padCenter(String s, int width) {
        int inLen = s.length();
        if (width <= inLen) {
            return s;
        }
        int alignment = width - inLen;
        int left = alignment / 2;
        int right = alignment - left;
        StringBuilder b = new StringBuilder(width);
        for (int i = 0; i < right; i++) {
            b.append(' ');
        }
        b.append(s);
        for (int i = 0; i < left; i++) {
            b.append(' ');
        }
        return b.toString();
    }

    /**
     * padLeft("7", 3, '0') gives "007". Text already at least length long is returned unchanged.
     */
    public static String padLeft(String s, int length, char padChar) {
        int inputLength = s.length();
        if (length <= inputLength) {
            return s;
        }

        int padLength = length - inputLength;
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < padLength; i++) {
            out.append(padChar);
        }
        out.append(s);
        return out.toString();
    }

    public static List<String> splitDomainsList(String domains) {
        return splitList(domains, ";", new ValueGetter<String>() {
            @Override
            public String getValue(String value) {
                return value;
            }
        });
    }

    /**
     * Splits on '|', where a backslash escapes the next character: the backslash is deleted and i
     * steps over the escaped character. For "a\|b|c" the result is ["a|b", "c"]. A trailing '|'
     * adds no empty field, empty input gives an empty array, and a final lone backslash is kept.
     */
    public static String[] splitEscapedList(String s) {
        String[] values;
        List<String> list = new ArrayList<>();

        final StringBuilder copyString = new StringBuilder(s);
        int i = 0;
        while (copyString.length() > 0) {
            if ((i < copyString.length()) && (i + 1 < copyString.length()) &&
                    (copyString.charAt(i) == '\\')) {
                i++;
                copyString.delete(i - 1, i);
            } else if ((i == copyString.length()) || (copyString.charAt(i) == '|')) {
                // Reaching the end flushes the last field. Deleting through i also removes the
                // delimiter, and the scan then restarts at 0 on the remainder.
                list.add(copyString.toString().substring(0, i));
                i++;
                copyString.delete(0, Math.min(i, copyString.length()));
                i = 0;
            } else {
                i++;
            }
        }
        values = new String[list.size()];
        list.toArray(values);
        return values;
    }

    public static List<Integer> splitIntList(String ids) {
        return splitList(ids, ",", new ValueGetter<Integer>() {
            @Override
            public Integer getValue(String value) {
                // Integer.valueOf throws NumberFormatException for any segment that is not a plain
                // integer, including one with spaces.
                return Integer.valueOf(value);
            }
        });
    }

    /**
     * Empty segments are skipped, so ",1,,2," with "," gives [1, 2] and "" gives an empty list.
     * prevIdx advances one character past each match, which fits the one-character delimiters
     * passed here.
     */
    private static <T> List<T> splitList(String string, String delimeter,
                                         ValueGetter<T> valueGetter) {
        final ArrayList<T> result = new ArrayList<T>();
        int prevIdx = 0;
        int newIdx;
        for (; ; ) {
            newIdx = string.indexOf(delimeter, prevIdx);
            if (newIdx == -1) {
                break;
            }
            String subString = string.substring(prevIdx, newIdx);
            if (subString.length() != 0) {
                T value = valueGetter.getValue(subString);
                result.add(value);
            }
            prevIdx = newIdx + 1;
        }
        // Adds the text after the last delimiter, or the whole string when it has no delimiter.
        if (string.length() != 0) {
            String strValue = string.substring(prevIdx);
            if (strValue.length() != 0) {
                result.add(valueGetter.getValue(strValue));
            }
        }
        return result;
    }

    public static List<String> splitStringList(String values) {
        return splitList(values, ",", new ValueGetter<String>() {
            @Override
            public String getValue(String value) {
                return value;
            }
        });
    }

    public static String toJavaScriptString(String name) {
        final StringBuilder stringBuilder = new StringBuilder();

        // Jackson escapes quotes, backslashes and control characters, and the surrounding double
        // quotes are added here to form a literal.
        JsonStringEncoder.getInstance().quoteAsString(name, stringBuilder);
        return "\"" + stringBuilder.toString() + "\"";
    }

    /**
     * Two nulls are equal. Otherwise surrounding whitespace is ignored, so " a" equals "a ".
     */
    public static boolean trimmedEquals(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        }
        return (s2 != null) && (s1.trim().equals(s2.trim()));
    }

    public static CharSequence truncateCharSequence(CharSequence text, final int length) {
        // Lengths of 8 or less never truncate. Otherwise the result is exactly length characters:
        // with length 10, 7 characters are kept and "..." is added.
        if ((text != null) && (text.length() > length) && (length > 8)) {
            text = TextUtils.concat(text.subSequence(0, length - 3), ELLIPSIS);
        }
        return text;
    }

    /**
     * Searches from index min(length + 5, last index) down to just above max(length - 5, 8) for a
     * break. A break in ",;!?:)" is kept, while a space, dot, tab, CR, LF, '-' or '(' is dropped,
     * and then "..." is appended, so the result can exceed length. For "Hello world, this is" with
     * length 10, the search starts at 15 and stops at the space at 12, giving "Hello world,...".
     * With no break in range, the method falls back to truncateCharSequence.
     */
    public static CharSequence truncateCharSequenceSmart(CharSequence text, final int length) {
        if ((text != null) && (text.length() > length)) {
            int smartLength = Math.min(length + 5, text.length() - 1);
            final int minSmartLength = Math.max(length - 5, 8);
            while (smartLength > minSmartLength) {
                if (",;!?:)".indexOf(text.charAt(smartLength)) >= 0) {
                    text = new StringBuilder().append(text.subSequence(0, smartLength + 1));
                    break;
                }
                if (" .\t\r\n-(".indexOf(text.charAt(smartLength)) >= 0) {
                    text = new StringBuilder().append(text.subSequence(0, smartLength));
                    break;
                }
                smartLength--;
            }
            if (smartLength <= minSmartLength) {
                text = truncateCharSequence(text, length);
            } else {
                // The cast holds because this branch is reached only after a break has replaced
                // text with a StringBuilder.
                text = ((StringBuilder) text).append(ELLIPSIS).toString();
            }
        }
        return text;
    }

    public static String truncateString(String text, int length) {
        return truncateCharSequence(text, length).toString();
    }

    public static String truncateStringSmart(String text, int length) {
        return truncateCharSequenceSmart(text, length).toString();
    }

    /**
     * With l equal to length - 3, keeps ceil(l/2) leading and floor(l/2) trailing characters
     * around "...". A 20-character URL at length 9 keeps 3 characters from each end. A length of 3
     * or less simply keeps the start.
     */
    public static String truncateUrl(String url, int length) {
        if (url.length() <= length) {
            return url;
        }
        if (length <= 3) {
            return url.substring(0, length);
        }
        int l = length - 3;
        String rightPart = "";
        if (l > 0) {
            rightPart = url.substring(url.length() - (int) Math.floor(l / 2.0), url.length());
        }
        String leftPart = url.substring(0, (int) Math.ceil(l / 2.0)) + ELLIPSIS + rightPart;
        return leftPart.substring(0, length);
    }

    public static CharSequence underline(String text) {
        final Spannable ret = new SpannableString(text);
        ret.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }
}
