/*
 * Field layout for preference rows: a left-aligned, label-only field with an optional small
 * description under the content, hidden whenever its text is empty.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;

public class PreferenceDefaultFieldLayout extends DefaultFieldLayout {

	private TextView _descriptionView;

	public PreferenceDefaultFieldLayout(Context context) {
		this(context, null);
	}

	public PreferenceDefaultFieldLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each setDescription overload calls this after setting text, so visibility always follows the
	 * current text as judged by Tools.isEmpty.
	 */
	private void updateDescriptionVisibility() {
		_descriptionView.setVisibility(Tools.isEmpty(_descriptionView.getText()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void buildView(Context context) {
		// The description view is created here, so every setDescription call depends on buildView
		// having run first.
		super.buildView(context);
		getLabelView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		applyLabelOnlyStyle();
		_descriptionView = new TextView(context);
		//noinspection deprecation
		_descriptionView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		_descriptionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The 5 dp top padding, converted to pixels by Tools.dp2px, separates the description from
		// the content above it.
		_descriptionView.setPaddingRelative(0, Tools.dp2px(context, 5), 0, 0);
		getContentWrapperView().addView(_descriptionView);
		updateDescriptionVisibility();
	}

	public void setDescription(@StringRes int descriptionResId) {
		setDescription(LS.fromResId(descriptionResId));
	}

	public void setDescription(LS description) {
		// The LS is resolved against the view's context once; the stored string does not change
		// with later resource changes.
		String s = description.toString(getContext());
		_descriptionView.setText(s);
		updateDescriptionVisibility();
	}

	public final void setDescription(CharSequence description) {
		_descriptionView.setText(description);
		updateDescriptionVisibility();
	}
}
