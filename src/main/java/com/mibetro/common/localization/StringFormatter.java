/*
 * Turns LS values and plain strings into display text. formatString fills numbered {n}
 * placeholders in a pattern, and concat joins items end to end. Both first resolve each LS through
 * the Context, then ask java.text.Bidi whether any piece needs bidirectional handling. If one
 * does, the inserted pieces are wrapped in Unicode isolate marks so right-to-left and
 * left-to-right runs cannot reorder across them.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.StringTools;

import java.io.Serializable;
import java.text.Bidi;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StringFormatter
{
    /**
     * Unicode FIRST STRONG ISOLATE. Paired with the POP DIRECTIONAL ISOLATE below, it lets the
     * enclosed text take its direction from its own first strong character.
     */
    private static final char FIRST_STRONG_ISOLATE_CHAR = '\u2068';
    private static final char POP_DIRECTIONAL_ISOLATE_CHAR = '\u2069';

    /**
     * Matches a numbered placeholder such as {12}, with its digits in group 1, or the escapes {{
     * and }}. Anything else, like {a}, stays plain text.
     */
    private static final Pattern FORMAT_STRING_ELEMENT_PATTERN = Pattern.compile("\\{(\\d+)\\}|\\{\\{|\\}\\}");

    private StringFormatter()
    {
    }

    public static void checkReplacements(Serializable[] replacements)
    {
        for (int i = 0; i < replacements.length; i++)
        {
            Serializable replacement = replacements[i];
            // A null element fails both checks and reaches getClass() in the thrower, so it ends
            // in a NullPointerException rather than the IllegalArgumentException.
            if (replacement instanceof LS || replacement instanceof String)
            {
                continue;
            }

            throwIllegalReplacementTypeException(i, replacement);
        }
    }

    public static String concat(Context context, LS[] items)
    {
        String[] itemStrings = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            LS item = items[i];
            itemStrings[i] = item.toString(context);
        }

        // One bidi-needing item is enough to wrap every later item. The first item is never
        // wrapped, so for ["abc", Hebrew text] only the second gets isolate marks.
        boolean bidiRequired = isBidiRequired(itemStrings);

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String itemString : itemStrings)
        {
            if (!first && bidiRequired)
            {
                itemString = wrapWithTextDirectionIsolationChars(itemString);
            }

            sb.append(itemString);
            first = false;
        }
        return sb.toString();
    }

    public static String convertReplacementsToDebugString(Serializable[] replacements)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Serializable replacement : replacements)
        {
            if (!first)
            {
                sb.append(", ");
            }

            // LS items use their debug form, which needs no Context. Other objects go through
            // StringBuilder.append(Object), so a null prints as "null".
            if (replacement instanceof LS)
            {
                LS ls = (LS) replacement;
                replacement = ls.toDebugString();
            }

            sb.append(replacement);
            first = false;
        }
        return sb.toString();
    }

    private static String[] convertReplacementsToStrings(Context context, Serializable[] replacements)
    {
        String[] formatStringArguments = new String[replacements.length];
        for (int i = 0; i < replacements.length; i++)
        {
            Serializable replacement = replacements[i];
            if (replacement instanceof LS)
            {
                formatStringArguments[i] = ((LS) replacement).toString(context);
            }
            else if (replacement instanceof String)
            {
                formatStringArguments[i] = (String) replacement;
            }
            else
            {
                throwIllegalReplacementTypeException(i, replacement);
            }
        }
        return formatStringArguments;
    }

    public static String formatString(Context context, String formatString, Serializable[] replacements)
    {
        // Conversion runs before scanning, so an illegal replacement type throws even when the
        // pattern has no placeholders.
        String[] formatStringArguments = convertReplacementsToStrings(context, replacements);

        Matcher matcher = FORMAT_STRING_ELEMENT_PATTERN.matcher(formatString);
        if (!matcher.find())
        {
            // With no placeholder or escape, the pattern comes back unchanged and no bidi check is
            // made.
            return formatString;
        }

        boolean bidiRequired = isBidiRequired(formatString) || isBidiRequired(formatStringArguments);
        StringBuffer sb = new StringBuffer();
        do
        {
            String text;
            String group0 = matcher.group(0);
            switch (group0)
            {
                case "{{":
                    text = "{";
                    break;

                case "}}":
                    text = "}";
                    break;

                default:
                    // Integer.parseInt fails on digit runs beyond int range and this gives -1. So
                    // {99999999999} is kept literally, like any index at or past the argument
                    // count.
                    int argIndex = parseFormatStringArgIndex(matcher.group(1));
                    if (argIndex < 0 || argIndex >= formatStringArguments.length)
                    {
                        // Unknown placeholders are kept as they are
                        text = group0;
                    }
                    else
                    {
                        text = formatStringArguments[argIndex];
                        if (bidiRequired)
                        {
                            text = wrapWithTextDirectionIsolationChars(text);
                        }
                    }
                    break;
            }

            // appendReplacement copies the text since the previous match. The empty replacement
            // plus a separate append keeps $ and \ in arguments from being read as group
            // references. Example: "Hi {0}, {{x}}" with ["Ann"] yields "Hi Ann, {x}".
            matcher.appendReplacement(sb, "");
            sb.append(text);
        }
        while (matcher.find());
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static boolean isBidiRequired(String string)
    {
        char[] charArray = string.toCharArray();
        return Bidi.requiresBidi(charArray, 0, string.length());
    }

    private static boolean isBidiRequired(String[] strings)
    {
        for (String string : strings)
        {
            if (isBidiRequired(string))
            {
                return true;
            }
        }

        return false;
    }

    private static int parseFormatStringArgIndex(String formatString)
    {
        try
        {
            return Integer.parseInt(formatString);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    private static void throwIllegalReplacementTypeException(int index, Serializable replacement)
    {
        throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Only LS and String replacements (format string arguments) are allowed. Replacement index: %1$d. Replacement type: \"%2$s\".",
                index, replacement.getClass().getCanonicalName()));
    }

    private static String wrapWithTextDirectionIsolationChars(String text)
    {
        // Empty text is returned as is, so no bare isolate pair is emitted.
        return StringTools.isEmpty(text) ? text : FIRST_STRONG_ISOLATE_CHAR + text + POP_DIRECTIONAL_ISOLATE_CHAR;
    }
}
