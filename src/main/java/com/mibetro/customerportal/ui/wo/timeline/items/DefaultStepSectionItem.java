/*
 * Builds the plain timeline row: it inflates the standard step layout, fills the styled action
 * line and the comments, and returns the unattached view for the base createUi to pad, date and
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

public class DefaultStepSectionItem extends BaseStepSectionItem {
    public DefaultStepSectionItem(@NonNull WoTimelineStepEvent event,
                                  @StyleRes int dateTextAppearance, boolean readOnly) {
        super(event, dateTextAppearance, readOnly);
    }

    @Override
    public View createUiImpl(final BaseActivity activity, final MibetroContext context, final ViewGroup parent,
                             final WoTimelineStepEvent event) {
        final LayoutInflaterWrapper inflater = LayoutInflaterWrapper.getInstance(activity);
        final View layout = inflater.inflate(R.layout.activity_wo_timeline_section_step_item, parent, false);

        // Action first, then comments; the comments view hides itself when empty, so a step
        // without comments shows only the action line and date.
        fillActionView(activity, layout, event);
        fillCommentsView(activity, layout, event);

        return layout;
    }
}
