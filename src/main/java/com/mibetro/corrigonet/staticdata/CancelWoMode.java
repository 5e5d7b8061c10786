/*
 * Maps integer codes to cancel modes; fromInt returns UNKNOWN, coded Integer.MIN_VALUE, for
 * unmatched values, while -1 maps to DISABLED.
 */
package com.mibetro.corrigonet.staticdata;

public enum CancelWoMode
{
	UNKNOWN(Integer.MIN_VALUE),
	ENABLED(0),
	ENABLED_BEFORE_PICKUP(1),
	DISABLED(-1);
	
	private final int _value;

	public static CancelWoMode fromInt(final int value)
	{
		for (final CancelWoMode mode : values())
		{
			if (mode.getValue() == value)
			{
				return mode;
			}
		}

		return UNKNOWN;
	}

	private CancelWoMode(final int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}
}
