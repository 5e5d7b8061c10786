/*
 * Defines the shared shape of one step row in a work-order timeline. Each instance keeps its
 * event, the text appearance for its date and a read-only flag. createUi is the entry point: it
 * asks the subclass, through createUiImpl, for an inflated but unattached row, then sets its
 * bottom padding and date and adds it to the parent. Subclasses fill their own views with the
 * final helpers fillActionView and fillCommentsView, which style the action line and show or hide
 * the comments.
 */
package com.mibetro.customerportal.ui.wo.timeline.items;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.WoTimelineStepEvent;

import java.util.Arrays;

public abstract class BaseStepSectionItem {
    @NonNull
    private final WoTimelineStepEvent _event;
    @StyleRes
    private final int _dateTextAppearance;
    private final boolean _isReadOnly;

    public BaseStepSectionItem(@NonNull WoTimelineStepEvent event, @StyleRes int dateTextAppearance, boolean readOnly) {
        _event = event;
        _dateTextAppearance = dateTextAppearance;
        _isReadOnly = readOnly;
    }

    /**
     * Gives the action name plus separator the H3 style and the user name the Text1 style. The
     * offsets assume the joined text is the action name, the two-character ": ", then the user
     * name; for a 6-character action and a 4-character user the spans are 0–8 and 8–12. Both names
     * must be non-null, since their lengths are read directly.
     */
    private CharSequence getStyledActionText(Context context, String actionName, String userName) {
        String value = StringTools.joinCollection(
                Arrays.asList(actionName, userName),
                ": "
        );

        int actionNameLength = actionName.length() + 2;
        int userNameLength = userName.length();
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(
                new TextAppearanceSpan(context, R.style.H3_clrStandard),
                0, actionNameLength, 0
        );
        spannableString.setSpan(
                new TextAppearanceSpan(context, R.style.Text1_clrStandard),
                actionNameLength, actionNameLength + userNameLength, 0
        );

        return spannableString;
    }

    public void createUi(final BaseActivity activity, final MibetroContext context, final ViewGroup parent, boolean last) {
        View layout = createUiImpl(activity, context, parent, _event);
        // Only the last row gets the vertical-margin padding at its bottom and every other row
        // gets zero, so rows sit flush. The layout from createUiImpl must contain the container
        // and date views, since both are used without null checks.
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        View containerLayout = layout.findViewById(R.id.wo_timeline_section_item_container);
        containerLayout.setPadding(
                containerLayout.getPaddingLeft(),
                containerLayout.getPaddingTop(),
                containerLayout.getPaddingRight(),
                last ? padding : 0
        );

        TextView dateTv = layout.findViewById(R.id.wo_timeline_section_item_date);
        dateTv.setText(context.getString(DateTools.formatDateTimeRelative(_event.getDate())));
        // The date appearance is applied after the text is set, overriding what the layout defines
        // for this view.
        TextViewCompat.setTextAppearance(dateTv, _dateTextAppearance);

        // Attaching happens only here, so createUiImpl must return a view not yet added to the
        // parent; each subclass inflates with attachToRoot false for this reason.
        parent.addView(layout);
    }

    public abstract View createUiImpl(final BaseActivity activity,
                                      final MibetroContext context,
                                      final ViewGroup parent,
                                      final WoTimelineStepEvent event);

    public final void fillActionView(BaseActivity activity, View layout, final WoTimelineStepEvent event) {
        TextView actionTv = layout.findViewById(R.id.wo_timeline_section_item_action);
        actionTv.setText(getStyledActionText(activity, event.getActionName(), event.getUserName()));
    }

    public final void fillCommentsView(BaseActivity activity, View layout, final WoTimelineStepEvent event) {
        TextView commentsTv = layout.findViewById(R.id.wo_timeline_section_item_comments);
        commentsTv.setText(event.getComments());
        // Empty comments are hidden with GONE rather than INVISIBLE, so the row takes no space for
        // them.
        commentsTv.setVisibility(Tools.isEmpty(event.getComments()) ? View.GONE : View.VISIBLE);
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }
}
