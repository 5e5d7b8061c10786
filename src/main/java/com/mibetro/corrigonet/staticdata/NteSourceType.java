/*
 * Maps integer codes to source types, Customer for 0 and Provider for 1; fromInt returns Unknown
 * for any other code, e.g. -1 or 2.
 */
package com.mibetro.corrigonet.staticdata;

public enum NteSourceType
{
    Unknown(Integer.MIN_VALUE),
    Customer(0),
    Provider(1);

    private final int _type;

    public static NteSourceType fromInt(final int type)
    {
        for (NteSourceType item : NteSourceType.values())
        {
            if (item._type == type)
            {
                return item;
            }
        }
        return Unknown;
    }

    private NteSourceType(final int type)
    {
        _type = type;
    }
}
