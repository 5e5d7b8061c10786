/*
 * Builds a list-row style field entirely in code: a vertical layout holding one horizontal row, in
 * which a content column weighted 100 sits beside a zero-weight arrow image. The content column
 * holds a label/value row whose two wrappers share width by weight, and extra views can be
 * appended below it via addContentView. The constructor runs buildView before parseXmlAttributes,
 * so every child view exists by the time attributes are applied, and buildView is public so
 * subclasses can add children after calling super. Style, weight and colour helpers then change
 * these same child views after construction.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.UITools;
import com.mibetro.customerportal.R;

public class DefaultFieldLayout extends LinearLayout {
    /**
     * Numeric values of the crgType attribute, matched in parseXmlAttributes.
     */
    private static final int STYLE_LABEL_ONLY = 1;
    private static final int STYLE_LABEL_ACCENTED = 2;
    private static final int STYLE_VALUE_ACCENTED = 3;

    private ImageView _arrowView;

    private LinearLayout _contentWrapperView;

    private TextView _labelView;

    private LinearLayout _labelValueWrapperView;

    private LinearLayout _labelWrapperView;

    private TextView _valueView;

    private LinearLayout _valueWrapperView;

    private LinearLayout _wrapperView;

    public DefaultFieldLayout(Context context) {
        this(context, null);
    }

    public DefaultFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildView(context);
        parseXmlAttributes(attrs);
    }

    /**
     * Each attribute calls the matching public setter, so XML and code configure the field the
     * same way.
     */
    private void parseXmlAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DefaultFieldLayout);
        final int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.DefaultFieldLayout_crgGravity) {
                setGravity(a.getInt(attr, -1));
            } else if (attr == R.styleable.DefaultFieldLayout_crgLabel) {
                setLabel(a.getString(attr));
            } else if (attr == R.styleable.DefaultFieldLayout_crgType) {
                // A crgType other than 1, 2 or 3 fails inflation with IllegalArgumentException
                // instead of being ignored.
                switch (a.getInt(attr, -1)) {
                    case STYLE_LABEL_ONLY:
                        applyLabelOnlyStyle();
                        break;
                    case STYLE_LABEL_ACCENTED:
                        applyLabelAccentedStyle();
                        break;
                    case STYLE_VALUE_ACCENTED:
                        applyValueAccentedStyle();
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown style for DefaultFieldLayout.");
                }
            } else if (attr == R.styleable.DefaultFieldLayout_crgArrow) {
                setArrow(a.getBoolean(attr, false));
            }
        }
        a.recycle();
    }

    /**
     * Appended views go below the label/value row, because that row was added to the content
     * column first.
     */
    public void addContentView(View view) {
        _contentWrapperView.addView(view);
    }

    public void addContentView(View view, int index) {
        _contentWrapperView.addView(view, index);
    }

    /**
     * Only the text inside the value view moves, and its wrapper keeps its weighted width.
     */
    public void alignValueRight() {
        _valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    }

    public void applyInactiveStyle() {
        _valueView.setTextColor(getResources().getColor(R.color.tableCellInactive));
        _labelView.setTextColor(getResources().getColor(R.color.tableCellInactive));
    }

    public void applyLabelAccentedStyle() {
        _valueView.setTextColor(getResources().getColor(R.color.tableCellGray));
        _labelView.setTextColor(getResources().getColor(R.color.tableCellRegular));
    }

    public void applyLabelOnlyStyle() {
        setLabelOnlyWeights();
        _labelView.setTextColor(getResources().getColor(R.color.tableCellRegular));
    }

    public void applyRegularStyle() {
        _valueView.setTextColor(getResources().getColor(R.color.tableCellRegular));
        _labelView.setTextColor(getResources().getColor(R.color.tableCellRegular));
    }

    /**
     * Indents by 20 dp per level from the start edge, for example level 2 gives 40 dp converted
     * through Tools.dp2px, and the other three paddings keep their current values.
     */
    public void applyTabbedStyle(int level) {
        setPaddingRelative(
                Tools.dp2px(getContext(), level * 20),
                getPaddingTop(), getPaddingEnd(), getPaddingBottom());
    }

    public void applyValueAccentedStyle() {
        _valueView.setTextColor(getResources().getColor(R.color.tableCellRegular));
        _labelView.setTextColor(getResources().getColor(R.color.tableCellGray));
    }

    public void buildView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // Resource dimensions come back as floats in pixels, and the casts drop the fraction.
        int paddingLeft = (int) context.getResources().getDimension(R.dimen.list_item_padding_left);
        int paddingRight = (int) context.getResources().getDimension(R.dimen.list_item_padding_right);
        int paddingTop = (int) context.getResources().getDimension(R.dimen.list_item_padding_top);
        int paddingBottom = (int) context.getResources().getDimension(R.dimen.list_item_padding_bottom);

        _wrapperView = new LinearLayout(context);
        _wrapperView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _wrapperView.setOrientation(LinearLayout.HORIZONTAL);
        _wrapperView.setGravity(Gravity.CENTER_VERTICAL);
        _wrapperView.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
        addView(_wrapperView);

        _contentWrapperView = new LinearLayout(context);
        // Zero width with weight 100 makes the content column take all width left after the
        // arrow's natural size.
        _contentWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 100));
        _contentWrapperView.setOrientation(LinearLayout.VERTICAL);
        _wrapperView.addView(_contentWrapperView);

        _labelValueWrapperView = new LinearLayout(context);
        _labelValueWrapperView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _labelValueWrapperView.setOrientation(LinearLayout.HORIZONTAL);
        _contentWrapperView.addView(_labelValueWrapperView);

        _labelWrapperView = new LinearLayout(context);
        // The label and value wrappers start at equal weights of 50, which setLabelAndValueWeights
        // sets again at the end of buildView.
        _labelWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 50));
        _labelWrapperView.setOrientation(LinearLayout.HORIZONTAL);
        _labelWrapperView.setGravity(Gravity.CENTER_VERTICAL);
        _labelValueWrapperView.addView(_labelWrapperView);

        _labelView = new TextView(context);
        _labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _labelView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        _labelWrapperView.addView(_labelView);

        _valueWrapperView = new LinearLayout(context);
        _valueWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 50));
        _valueWrapperView.setOrientation(LinearLayout.HORIZONTAL);
        _valueWrapperView.setGravity(Gravity.CENTER_VERTICAL);
        _labelValueWrapperView.addView(_valueWrapperView);

        _valueView = new TextView(context);
        _valueView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _valueView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        _valueView.setGravity(Gravity.CENTER_VERTICAL);
        _valueWrapperView.addView(_valueView);

        _arrowView = new ImageView(context);
        // Weight 0 with WRAP_CONTENT keeps the arrow at its image size.
        _arrowView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        _arrowView.setPaddingRelative(Tools.dp2px(getContext(), 10),
                Tools.dp2px(getContext(), 2),
                Tools.dp2px(getContext(), 5),
                0);
        _arrowView.setImageResource(R.drawable.ic_select_black);
        _arrowView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.clrPrimary)));
        _wrapperView.addView(_arrowView);

        // INVISIBLE rather than GONE keeps the arrow's space reserved, so the content column has
        // the same width whether or not the arrow is shown.
        setArrow(false);

        setLabelAndValueWeights();
    }

    public LinearLayout getContentWrapperView() {
        return _contentWrapperView;
    }

    public TextView getLabelView() {
        return _labelView;
    }

    public LinearLayout getLabelWrapperView() {
        return _labelWrapperView;
    }

    public LinearLayout getValueWrapperView() {
        return _valueWrapperView;
    }

    public void makeBold() {
        // Passes the current typeface so only the style changes and the font family is kept.
        _labelView.setTypeface(_labelView.getTypeface(), Typeface.BOLD);
        _valueView.setTypeface(_valueView.getTypeface(), Typeface.BOLD);
    }

    public void setArrow(boolean value) {
        _arrowView.setVisibility(value ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setGravity(int gravity) {
        // The base constructor may call this before buildView has created the value wrapper.
        if (_valueWrapperView == null) {
            return;
        }
        _valueWrapperView.setGravity(gravity);
    }

    public void setLabel(int id) {
        setLabel(LS.fromResId(id));
    }

    public void setLabel(LS ls) {
        _labelView.setText(ls.toString(getContext()));
    }

    public void setLabel(CharSequence label) {
        _labelView.setText(label);
    }

    public void setLabel(String label) {
        _labelView.setText(label);
    }

    /**
     * The row has no weightSum, so the weights share the width in proportion: 30 against 60 gives
     * the label one third and the value two thirds.
     */
    public void setLabelAndBigValueWeights() {
        setWeights(30.0f, 60.0f);
    }

    /**
     * The value wrapper shrinks to its content and the label, weighted 100, takes all the
     * remaining width.
     */
    public void setLabelAndSmallValueWeights() {
        _labelWrapperView.setLayoutParams(new LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 100));
        _valueWrapperView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
    }

    public void setLabelAndValueWeights() {
        setWeights(50.0f, 50.0f);
    }

    public void setLabelColor(int color) {
        _labelView.setTextColor(color);
    }

    public void setLabelFontStyle(int style) {
        _labelView.setTypeface(_labelView.getTypeface(), style);
    }

    /**
     * A value weight of 0 with zero width leaves the value wrapper with no width, so only the
     * label shows.
     */
    public void setLabelOnlyWeights() {
        setWeights(100.0f, 0.0f);
    }

    /**
     * A null listener hides the arrow and clears the background, and a non-null one shows both the
     * arrow and the list selector drawable.
     */
    public void setOnClickListenerAndArrow(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
        setArrow(onClickListener != null);
        setBackgroundDrawable(onClickListener != null
                ? UITools.fetchListItemSelectorDrawable(getContext())
                : null);
    }

    /**
     * End ellipsizing is set in both cases, but it can only cut off text while the view is
     * single-line.
     */
    public void setTruncateValue(boolean truncate) {
        _valueView.setSingleLine(truncate);
        _valueView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setValue(LS valueLS) {
        _valueView.setText(valueLS.toString(getContext()));
    }

    public void setValue(CharSequence value) {
        _valueView.setText(value);
    }

    public void setValue(String value) {
        _valueView.setText(value);
    }

    public void setValueColor(int color) {
        _valueView.setTextColor(color);
    }

    /**
     * Each call installs new LayoutParams on both wrappers, replacing the earlier ones, which also
     * undoes setLabelAndSmallValueWeights.
     */
    public void setWeights(float labelWeight, float valueWeight) {
        _labelWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, labelWeight));
        _valueWrapperView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, valueWeight));
    }
}
