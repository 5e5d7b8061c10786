/*
 * Builds the timeline row for a sent message. Besides the event it holds a tint color resource for
 * the marker icon and the work-order id to open. Instead of the styled action line it shows the
 * comments and the user name alone, and it offers a button that opens the message list for this
 * work order when the row is editable and the theme allows it.
 */
package com.mibetro.customerportal.ui.wo.timeline.items;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.messages.WoMessagesListActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineStepEvent;

public final class MessageSentStepSectionItem extends BaseStepSectionItem {
    @ColorRes
    private final int _tintColorResId;
    private final int _woId;

    public MessageSentStepSectionItem(@NonNull WoTimelineStepEvent event,
                                      @StyleRes int dateTextAppearance, int tintColorResId, int woId, boolean readOnly) {
        super(event, dateTextAppearance, readOnly);

        _tintColorResId = tintColorResId;
        _woId = woId;
    }

    @Override
    public View createUiImpl(final BaseActivity activity, final MibetroContext context, final ViewGroup parent,
                             final WoTimelineStepEvent event) {
        final LayoutInflaterWrapper inflater = LayoutInflaterWrapper.getInstance(activity);
        final View layout = inflater.inflate(R.layout.activity_wo_timeline_section_step_item_message_sent, parent, false);

        ImageView markerImageView = layout.findViewById(R.id.wo_timeline_section_item_marker);
        // The tint is a single-color ColorStateList, so the marker has the same color in every
        // state.
        markerImageView.setImageTintList(
                ColorStateList.valueOf(ContextCompat.getColor(activity, _tintColorResId))
        );
        markerImageView.setVisibility(View.VISIBLE);

        fillCommentsView(activity, layout, event);

        // The user name goes into its own view, unstyled, because fillActionView is not called for
        // this row.
        TextView userTv = layout.findViewById(R.id.wo_timeline_section_item_user);
        userTv.setText(event.getUserName());

        ThemeSettings themeSettings = context.getThemeSettings();
        ImageButton allMessagesBtn = layout.findViewById(R.id.wo_timeline_section_item_all_messages_btn);
        // The button shows only when the row is not read-only and the theme settings allow the
        // all-messages screen; the listener is attached either way, but a GONE button receives no
        // taps.
        allMessagesBtn.setVisibility(!isReadOnly() && themeSettings.canAccessAllMessagesScreen() ? View.VISIBLE : View.GONE);
        allMessagesBtn.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void handle() {
                        // Opens the message list for the work-order id given at construction, not
                        // one taken from the event.
                        WoMessagesListActivity.show(activity, _woId);
                    }
                }
        );

        return layout;
    }
}
