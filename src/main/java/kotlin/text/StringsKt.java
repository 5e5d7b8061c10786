package kotlin.text;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

/**
 * Every method here only delegates to the StringsKt__ classes, which hold the behaviour.
 */
public abstract class StringsKt extends StringsKt___StringsKt {
    /**
     * Appends the specified element to the given Appendable using the specified transform function.
     */
    public static void appendElement(Appendable appendable, Object element, Function1 transform) throws IOException {
        StringsKt__AppendableKt.appendElement(appendable, element, transform);
    }

    /**
     * Returns the index within this char sequence of the first occurrence of the specified string, starting from the
     * specified start index.
     */
    public static int indexOf$default(CharSequence sequence, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        // Each set bit in mask marks an omitted optional argument, so the value passed in that
        // slot is ignored and the default is used. The result is -1 when the string is absent.
        return StringsKt__StringsKt.indexOf$default(sequence, string, startIndex, ignoreCase, mask, marker);
    }

    /**
     * Returns the index within this char sequence of the last occurrence of the specified string, starting from the
     * specified start index.
     */
    public static int lastIndexOf$default(CharSequence sequence, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.lastIndexOf$default(sequence, string, startIndex, ignoreCase, mask, marker);
    }

    /**
     * Returns {@code true} if this string starts with the specified prefix.
     */
    public static boolean startsWith$default(String string, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsJVMKt.startsWith$default(string, prefix, ignoreCase, mask, marker);
    }

    /**
     * Returns a substring after the first occurrence of the specified string delimiter.
     */
    public static String substringAfter$default(String string, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        // With the default, a missing delimiter returns the whole string: "a.b" with "," gives
        // "a.b".
        return StringsKt__StringsKt.substringAfter$default(string, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Returns a substring before the first occurrence of the specified character delimiter.
     */
    public static String substringBefore$default(String string, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt__StringsKt.substringBefore$default(string, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Returns a substring before the first occurrence of the specified string delimiter.
     */
    public static String substringBefore$default(String string, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt__StringsKt.substringBefore$default(string, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Parses the string as an Int number and returns the result
     * or {@code null} if the string is not a valid representation of a number.
     */
    public static Integer toIntOrNull(String string) {
        // Overflow also yields null: "2147483648" returns null, and so does an empty string.
        return StringsKt__StringNumberConversionsKt.toIntOrNull(string);
    }

    /**
     * Parses the string as a Long number and returns the result
     * or {@code null} if the string is not a valid representation of a number.
     */
    public static Long toLongOrNull(String string) {
        // Likewise, "9223372036854775808" exceeds the Long range and returns null.
        return StringsKt__StringNumberConversionsKt.toLongOrNull(string);
    }

    /**
     * Returns a char sequence with leading and trailing whitespace removed.
     */
    public static CharSequence trim(CharSequence sequence) {
        // Whitespace is judged by Char.isWhitespace, so Unicode spaces are removed too.
        return StringsKt__StringsKt.trim(sequence);
    }
}
