/*
 * Extends DefaultFieldLayout with two small text lines, name first and then address. They are
 * appended to the content wrapper after the parent has built its views. The setters fill these
 * lines.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Field for displaying customer's location data which consists of name and
 * address.
 */
public class CustomerLocationField extends DefaultFieldLayout {

	private TextView _locationAddress;

	private TextView _locationName;

	public CustomerLocationField(Context context) {
		this(context, null);
	}

	public CustomerLocationField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void buildView(Context context) {
		// The parent builds first, so getLabelView and getContentWrapperView return existing
		// views.
		super.buildView(context);

		this.getLabelView().setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

		_locationName = new TextView(context);
		_locationName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_locationName.setTextAppearance(context, android.R.style.TextAppearance_Small);
		// The name is added before the address and after anything DefaultFieldLayout has already
		// placed in the content wrapper.
		this.getContentWrapperView().addView(_locationName);

		_locationAddress = new TextView(context);
		_locationAddress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_locationAddress.setTextAppearance(context, android.R.style.TextAppearance_Small);
		this.getContentWrapperView().addView(_locationAddress);
	}

	/**
	 * Accepts CharSequence, so styled text is shown with its spans.
	 */
	public void setLocationAddress(CharSequence address) {
		_locationAddress.setText(address);
	}

	public void setLocationName(CharSequence name) {
		_locationName.setText(name);
	}

}
