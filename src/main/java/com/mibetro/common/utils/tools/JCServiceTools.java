/*
 * Converts between service wire formats and Java values: four-byte little-endian integers,
 * timestamps in the fixed "yyyyMMdd HHmmss" pattern read in the default zone or a UTC zone,
 * "1"-led booleans, JSON text and reversed binary bit strings. The int/byte pair are inverses of
 * each other. getBitStringFromInt builds the strings that isBitStringBitSet reads, where index 0
 * is the least significant bit. Every method is static, and each date method builds its own
 * formatter.
 */
package com.mibetro.common.utils.tools;

import com.mibetro.common.Tools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class JCServiceTools {
    private static final String TAG = "JCServiceTools";
    private static final String JCSERVICE_DATE_FORMAT = "yyyyMMdd HHmmss";
    public static final String UTC_DATE_PREFIX = "u";

    private JCServiceTools() {
    }

    /**
     * Reads data[0] as the lowest byte, so {4, 3, 2, 1} yields 0x01020304. Bytes past index 3 are
     * ignored, and an array shorter than four throws ArrayIndexOutOfBoundsException.
     */
    public static int convertByteToInt(byte[] data) {
        return (data[3] & 0xFF) << 24 |
                (data[2] & 0xFF) << 16 |
                (data[1] & 0xFF) << 8 |
                (data[0] & 0xFF) << 0;
    }

    /**
     * DataOutputStream writes big-endian, so the loop reverses the bytes into the little-endian
     * order convertByteToInt reads: 0x01020304 becomes {4, 3, 2, 1}.
     */
    public static byte[] convertIntToByte(int value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(value);
        byte[] tmp = baos.toByteArray();
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = tmp[3 - i];
        }
        return result;
    }

    public static String formatJCServiceDateTime(final long date) {
        return formatJCServiceDateTime(date, null);
    }

    /**
     * A null zone leaves the formatter on the default time zone. A new SimpleDateFormat is built
     * per call because that class is not thread-safe.
     */
    private static String formatJCServiceDateTime(final long date, TimeZone timeZone) {
        final SimpleDateFormat df = new SimpleDateFormat(JCSERVICE_DATE_FORMAT, Locale.ROOT);
        if (timeZone != null) {
            df.setTimeZone(timeZone);
        }
        return df.format(date);
    }

    public static String formatJCServiceUtcDateTime(long date) {
        return formatJCServiceDateTime(date, DateTools.UTC_TIME_ZONE);
    }

    /**
     * Reversing puts bit 0 first: 6 gives "110", returned as "011". Leading zeros are absent, so
     * the string is only as long as the highest set bit, or 32 characters for negative values.
     */
    public static String getBitStringFromInt(int value) {
        return new StringBuilder(Integer.toBinaryString(value)).reverse().toString();
    }

    /**
     * A new ObjectMapper is made per call, and malformed JSON surfaces as an unchecked
     * RuntimeException wrapping the IOException.
     */
    public static JsonNode getJsonNodeFromString(String text) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readTree(text);
        } catch (IOException e) {
            throw new RuntimeException("Incorrect JSON format", e);
        }
    }

    public static boolean isBitStringBitSet(String bitString, int index) {
        return isBitStringBitSet(bitString, index, false);
    }

    /**
     * An index past the end returns condition, which for strings from getBitStringFromInt reports
     * a high bit that is unset when condition is false.
     */
    public static boolean isBitStringBitSet(String bitString, int index, boolean condition) {
        if (bitString.length() <= index) {
            return condition;
        }
        return (bitString.charAt(index) == '1');
    }

    /**
     * Only the first character is checked: "1" and "10" are true, while null, "" and "0" are
     * false.
     */
    public static boolean parseJCServiceBool(String s) {
        return s != null && s.length() != 0 && s.charAt(0) == '1';
    }

    public static long parseJCServiceDateTime(String date) {
        return parseJCServiceDateTimeImpl(date, false);
    }

    /**
     * Empty input yields 0 instead of a parsed time. Parsing from position 0 ignores any text that
     * follows the pattern.
     */
    private static long parseJCServiceDateTimeImpl(String date, boolean utc) {
        if (Tools.isEmpty(date)) return 0;
        SimpleDateFormat df = new SimpleDateFormat(JCSERVICE_DATE_FORMAT, Locale.ROOT);
        if (utc) {
            // Setting the calendar replaces the formatter's zone, so the fields are read as
            // DateTools.UTC_TIME_ZONE time.
            df.setCalendar(Calendar.getInstance(DateTools.UTC_TIME_ZONE));
        }
        return df.parse(date, new ParsePosition(0)).getTime();
    }

    public static long parseJCServiceUtcDateTime(String date) {
        if (Tools.isEmpty(date)) return 0;
        // UTC strings carry the "u" marker ahead of the date fields, and it is stripped before
        // parsing.
        if (!date.startsWith(UTC_DATE_PREFIX)) {
            throw new IllegalStateException("Utc date doesn't start with UTC prefix: '" + date + "'");
        }
        return parseJCServiceDateTimeImpl(date.substring(UTC_DATE_PREFIX.length()), true);
    }
}
