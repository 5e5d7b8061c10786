/*
 * Maps integer mode ids to rules for hiding the default task; fromInt returns UNKNOWN when no id
 * matches, and isAlwaysHideDefaultTask is true only for ALWAYS_HIDE, so HIDE_IF_NOT_ALONE needs
 * its own check.
 */
package com.mibetro.corrigonet.staticdata;

public enum HideDefaultTaskMode
{
    UNKNOWN(Integer.MIN_VALUE),
    NEVER_HIDE(0),
    ALWAYS_HIDE(1),
    HIDE_IF_NOT_ALONE(2);

    private final int _modeId;

    HideDefaultTaskMode(int modeId)
    {
        _modeId = modeId;
    }

    public int getModeId()
    {
        return _modeId;
    }

    public static HideDefaultTaskMode fromInt(int modeId)
    {
        for (final HideDefaultTaskMode mode : values())
        {
            if (mode.getModeId() == modeId)
            {
                return mode;
            }
        }
        return UNKNOWN;
    }

    public boolean isAlwaysHideDefaultTask()
    {
        return ALWAYS_HIDE == this;
    }
}
