/*
 * Builds the timeline row for a step that carries a reason: it inflates the reason layout, fills
 * the styled action line, then a reason line and the comments, and hands the unattached view back
 * to createUi in the base class, which attaches it.
 */
package com.mibetro.customerportal.ui.wo.timeline.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.WoTimelineStepEvent;

public class ActionWithReasonStepSectionItem extends BaseStepSectionItem {
    public ActionWithReasonStepSectionItem(@NonNull WoTimelineStepEvent event,
                                           @StyleRes int dateTextAppearance, boolean readOnly) {
        super(event, dateTextAppearance, readOnly);
    }

    @Override
    public View createUiImpl(final BaseActivity activity, final MibetroContext context, final ViewGroup parent,
                             final WoTimelineStepEvent event) {
        final LayoutInflaterWrapper inflater = LayoutInflaterWrapper.getInstance(activity);
        final View layout = inflater.inflate(R.layout.activity_wo_timeline_section_step_item_with_reason, parent, false);

        fillActionView(activity, layout, event);

        // The reason view is always filled but is set to GONE whenever Tools.isEmpty reports no
        // reason, so a step without one collapses to the action and comments lines.
        TextView tvExpired = layout.findViewById(R.id.wo_timeline_section_item_reason);
        tvExpired.setText(event.getActionReason());
        tvExpired.setVisibility(Tools.isEmpty(event.getActionReason()) ? View.GONE : View.VISIBLE);

        fillCommentsView(activity, layout, event);

        return layout;
    }
}
