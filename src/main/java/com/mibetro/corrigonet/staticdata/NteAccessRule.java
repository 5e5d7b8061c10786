/*
 * Maps integer codes to access levels; fromInt falls back to Unknown, canEdit holds only for Edit,
 * and canView holds for View and Edit, so Unknown and Disabled deny both.
 */
package com.mibetro.corrigonet.staticdata;

public enum NteAccessRule
{
    Unknown(Integer.MIN_VALUE),
    Disabled(0),
    View(-1),
    Edit(1);

    private final int _value;

    public static NteAccessRule fromInt(int value)
    {
        for (NteAccessRule item : NteAccessRule.values())
        {
            if (item._value == value)
            {
                return item;
            }
        }
        return Unknown;
    }

    private NteAccessRule(int value)
    {
        _value = value;
    }

    public boolean canEdit()
    {
        return this == Edit;
    }

    public boolean canView()
    {
        return this == View || this == Edit;
    }
}
