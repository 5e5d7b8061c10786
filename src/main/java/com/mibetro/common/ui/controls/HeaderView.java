/*
 * Vertical layout that inflates header_view into itself and exposes its header_text TextView
 * through three setText overloads, taking a resource id, an LS or a plain char sequence.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.customerportal.R;

// Header view showing a single line of header text, optionally taken from the android:text attribute.
public class HeaderView extends LinearLayout {
    /**
     * Kept so that setText(LS) can resolve the localized string.
     */
    private final Context _context;

    private final TextView _text;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        // android:text is read before inflation and applied afterwards, once the TextView exists.
        // With null attrs, as from the one-argument constructor, no text is found and the text is
        // set to null.
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView);
        final int count = a.getIndexCount();
        CharSequence text = null;
        for (int i = 0; i < count; i++) {
            int attribute = a.getIndex(i);
            if (attribute == R.styleable.HeaderView_android_text) {
                text = a.getText(attribute);
            }
        }
        a.recycle();
        setOrientation(VERTICAL);
        LayoutInflaterWrapper.getInstance(context).inflate(R.layout.header_view, this);
        _text = (TextView) findViewById(R.id.header_text);
        _text.setText(text);
    }

    public void setText(int selectedLabelResId) {
        _text.setText(selectedLabelResId);
    }

    public void setText(LS text) {
        _text.setText(text.toString(_context));
    }

    public void setText(CharSequence text) {
        _text.setText(text);
    }
}
