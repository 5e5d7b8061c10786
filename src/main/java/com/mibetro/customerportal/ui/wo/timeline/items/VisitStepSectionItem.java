/*
 * Builds the timeline row for a visit step. Whether the visit counts as verified is taken from the
 * event's visit status, and that single flag picks both the description text and whether a status
 * icon is shown. The text is the visit title with its number followed by the description, styled
 * like the action line in the base class, and the icon sits at the end of the text.
 */
package com.mibetro.customerportal.ui.wo.timeline.items;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.VisitStatus;
import com.mibetro.customerportal.ui.wo.WoTimelineStepEvent;

import java.util.Arrays;

public class VisitStepSectionItem extends BaseStepSectionItem {
    public VisitStepSectionItem(@NonNull WoTimelineStepEvent event,
                                @StyleRes int dateTextAppearance, boolean readOnly) {
        super(event, dateTextAppearance, readOnly);
    }

    /**
     * Same span layout as the base action text: title plus ": " in H3, description in Text1. For a
     * 7-character title and an 8-character description the spans are 0–9 and 9–17. Both strings
     * must be non-null, as their lengths are read directly.
     */
    private CharSequence getStyledVisitText(Context context, String visitName, String visitDescription) {
        String value = StringTools.joinCollection(
                Arrays.asList(visitName, visitDescription),
                ": "
        );

        int visitNameLength = visitName.length() + 2;
        int visitDescriptionLength = visitDescription.length();
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(
                new TextAppearanceSpan(context, R.style.H3_clrStandard),
                0, visitNameLength, 0
        );
        spannableString.setSpan(
                new TextAppearanceSpan(context, R.style.Text1_clrStandard),
                visitNameLength, visitNameLength + visitDescriptionLength, 0
        );

        return spannableString;
    }

    @Override
    public View createUiImpl(final BaseActivity activity, final MibetroContext context, final ViewGroup parent,
                             final WoTimelineStepEvent event) {
        final LayoutInflaterWrapper inflater = LayoutInflaterWrapper.getInstance(activity);
        final View layout = inflater.inflate(R.layout.activity_wo_timeline_section_step_item_visit, parent, false);

        // A null status and VisitStatus.None both count as not verified, which also keeps the
        // getIconResId call below from running on null.
        boolean verified = event.getVisitStatus() != null &&
                event.getVisitStatus() != VisitStatus.None;

        @DrawableRes int visitIconResId =
                verified ? event.getVisitStatus().getIconResId() : 0;

        // An id of zero or below means no icon, so an unverified visit, or a status whose icon id
        // is 0, shows no drawable.
        boolean hasIcon = visitIconResId > 0;

        TextView visitTv = layout.findViewById(R.id.wo_timeline_section_item_visit);
        // The visit number is formatted with LS.formatInteger before it is placed into the title
        // string resource.
        visitTv.setText(
                getStyledVisitText(
                        activity,
                        context.getStringFromResId(
                                R.string.Wo_CellTitle_Visit_1,
                                LS.formatInteger(event.getVisitNumber())
                        ),
                        context.getStringFromResId(
                                verified ? R.string.Wo_CellValue_Verified :
                                        R.string.Wo_CellValue_VerificationRequired
                        )
                )
        );
        // Relative drawables put the icon at the end of the text, which is the right side in
        // left-to-right layouts and the left side in right-to-left ones.
        visitTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                hasIcon ? ContextCompat.getDrawable(activity, visitIconResId) : null,
                null
        );
        // The 4dp gap is added only when an icon is present, so text without an icon has no
        // trailing space.
        visitTv.setCompoundDrawablePadding(hasIcon ? Tools.dp2px(activity, 4) : 0);

        return layout;
    }
}
