/*
 * Static helpers that build form views, mostly by inflating a layout with no parent and casting
 * its root, which must match the cast type. The styled field variants inflate the default field
 * layout and then apply one style method to it.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.customerportal.R;

public class FieldFactory {
	public static DefaultFieldLayout getDefaultField(Context context) {
		// With a null parent, the layout_ attributes on the layout's root are not applied, so
		// callers set layout parameters when they add the view.
		return (DefaultFieldLayout) LayoutInflaterWrapper.getInstance(context).inflate(
				R.layout.default_field_layout, null);
	}

	public static HeaderView getHeaderField(Context context) {
		return new HeaderView(context);
	}

	public static DefaultFieldLayout getLabelAccentedField(Context context) {
		DefaultFieldLayout result = getDefaultField(context);
		result.applyLabelAccentedStyle();
		return result;
	}

	public static DefaultFieldLayout getLabelOnlyField(Context context) {
		DefaultFieldLayout result = getDefaultField(context);
		result.applyLabelOnlyStyle();
		return result;
	}

	public static android.widget.RadioGroup getNativeRadioGroup(Context context, AttributeSet attrs) {
		return (android.widget.RadioGroup) LayoutInflaterWrapper.getInstance(context).inflate(
				R.layout.radio_group, null);
	}

	/**
	 * Of the passed XML attributes, only android:checked is copied onto the inflated check box;
	 * when attrs is null, the box keeps the state from the layout.
	 */
	public static android.widget.CheckBox getNativeCheckBox(Context context, AttributeSet attrs) {
		android.widget.CheckBox result = (android.widget.CheckBox) LayoutInflaterWrapper.getInstance(context).inflate(R.layout.check_box, null);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
			final int count = a.getIndexCount();
			for (int i = 0; i < count; i++) {
				final int attribute = a.getIndex(i);
				if (attribute == R.styleable.CheckBox_android_checked) {
					result.setChecked(a.getBoolean(attribute, false));
				}
			}
			// The TypedArray is recycled once reading is done, as the platform requires.
			a.recycle();
		}
		return result;
	}

	public static SwitchCompat getNativeSwitch(Context context, AttributeSet attrs) {
		return (SwitchCompat) LayoutInflaterWrapper.getInstance(context).inflate(R.layout.switch_compat, null);
	}

	public static DefaultFieldLayout getValueAccentedField(Context context) {
		DefaultFieldLayout result = getDefaultField(context);
		result.applyValueAccentedStyle();
		return result;
	}
}
