/*
 * Builds the timeline row for a step sent to a provider: it inflates its own layout and fills only
 * the styled action line, returning the unattached view for the base createUi to pad, date and
 * attach.
 */
package com.mibetro.customerportal.ui.wo.timeline.items;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.WoTimelineStepEvent;

public final class SentToProviderStepSectionItem extends BaseStepSectionItem {
    public SentToProviderStepSectionItem(@NonNull WoTimelineStepEvent event,
                                         @StyleRes int dateTextAppearance, boolean readOnly) {
        super(event, dateTextAppearance, readOnly);
    }

    @Override
    public View createUiImpl(final BaseActivity activity, final MibetroContext context, final ViewGroup parent,
                             final WoTimelineStepEvent event) {
        final LayoutInflaterWrapper inflater = LayoutInflaterWrapper.getInstance(activity);
        final View layout = inflater.inflate(R.layout.activity_wo_timeline_section_step_item_sent_to_provider, parent, false);

        // No comments are filled for this row, so even an event with comments shows only the
        // action and the date.
        fillActionView(activity, layout, event);

        return layout;
    }
}
