/*
 * Maps integer codes to assignment modes; fromInt scans the constants and returns UNKNOWN (-1) for
 * codes without a match, e.g. 4, and isAssisted is true for ASSISTED and ASSISTED_WITH_SEARCH
 * only.
 */
package com.mibetro.corrigonet.staticdata;

public enum AssignmentMode
{
    UNKNOWN(-1),
    NONE(0),
    AUTOMATIC(1),
    ASSISTED(2),
    ASSISTED_WITH_SEARCH(3);

    private final int _value;

    public static AssignmentMode fromInt(final int value)
    {
        for (final AssignmentMode mode : values())
        {
            if (mode.getValue() == value)
            {
                return mode;
            }
        }

        return UNKNOWN;
    }

    AssignmentMode(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    public boolean isAssisted()
    {
        return (this == ASSISTED) || (this == ASSISTED_WITH_SEARCH);
    }
}
