/*
 * Builds and refreshes one collapsible section of a work-order timeline. createUi must run first:
 * it inflates the shared section layout, caches its child views in fields and inflates the
 * subclass's content layout into the content wrapper. fillUi reads those fields, so calling it
 * before createUi hits null views. For a given data holder and collapsed flag, fillUi takes the
 * title, subtitles, icon, tint color and text styles from the abstract hooks, then passes the
 * content container to fillContentUi. The collapse button is a drawn circle with an arrow, and its
 * click listener is set only when the data holder is enabled.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

/**
 * The type parameter lets each subclass's hooks receive its own SectionDataHolder subtype. Each
 * instance keeps only the views from its latest createUi call, so calling createUi again replaces
 * the cached views.
 */
public abstract class WoTimelineSection<DataHolderT extends SectionDataHolder> {
    private ViewGroup _sectionRoot;
    private View _titleContainerView;
    private TextView _titleView;
    private ImageView _titleIconView;
    private TextView _subtitleView;
    private TextView _subtitle2View;
    private View _pinLine;

    private ImageButton _collapseBtn;
    private ViewGroup _contentView;

    /**
     * Stacks three layers, bottom to top: the filled circle tinted with getTintColorResId, which
     * is the same color as the pin line, then the stroke ring, then the arrow. The arrow points
     * right when collapsed and down when expanded.
     */
    private Drawable getCollapseBtnDrawable(Context context, DataHolderT dataHolder, boolean collapsed) {
        Drawable circleStrokeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_timeline_section_default_circle_stroke);
        Drawable circleDrawable = ContextCompat.getDrawable(context, R.drawable.ic_timeline_section_default_circle);
        // The drawable is wrapped and mutated before tinting so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable circleTintedDrawable = DrawableCompat.wrap(circleDrawable).mutate();
        DrawableCompat.setTint(circleTintedDrawable, ContextCompat.getColor(context, getTintColorResId(dataHolder)));
        circleTintedDrawable.invalidateSelf();
        Drawable arrowDrawable = collapsed
                ? ContextCompat.getDrawable(context, R.drawable.ic_timeline_arrow_right)
                : ContextCompat.getDrawable(context, R.drawable.ic_timeline_arrow_down);
        // The 3 dp inset is converted to pixels for the screen density and applied on every side,
        // which keeps the arrow inside the circle.
        int arrowPadding = Tools.dp2px(context, 3);
        arrowDrawable = new InsetDrawable(arrowDrawable, arrowPadding);
        return new LayerDrawable(new Drawable[]{circleDrawable, circleStrokeDrawable, arrowDrawable});
    }

    @UiThread
    public View createUi(BaseActivity baseActivity) {
        LayoutInflaterWrapper layoutInflaterWrapper = LayoutInflaterWrapper.getInstance(baseActivity);
        // The section is inflated with no parent, so the caller must add the returned root to its
        // own container.
        _sectionRoot = (ViewGroup) layoutInflaterWrapper.inflate(R.layout.activity_wo_timeline_section, null);
        _titleContainerView = _sectionRoot.findViewById(R.id.wo_time_line_section_title_container);
        _titleView = _sectionRoot.findViewById(R.id.wo_time_line_section_title);
        _titleIconView = _sectionRoot.findViewById(R.id.wo_time_line_section_icon);
        _subtitleView = _sectionRoot.findViewById(R.id.wo_time_line_section_subtitle);
        _subtitle2View = _sectionRoot.findViewById(R.id.wo_time_line_section_subtitle2);
        _pinLine = _sectionRoot.findViewById(R.id.wo_time_line_section_pin_line);
        _collapseBtn = _sectionRoot.findViewById(R.id.wo_time_line_section_collapse_btn);

        ViewGroup contentViewWrapper = _sectionRoot.findViewById(R.id.wo_time_line_section_content_wrapper);
        // The content layout is inflated into the wrapper, and fillUi later shows, hides and fills
        // whatever view this call returns.
        _contentView = (ViewGroup) layoutInflaterWrapper.inflate(getContentLayoutResId(), contentViewWrapper);
        return _sectionRoot;
    }

    @UiThread
    public void fillUi(BaseActivity baseActivity, DataHolderT dataHolder, View.OnClickListener onCollapseButtonClicked, boolean collapsed) {
        MibetroContext context = baseActivity.getContext();
        // GONE, unlike INVISIBLE, makes a hidden section take no space in the timeline.
        _sectionRoot.setVisibility(dataHolder.isVisible() ? View.VISIBLE : View.GONE);

        // Padding between sections
        _titleContainerView.setPadding(/*left*/0, /*top*/Tools.dp2px(baseActivity, collapsed ? 8 : 2), /*right*/0, /*bottom*/0);

        // Section title
        _titleView.setText(context.getString(getTitle(dataHolder)));
        // The title style comes from the subclass and may differ between the collapsed and
        // expanded states.
        TextViewCompat.setTextAppearance(/*TextView*/_titleView, /*style*/getTitleTextAppearance(dataHolder, collapsed));

        // Section title icon
        int titleIconResId = getTitleIconDrawableResId(dataHolder);
        // The icon is hidden first, so refilling a section whose hook now returns 0 clears an icon
        // left from an earlier fill.
        _titleIconView.setVisibility(View.GONE);
        // A resource id of 0 or less means the section has no title icon.
        if (titleIconResId > 0) {
            Drawable titleIconDrawable = ContextCompat.getDrawable(baseActivity, titleIconResId);
            _titleIconView.setImageDrawable(titleIconDrawable);
            _titleIconView.setVisibility(View.VISIBLE);
        }

        // Section subtitle
        LS subTitleLS = getSubTitle(dataHolder, collapsed);
        // The subtitle is shown only for an enabled holder with non-empty text, but its text is
        // set either way.
        _subtitleView.setVisibility(dataHolder.isEnabled() && !Tools.isEmpty(baseActivity, subTitleLS) ? View.VISIBLE : View.GONE);
        _subtitleView.setText(context.getString(subTitleLS));
        TextViewCompat.setTextAppearance(/*TextView*/_subtitleView, /*style*/getSubTitleTextAppearance());

        // Section subtitle2
        LS subTitle2LS = getSubTitle2(dataHolder, collapsed, context.getThemeSettings().isDisplayWorkZone());
        // Unlike the first subtitle, the second passes through Tools.nvl before the emptiness
        // check and getString. Its text appearance is left as the layout defines it.
        subTitle2LS = Tools.nvl(subTitle2LS);
        _subtitle2View.setVisibility(dataHolder.isEnabled() && !Tools.isEmpty(baseActivity, subTitle2LS) ? View.VISIBLE : View.GONE);
        _subtitle2View.setText(context.getString(subTitle2LS));

        // Time line section pin line
        _pinLine.setBackgroundColor(ContextCompat.getColor(baseActivity, getTintColorResId(dataHolder)));
        // The pin line uses the same tint as the collapse button circle and is hidden for disabled
        // holders.
        _pinLine.setVisibility(dataHolder.isEnabled() ? View.VISIBLE : View.GONE);

        // Section content
        _contentView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        // fillContentUi runs even when collapsed. The content is therefore already filled, only
        // hidden, and appears as soon as the section is expanded.
        fillContentUi(baseActivity, context, _contentView, dataHolder);

        // Timeline btn drawable
        _collapseBtn.setImageDrawable(getCollapseBtnDrawable(baseActivity, dataHolder, collapsed));

        // Timeline btn click listener
        _collapseBtn.setOnClickListener(dataHolder.isEnabled() ? onCollapseButtonClicked : null);
    }

    public abstract LS getTitle(DataHolderT dataHolder);
    /**
     * This color resource tints both the pin line and the collapse button circle.
     */
    public abstract int getTintColorResId(DataHolderT dataHolder);
    public abstract LS getSubTitle(DataHolderT dataHolderT, boolean isCollapsed);
    /**
     * isDisplayWorkZone comes from the theme settings of the activity's context.
     */
    public abstract LS getSubTitle2(DataHolderT dataHolderT, boolean isCollapsed, boolean isDisplayWorkZone);
    @StyleRes
    public abstract int getSubTitleTextAppearance();
    @StyleRes
    public abstract int getTitleTextAppearance(DataHolderT dataHolder, boolean collapsed);

    @DrawableRes
    public abstract int getTitleIconDrawableResId(DataHolderT dataHolder);
    @LayoutRes
    public abstract int getContentLayoutResId();
    @UiThread
    public abstract void fillContentUi(BaseActivity baseActivity, MibetroContext context, ViewGroup container, DataHolderT dataHolder);
}
