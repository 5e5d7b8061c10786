/*
 * Collects validation messages into one localized string, one line per warning, and reports them
 * to an activity. Callers run the check and add methods against field values, then call
 * checkAndShowError. It returns true when nothing was added; otherwise it shows the joined text
 * and returns false. The static checkInputLayoutValid helpers work apart from this state and set
 * or clear the inline error on a single input layout.
 */
package com.mibetro.common.ui.validation;

import android.content.Context;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

public class ValidationMessageBuilder {

	private Context _context;
	private LS _error = LS.EMPTY_STRING;
	/**
	 * Records whether a newline separator is needed before the next message.
	 */
	private boolean _isFirstLine = true;

	public ValidationMessageBuilder(final Context context) {
		_context = context;
	}

	/**
	 * Example: adding A then B gives A, newline, B, and the first call adds no leading separator.
	 */
	private void addLine(final LS message) {
		if (!_isFirstLine) {
			_error = LS.concat(_error, LS.NEW_LINE);
		} else {
			_isFirstLine = false;
		}
		_error = LS.concat(_error, message);
	}
    public static boolean checkInputLayoutValid(TextInputLayout valueField, String message, boolean condition) {
        // Wraps the single pair in a one-entry map. A true condition marks the field invalid and
        // makes the message the shown error.
        Map<String, Boolean> validationResult = new HashMap<String, Boolean>() {{ put(message, condition); }};
        return checkInputLayoutValid(valueField, validationResult);
    }

	/**
	 * Clears the old error, then shows the message of the first true entry in map iteration order
	 * and returns false. Later true entries are skipped. With a HashMap, the message picked among
	 * several failures follows hash order, not insertion order.
	 */
	public static boolean checkInputLayoutValid(TextInputLayout valueField, Map<String, Boolean> validationResult) {
        valueField.setError(null);
        boolean result = true;
        for (Map.Entry<String, Boolean> vr : validationResult.entrySet()) {
            if (result && vr.getValue()) {
                result = false;
                valueField.setError(vr.getKey());
            }
        }
        return result;
    }

	public void addEmptyWarning(final int fieldName) {
		addEmptyWarning(LS.fromResId(fieldName));
	}

	public void addEmptyWarning(final LS fieldName) {
		addLine(LS.fromResId(R.string.Cmn_Validation_Required_1, fieldName));
	}

	public void addGenericInvalidWarning(final int fieldName) {
        addGenericInvalidWarning(LS.fromResId(fieldName));
	}

    public void addGenericInvalidWarning(final LS fieldName) {
		addLine(LS.fromResId(R.string.Cmn_Validation_Invalid_1, fieldName));
	}

    public void addTooShortWarning(final LS fieldName, int minLength) {
        addLine(LS.fromResId(R.string.Cmn_Validation_TooShort_2, fieldName, LS.formatInteger(minLength)));
    }

    public void addWarning(final int message) {
        addLine(LS.fromResId(message));
    }

    public void addWarning(final LS message) {
        addLine(message);
    }

    public boolean checkAndShowError(final BaseActivity parent) {
        if (!hasErrors()) {
            return true;
        }
        parent.showValidationError(_error);
        return false;
    }

    public void checkEmptyWarning(final String value, int fieldName) {
		checkEmptyWarning(value, LS.fromResId(fieldName));
	}

	public void checkEmptyWarning(final String value, final LS fieldName) {
		if (Tools.isEmpty(value)) {
			addEmptyWarning(fieldName);
		}
	}

	public void checkTooLongWarning(final String value, final int maxLength, final int fieldName) {
		checkTooLongWarning(value, maxLength, LS.fromResId(fieldName));
	}

	public void checkTooLongWarning(final String value, final int maxLength, final LS fieldName) {
		// Empty values are left to checkEmptyWarning, and a maxLength of zero or less turns the
		// check off. Example: with maxLength 5, a six-character value adds a too-long line.
		if (Tools.isEmpty(value)) return;
		if (maxLength > 0 && value.length() > maxLength) {
			addLine(LS.fromResId(R.string.Cmn_Validation_TooLong_2, fieldName, LS.formatInteger(maxLength)));
		}
	}

    public void checkTooShortWarning(final String value, final int minLength, final int fieldName) {
        checkTooShortWarning(value, minLength, LS.fromResId(fieldName));
    }

    public void checkTooShortWarning(final String value, final int minLength, final LS fieldName) {
        // Same rules as the too-long check: empty input or a minLength of zero or less adds
        // nothing. With minLength 3, a two-character value adds a line.
        if (Tools.isEmpty(value)) {
            return;
        }
        if (minLength > 0 && value.length() < minLength) {
            addTooShortWarning(fieldName, minLength);
        }
    }

    public boolean hasErrors() {
		// Uses the context given at construction to test the accumulated text. With no lines
		// added, it still holds LS.EMPTY_STRING.
		return !_error.isEmpty(_context);
	}

	public void showError(final BaseActivity parent) {
		// Shows the text even when no lines were added. checkAndShowError tests hasErrors first.
		parent.showValidationError(_error);
	}

	public String toString() {
		return LS.toDebugString(_error);
	}
}
