/*
 * Builds a label and value row entirely in code. A vertical root holds one padded horizontal
 * wrapper, which is split by weight into a label area and a right-aligned value area. The subclass
 * supplies the value view through createValueView. The constructor builds the views and only then
 * applies XML attributes, because the attribute setters use those views. The weights start at
 * 50/50, and the preset methods or setWeights can replace them.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

public abstract class BaseDefaultEditFieldLayout<ViewT extends View> extends LinearLayout {

	private TextView _labelView;
	private LinearLayout _labelWrapperView;
	private ViewT _valueView;
	private LinearLayout _valueWrapperView;
	private LinearLayout _wrapperView;

	public BaseDefaultEditFieldLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This order matters. parseXmlAttributes calls setLabel, setEnabled and setValueGravity,
		// all of which dereference views created here.
		this.buildView(context);
		parseXmlAttributes(attrs);
	}

	private void buildView(Context context) {
		setOrientation(VERTICAL);
		// getDimension returns pixels as a float, and the cast truncates the fraction.
		int paddingLeft = (int) context.getResources().getDimension(R.dimen.list_item_padding_left);
		int paddingRight = (int) context.getResources().getDimension(R.dimen.list_item_padding_right);
		int paddingTop = (int) context.getResources().getDimension(R.dimen.list_item_padding_top);
		int paddingBottom = (int) context.getResources().getDimension(R.dimen.list_item_padding_bottom);

		_wrapperView = new LinearLayout(context);
		_wrapperView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_wrapperView.setOrientation(HORIZONTAL);
		_wrapperView.setGravity(Gravity.CENTER_VERTICAL);
		// Relative padding turns left and right into start and end in right-to-left layouts.
		_wrapperView.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
		this.addView(_wrapperView);

		_labelWrapperView = new LinearLayout(context);
		// Zero width with a weight lets the two areas share the row's width in proportion to their
		// weights.
		_labelWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 50f));
		_labelWrapperView.setOrientation(HORIZONTAL);
		_labelWrapperView.setGravity(Gravity.CENTER_VERTICAL);
		_wrapperView.addView(_labelWrapperView);

		_labelView = new TextView(context);
		_labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_labelView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		_labelWrapperView.addView(_labelView);

		_valueWrapperView = new LinearLayout(context);
		_valueWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 50F));
		_valueWrapperView.setOrientation(HORIZONTAL);
		_valueWrapperView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		_wrapperView.addView(_valueWrapperView);

		// This runs inside the superclass constructor, so subclass field initializers have not run
		// yet when createValueView is called.
		_valueView = createValueView(context);
		_valueWrapperView.addView(_valueView);
	}

	public abstract ViewT createValueView(final Context context);

	public ViewT getValueView() {
		return _valueView;
	}

	public LinearLayout getValueWrapperView() {
		return _valueWrapperView;
	}

	public void parseXmlAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BaseDefaultEditFieldLayout);

		// Only attributes actually present in the XML are visited.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.BaseDefaultEditFieldLayout_crgGravity) {
				setValueGravity(a.getInt(attr, -1));
			} else if (attr == R.styleable.BaseDefaultEditFieldLayout_crgLabel) {
				setLabel(a.getString(attr));
			} else if (attr == R.styleable.BaseDefaultEditFieldLayout_crgEnabled) {
				setEnabled(a.getBoolean(attr, false));
			}
		}
		// Returns the TypedArray to the framework. Reading from it after this call is not allowed.
		a.recycle();
	}


	/**
	 * Affects only the value view and does not call super, so the layout and its label keep their
	 * own enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		_valueView.setEnabled(enabled);
		_valueView.setClickable(enabled);
		_valueView.setFocusable(enabled);
	}

	public void setLabel(int labelId) {
		this.setLabel(LS.fromResId(labelId));
	}

	public void setLabel(LS label) {
		_labelView.setText(label.toString(this.getContext()));
	}

	public void setLabel(CharSequence label) {
		_labelView.setText(label);
	}

	public void setLabel(String label) {
		_labelView.setText(label);
	}

	/**
	 * Weights are relative, so 30 and 60 give the label one third of the width and the value two
	 * thirds.
	 */
	public void setLabelAndBigValueWeights() {
		this.setWeights(30, 60);
	}

	public void setLabelAndValueWeights() {
		this.setWeights(50, 50);
	}

	/**
	 * A value weight of 0 leaves the value area with no width.
	 */
	public void setLabelOnlyWeights() {
		this.setWeights(100, 0);
	}

	public abstract void setValueGravity(int gravity);

	/**
	 * Fresh LayoutParams replace any earlier ones, including margins.
	 */
	public void setWeights(float labelWeight, float valueWeight) {
		_labelWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, labelWeight));
		_valueWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, valueWeight));
	}
}
