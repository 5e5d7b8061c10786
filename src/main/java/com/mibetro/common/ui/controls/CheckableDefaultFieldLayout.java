/*
 * A field layout with a checkbox placed in front of the label. buildView first lets
 * DefaultFieldLayout build its structure, then inserts the checkbox into the label wrapper, which
 * getCheckView exposes.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class CheckableDefaultFieldLayout extends DefaultFieldLayout {

	private CheckBox _checkView;

	public CheckableDefaultFieldLayout(Context context) {
		this(context, null);
	}

	public CheckableDefaultFieldLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void buildView(Context context) {
		// The parent must build first, so the label view and label wrapper exist before they are
		// used.
		super.buildView(context);
		this.getLabelView().setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

		_checkView = new CheckBox(context);
		_checkView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		_checkView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Index 0 puts the checkbox before the label.
		this.getLabelWrapperView().addView(_checkView, 0);
	}

	public CheckBox getCheckView() {
		return _checkView;
	}
}
