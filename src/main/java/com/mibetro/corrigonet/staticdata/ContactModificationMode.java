/*
 * Maps integer codes to contact modification modes, with fromInt falling back to Unknown;
 * canModify is true for Enabled (1) and Forced (-1), and isForced only for Forced, so Unknown and
 * Disabled allow no edits.
 */
package com.mibetro.corrigonet.staticdata;

public enum ContactModificationMode
{
    Unknown(Integer.MIN_VALUE),
    Enabled(1),
    Disabled(0),
    Forced(-1);

    private final int _value;

    public static ContactModificationMode fromInt(final int value)
    {
        for (final ContactModificationMode mode : values())
        {
            if (mode.getValue() == value)
            {
                return mode;
            }
        }

        return Unknown;
    }

    ContactModificationMode(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    public boolean canModify()
    {
        return this == Enabled || this == Forced;
    }

    public boolean isForced()
    {
        return this == Forced;
    }
}
