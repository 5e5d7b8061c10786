/*
 * Maps integer codes to custom field modes; fromInt returns the first constant with a matching
 * value and UNKNOWN (-1) for anything else, e.g. 5.
 */
package com.mibetro.corrigonet.staticdata;

public enum CustomFieldsMode
{
	UNKNOWN(-1),
	NONE(0),
	ALL(1),
	SUBSET(2);
	
	private final int _value;

	public static CustomFieldsMode fromInt(final int value)
	{
		for (final CustomFieldsMode mode : values())
		{
			if (mode.getValue() == value)
			{
				return mode;
			}
		}

		return UNKNOWN;
	}

	private CustomFieldsMode(final int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}
}
