/*
 * Wrapper around a platform radio group inflated by FieldFactory; buttons, checks, gravity and
 * orientation are forwarded to the delegate. A single internal listener on the delegate passes
 * each checked change to the listeners added through addOnCheckedChangeListener, in the order they
 * were added.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.ArrayList;

public class RadioGroup extends WrapperView<android.widget.RadioGroup> {

	/**
	 * Created in createView rather than where it is declared, so adding listeners relies on
	 * createView having run.
	 */
	private ArrayList<OnCheckedChangeListener> _listeners;
	private OnCheckedChangeListener _changeListener;

	public RadioGroup(Context context) {
		this(context, null);
	}

	public RadioGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("UnusedDeclaration")
	public RadioGroup(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	public void addOnCheckedChangeListener(OnCheckedChangeListener listener) {
		_listeners.add(listener);
	}

	public void addRadioButton(RadioButton button) {
		_delegate.addView(button);
	}

	public void check(int id) {
		_delegate.check(id);
	}

	@Override
	public android.widget.RadioGroup createView(Context context, AttributeSet attrs) {
		android.widget.RadioGroup radioGroup = FieldFactory.getNativeRadioGroup(context, attrs);
		_listeners = new ArrayList<>();
		_changeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.RadioGroup radioGroup, int id) {
				// Each registration receives the native group and the newly checked id; a listener
				// added twice is called twice.
				for (OnCheckedChangeListener listener : _listeners) {
					listener.onCheckedChanged(radioGroup, id);
				}
			}
		};
		radioGroup.setOnCheckedChangeListener(_changeListener);
		return radioGroup;
	}

	public int getCheckedRadioButtonId() {
		return _delegate.getCheckedRadioButtonId();
	}

	@Override
	public void removeAllViews() {
		_delegate.removeAllViews();
	}

	public void removeOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// Removes only the first matching registration; unknown listeners are ignored.
		int index = _listeners.indexOf(listener);
		if (index >= 0) {
			_listeners.remove(index);
		}
	}

	public void setGravity(int gravity) {
		_delegate.setGravity(gravity);
	}

	public void setOrientation(int orientation) {
		_delegate.setOrientation(orientation);
	}

	/**
	 * Extends the platform interface, so these listeners can also be set directly on a native
	 * radio group, as _changeListener is.
	 */
	public interface OnCheckedChangeListener extends android.widget.RadioGroup.OnCheckedChangeListener {
	}
}
