/*
 * List header that stacks an instruction layout, an optional search filter, optional filters and a
 * list title in one vertical container, followed by a divider. The two optional parts depend on
 * XML attributes, so they are fixed at construction, and the one-argument constructor shows
 * neither. On each measure pass, the container gets bottom padding and the end divider only when
 * its content has height.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.customerportal.R;

public class ListHeader extends LegacyLinearListView {

	private boolean _showSearchFilter = false;
	private boolean _showFilters = false;

	private LinearLayout _container;

	public ListHeader(Context context) {
		super(context);
		init(context);
	}

	public ListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be parsed before init, because init reads both flags to decide what to
		// inflate.
		parseXmlAttributes(attrs);
		init(context);
	}

	private void init(Context ctx) {
		setSupportDividerDrawable(ContextCompat.getDrawable(ctx, R.drawable.pin_line_divider_padded));

		_container = new LinearLayout(ctx);
		_container.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_container.setOrientation(LinearLayout.VERTICAL);
		addView(_container);

		LayoutInflaterWrapper wrapper = LayoutInflaterWrapper.getInstance(ctx);
		wrapper.inflate(R.layout.component_instruction, _container);
		if (_showSearchFilter) {
			wrapper.inflate(R.layout.component_search_filter_container, _container);
		}
		if (_showFilters) {
			wrapper.inflate(R.layout.component_filters_container, _container);
		}
		wrapper.inflate(R.layout.component_list_title, _container);
	}

	private void parseXmlAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ListHeader);
		int count = a.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attribute = a.getIndex(i);
			if (attribute == R.styleable.ListHeader_crgShowSearchFilter) {
				_showSearchFilter = a.getBoolean(attribute, false);
			} else if (attribute == R.styleable.ListHeader_crgShowFilters) {
				_showFilters = a.getBoolean(attribute, false);
			}
		}
		a.recycle();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// hide bottom padding, if header does not contains anything
		_container.measure(widthMeasureSpec, heightMeasureSpec);
		// The container's padding is subtracted because an earlier pass may already have added
		// bottom padding. For example, a measured height of 96 px with 16 px of bottom padding
		// leaves 80 px of content, so the header still counts as non-empty.
		boolean headerNotEmpty = _container.getMeasuredHeight() - _container.getPaddingTop() - _container.getPaddingBottom() > 0;
		_container.setPadding(0, 0, 0, headerNotEmpty ?
				getContext().getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin) :  0);
		setSupportShowDividers(headerNotEmpty ? LinearLayout.SHOW_DIVIDER_END : LinearLayout.SHOW_DIVIDER_NONE);
		// The padding and divider mode are set before super measures, so this pass already uses
		// them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
