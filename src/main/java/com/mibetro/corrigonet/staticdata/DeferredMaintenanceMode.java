/*
 * Maps integer codes to deferred maintenance rights; fromInt falls back to UNKNOWN, canDefer holds
 * only for FULL_CONTROL, and canView holds for every mode except NO, including UNKNOWN.
 */
package com.mibetro.corrigonet.staticdata;

public enum DeferredMaintenanceMode
{
    UNKNOWN(Integer.MIN_VALUE),
    NO(0),
    VIEW(-1),
    FULL_CONTROL(1);

    private final int _id;

    DeferredMaintenanceMode(int id)
    {
        _id = id;
    }

    public static DeferredMaintenanceMode fromInt(int id)
    {
        for (final DeferredMaintenanceMode mode : values())
        {
            if (mode._id == id)
            {
                return mode;
            }
        }
        return UNKNOWN;
    }

    public boolean canView()
    {
        return this != NO;
    }

    public boolean canDefer()
    {
        return this == FULL_CONTROL;
    }
}
