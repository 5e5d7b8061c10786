/*
 * Extends the AppCompat edit text with trimmed string, integer and decimal value getters, a clear
 * icon drawn at the end of single-line fields, and listeners that hear the text only after typing
 * pauses. The icon's visibility is recomputed from one internal text watcher, from a focus wrapper
 * installed in init, and from setEnabled. While the icon shows, a touch in the right padding area
 * clears the text. Debounced listeners are kept in a map from each caller's listener to its
 * DelayedTextWatcher, so they can be removed again. Length limits, both from XML and from
 * setMaxLengthFilter, go through NewLineAwareLengthInputFilter.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroApplication;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Edit text with string value accessors, a Clear button and delayed text change notifications.
 */
public class EditText extends AppCompatEditText {

	/**
	 * Callback that receives the field's full text once edits have paused for TEXT_WATCHER_DELAY
	 * milliseconds.
	 */
	public interface TextChangingFinishedListener {
		void onTextChangingFinished(String value);
	}

	/**
	 * Debounce delay in milliseconds, passed to Handler.postDelayed in DelayedTextWatcher.
	 */
	public static final long TEXT_WATCHER_DELAY = 500;

	/**
	 * Maps each caller's listener to the watcher registered on the view for it, so
	 * removeTextChangingFinishedListener can find and detach it; keys follow the listener's equals
	 * and hashCode.
	 */
	private final Map<TextChangingFinishedListener, DelayedTextWatcher> _textWatchers = new HashMap<>();

	private Drawable _clearDrawable;
	private OnClickListener _clearButtonClickListener;
	private TextWatcher _textWatcher;
	/**
	 * User focus listener; the platform slot holds the wrapper set in init, which calls this one.
	 */
	private OnFocusChangeListener _focusChangeListener;

