/*
 * Maps integer codes to attachment view settings (Photos -1, None 0, All 1); fromInt returns
 * Unknown for any other code, and with no getter the code is read only inside fromInt.
 */
package com.mibetro.corrigonet.staticdata;

public enum EnableAttachmentView
{
    Unknown(Integer.MIN_VALUE),
    Photos(-1),
    None(0),
    All(1);

    private final int _value;

    public static EnableAttachmentView fromInt(final int value)
    {
        for (final EnableAttachmentView mode : values())
        {
            if (mode._value == value)
            {
                return mode;
            }
        }

        return Unknown;
    }

    private EnableAttachmentView(final int value)
    {
        _value = value;
    }
}
