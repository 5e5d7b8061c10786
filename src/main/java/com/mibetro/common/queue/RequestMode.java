package com.mibetro.common.queue;

/**
 * How a request was sent, carried in the XML attribute "rm" as one character: right away while
 * online, or later from the offline queue.
 */
public enum RequestMode {
    Online('o'),
    Offline('f');

    private final char _xmlModeChar;

    RequestMode(char xmlModeChar) {
        _xmlModeChar = xmlModeChar;
    }

    public char getXmlModeChar() {
        return _xmlModeChar;
    }

    /**
     * @return null for an empty value; an unknown character throws IllegalArgumentException
     */
    public static RequestMode parseFromXmlString(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value.length() == 1) {
            for (RequestMode mode : values()) {
                if (mode._xmlModeChar == value.charAt(0)) {
                    return mode;
                }
            }
        }
        throw new IllegalArgumentException("Unknown request mode '" + value + "'");
    }
}