	public EditText(Context context) {
		super(context, null);
		init();
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs, androidx.appcompat.R.attr.editTextStyle);
		init();
	}

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor after super has applied the XML attributes, so a LengthFilter
	 * created from android:maxLength already exists when it is converted.
	 */
	private void init() {
		// Wrap android native LengthFilter in our implementation
		NewLineAwareLengthInputFilter.convertStandardLengthFilter(this);

		// Always set text direction once.
		this.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		// Initialize icon Drawable
		_clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_reset);
		// Update visibility based on text change
		removeTextChangedListener(_textWatcher);
		_textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButtonVisibility();
			}
		};
		addTextChangedListener(_textWatcher);
		// Set FocusChangeListener. This is fake one, which just delegates focus change event to user provided one and
		// updates visibility.
		super.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The user's listener runs first and the icon is then recomputed for the new focus
				// state. The wrapper is registered through super because this class's
				// setOnFocusChangeListener only stores the listener, so later callers cannot
				// replace the wrapper.
				if (_focusChangeListener != null) {
					_focusChangeListener.onFocusChange(v, hasFocus);
				}
				updateClearButtonVisibility();
			}
		});
	}

	/**
	 * Method which determines whether Clear button should be visible. It depends on a lot of things
	 */
	private boolean isClearButtonVisible() {
		// All four conditions must hold: a non-empty value from getStringValue, a single-line
		// field, focus and the enabled state. For example, a plain text field holding only spaces
		// trims to an empty string, so no icon appears.
		return getStringValue().length() > 0 &&
				(getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0 &&
				hasFocus() &&
				isEnabled();
	}

	/**
	 * Method to check, whether EditText is password text field.
	 */
	private boolean isPasswordField() {
		// Only the variation bits are compared, so class and flag bits in the input type do not
		// change the result.
		int inputType = getInputType() & InputType.TYPE_MASK_VARIATION;
		return InputType.TYPE_TEXT_VARIATION_PASSWORD == inputType ||
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == inputType;
	}

	@Deprecated
	public static void setMibetroHint(android.widget.EditText editText, CharSequence hint) {
		// Spanned hints are used as given so that their own styling survives; plain hints get
		// italic and sans-serif spans over their whole length.
		hint = Tools.nvl(hint);
		if (hint instanceof Spanned) {
			editText.setHint(hint);
		} else {
			Spannable spannable = new SpannableString(hint);
			spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, hint.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new TypefaceSpan("sans-serif"), 0, hint.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.setHint(spannable);
		}
	}

	public void addTextChangingFinishedListener(final TextChangingFinishedListener listener) {
		// Each call adds a debounced watcher, replacing any earlier one for the same listener.
		removeTextChangingFinishedListener(listener);
		DelayedTextWatcher textWatcher = new DelayedTextWatcher() {
			@Override
			public void onTextChangingFinished(String value) {
				listener.onTextChangingFinished(value);
			}
		};
		addTextChangedListener(textWatcher);
		// A later call with an equal listener replaces this entry, because
		// removeTextChangingFinishedListener ran first.
		_textWatchers.put(listener, textWatcher);
	}

	/**
	 * A press counts as a clear click when the icon is showing and x lies within the right
	 * compound padding, which holds the end drawable; for example, width 400 with
	 * getCompoundPaddingRight 60 matches x from 340. The text becomes empty, which makes the
	 * internal watcher hide the icon. The press is consumed without calling super, so the view's
	 * own touch handling never sees it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Code to handle Clear button click
		if (event.getAction() == MotionEvent.ACTION_DOWN &&
				isClearButtonVisible() &&
				event.getX() >= (getWidth() - getCompoundPaddingRight())) {
			// Clear the value and fire clear button click listener if needed
			setStringValue("");
			if (_clearButtonClickListener != null) {
				_clearButtonClickListener.onClick(this);
			}
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	public BigDecimal getBigDecimalValue() {
		BigDecimal result;
		// Requires the application object to be a MibetroApplication; its format locale supplies
		// the decimal and grouping symbols used for parsing.
		final MibetroContext ctx = (MibetroApplication) getContext().getApplicationContext();
		try {
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(ctx.getFormatLocale()));
			decimalFormat.setParseBigDecimal(true);
			// The raw, untrimmed text is parsed. DecimalFormat reads a leading number and ignores
			// what follows it, while empty or non-numeric text throws ParseException and yields
			// zero.
			result = (BigDecimal) decimalFormat.parse(getText().toString());
		} catch (ParseException e) {
			result = BigDecimal.ZERO;
		}
		return result;
	}

	public int getIntValue() {
		final int result;
		try {
			// Parses the raw text without trimming; empty text, a decimal such as 1.5, or a value
			// outside the int range all raise NumberFormatException and return 0.
			result = Integer.parseInt(getText().toString());
		} catch (NumberFormatException ignored) {
			return 0;
		}
		return result;
	}

	public String getStringValue() {
		Editable text = getText();
		// Null text goes through Tools.nvl before any trimming. Password values are returned
		// untrimmed, so their spaces count as characters.
		String result = Tools.nvl(text == null ? null : text.toString());
		return isPasswordField() ? result : result.trim();
	}

	public void removeTextChangingFinishedListener(TextChangingFinishedListener listener) {
		// Unknown listeners are ignored; the watcher is detached from the view before its map
		// entry is dropped.
		if (_textWatchers.containsKey(listener)) {
			removeTextChangedListener(_textWatchers.get(listener));
			_textWatchers.remove(listener);
		}
	}

	/**
	 * Sets new OnClickListener for Clear button, which will be shown if needed.
	 * The listener is fired after the value has been cleared; the touch event is consumed.
	 *
	 * @param listener onClick listener, which should be fired for Clear button.
	 */
	public void setClearButtonClickListener(OnClickListener listener) {
		_clearButtonClickListener = listener;
	}

	public void setDecimalInputFilter(DecimalInputFilter filter, InputFilter... inputFilters) {
		// The given filters are copied and the decimal filter is appended last, replacing every
		// filter now on the view, including an earlier length limit. For example, two extra
		// filters produce a three-element array with the decimal filter at index 2.
		InputFilter[] filters = Arrays.copyOf(inputFilters, inputFilters.length + 1);
		filters[inputFilters.length] = filter;
		setFilters(filters);
		// The input type and key listener both come from the decimal filter, and the key listener
		// is applied last. This setInputType call goes through this class's override, which may
		// add the no-extract-UI IME flag.
		setInputType(filter.getInputType());
		setKeyListener(filter.getKeyListener());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling hides the clear icon, since isClearButtonVisible requires isEnabled.
		updateClearButtonVisibility();
	}

	@Override
	public void setInputType(int type) {
		super.setInputType(type);
		// Turn off Full Screen input mode for decimal number input
		if ((type & InputType.TYPE_CLASS_NUMBER) != 0 &&
				(type & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
			// The flag is OR-ed in, so any IME options already set are kept.
			setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
	}

	@Deprecated
	public void setItalicHint(String hint) {
		setMibetroHint(this, hint);
	}

	/**
	 * Replaces all current filters with a single newline-aware length filter; a zero or negative
	 * length leaves the filters unchanged.
	 */
	public void setMaxLengthFilter(int maxLength) {
		if (maxLength > 0) {
			setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(maxLength)});
		}
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		_focusChangeListener = listener;
	}

	public void setStringValue(String text) {
		text = Tools.nvl(text);
		// setText fires the text watchers, so the clear icon and any debounced listeners react;
		// the cursor is then moved to the end of the new text.
		setText(text);
		setSelection(length());
	}

	public void updateClearButtonVisibility() {
		int currentVisibility = isClearButtonVisible() ? VISIBLE : GONE;
		// Sets only the relative end drawable and passes null for start, top and bottom, so each
		// call removes any other compound drawables on the field.
		setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, currentVisibility == VISIBLE ? _clearDrawable : null, null);
	}

	public int getCursorPositionForUiState() {
		// Passes the raw text, the value from getStringValue (trimmed unless a password) and the
		// selection start to StringTools.normalizeCursorPos.
		return StringTools.normalizeCursorPos(getText().toString(), getStringValue(), getSelectionStart());
	}

	/**
	 * Debounces text changes. Each edit cancels the pending callback in beforeTextChanged and, if
	 * the text differs from the last value recorded, posts a new one. The subclass therefore hears
	 * only the text present TEXT_WATCHER_DELAY ms after the last change; typing a and then ab
	 * within that time gives a single call with ab.
	 */
	public static abstract class DelayedTextWatcher implements TextWatcher {
		/**
		 * A Handler built without arguments binds to the creating thread's looper, so the watcher
		 * must be constructed on a thread that has one, normally the UI thread.
		 */
		private final Handler _handler = new Handler();
		private final Runnable _callback = new Runnable() {
			@Override
			public void run() {
				onTextChangingFinished(_value);
			}
		};
		private String _value;

		/**
		 * Private, so subclasses can only be declared inside EditText, as in
		 * addTextChangingFinishedListener.
		 */
		private DelayedTextWatcher() {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String currentValue = s.toString();
			// An edit that leaves the text equal to the last recorded value posts nothing.
			if (currentValue.equals(Tools.nvl(_value))) {
				return;
			}
			_value = currentValue;
			_handler.postDelayed(_callback, TEXT_WATCHER_DELAY);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			_handler.removeCallbacks(_callback);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public abstract void onTextChangingFinished(String value);
	}
}
