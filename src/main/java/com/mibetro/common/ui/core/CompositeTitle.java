package com.mibetro.common.ui.core;

import android.text.TextUtils;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.StringTools;

/**
 * Immutable title description; every part is optional.
 */
public final class CompositeTitle {
    private final LS _title;
    private final LS _subTitle;
    private final TextUtils.TruncateAt _subTitleTruncateAt;
    private final Integer _color;

    /**
     * A null color means no coloring: getTitle and getSubTitle return plain strings.
     */
    public static final Integer DEFAULT_TITLE_COLOR = null;
    public static final Integer HIGHLIGHT_TITLE_COLOR = 0xFFe00000; // Alpha - 255, R - 224, G - 0, B - 0

    /**
     * @param title - can be null
     */
    public CompositeTitle(LS title) {
        // The cast selects the (LS, LS) overload; a bare null would also match (LS, Integer) and
        // not compile.
        this(title, (LS) null);
    }

    /**
     * @param title    - can be null
     * @param subTitle - can be null
     */
    public CompositeTitle(LS title, LS subTitle) {
        // The cast selects the TruncateAt overload over (LS, LS, Integer).
        this(title, subTitle, (TextUtils.TruncateAt) null);
    }

    /**
     * @param title              - can be null
     * @param subTitle           - can be null
     * @param subTitleTruncateAt - can be null
     */
    public CompositeTitle(LS title, LS subTitle, TextUtils.TruncateAt subTitleTruncateAt) {
        // A bare null color can only match the four-argument constructor here.
        this(title, subTitle, subTitleTruncateAt, null);
    }

    /**
     * @param title              - can be null
     * @param subTitle           - can be null
     * @param subTitleTruncateAt - can be null
     * @param color              - can be null
     */
    public CompositeTitle(LS title, LS subTitle, TextUtils.TruncateAt subTitleTruncateAt, Integer color) {
        this._title = title;
        this._subTitle = subTitle;
        this._subTitleTruncateAt = subTitleTruncateAt;
        this._color = color;
    }

    /**
     * @param title    - can be null
     * @param subTitle - can be null
     * @param color    - can be null
     */
    public CompositeTitle(LS title, LS subTitle, Integer color) {
        this(title, subTitle, null, color);
    }

    /**
     * @param title - can be null
     * @param color - can be null
     */
    public CompositeTitle(LS title, Integer color) {
        this(title, null, color);
    }

    /**
     * null здесь обозначает, что нужно использовать дефолтные настройки Activity
     * Если цвет не задан - вернем строку, иначе покрасим.
     */
    public CharSequence getSubTitle(BaseContext baseContext) {
        if (_subTitle == null) {
            return null;
        }

        // One color applies to both title and subtitle.
        if (_color == null) {
            return baseContext.getString(_subTitle);
        }

        return StringTools.getColoredText(baseContext, _subTitle, _color);
    }

    public TextUtils.TruncateAt getSubTitleTruncateAt() {
        return _subTitleTruncateAt;
    }

    /**
     * null здесь обозначает, что нужно использовать дефолтные настройки Activity
     * Если цвет не задан - вернем строку, иначе покрасим.
     */
    public CharSequence getTitle(BaseContext baseContext) {
        if (_title == null) {
            return null;
        }

        if (_color == null) {
            return baseContext.getString(_title);
        }

        return StringTools.getColoredText(baseContext, _title, _color);
    }
}
