/*
 * Three-state enum: DEFAULT maps to a null Boolean and ENABLED and DISABLED map to true and false,
 * each with a string resource shown through getDisplayableName.
 */
package com.mibetro.common.ui.controls;

import androidx.annotation.StringRes;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

public enum OverrideCP3Enabled implements Displayable {
	DEFAULT(null, R.string.Enum_OverrideCP3Enabled_DontOverride),
	ENABLED(Boolean.TRUE, R.string.Enum_OverrideCP3Enabled_OverrideEnabled),
	DISABLED(Boolean.FALSE, R.string.Enum_OverrideCP3Enabled_OverrideDisabled);

	private final Boolean _value;
	private final int _titleResId;

	private OverrideCP3Enabled(Boolean value, @StringRes int titleResId) {
		_value = value;
		_titleResId = titleResId;
	}

	public static OverrideCP3Enabled fromBoolean(Boolean value) {
		// Null is checked first, so the Boolean is only unboxed when it is present.
		return value == null ? DEFAULT : (value ? ENABLED : DISABLED);
	}

	public Boolean toBoolean() {
		return _value;
	}

	@Override
	public LS getDisplayableName() {
		return LS.fromResId(_titleResId);
	}
}
