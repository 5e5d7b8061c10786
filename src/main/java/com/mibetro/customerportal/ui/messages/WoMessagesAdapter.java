/*
 * Shows a Wo's messages as chat bubbles in a RecyclerView. setList replaces the whole list and
 * reports a full change. For each row, onBindViewHolder compares the sender id with the signed-in
 * user's id. From that one flag it picks the bubble drawable, the tint, the text style, whether
 * the sender name shows, and which side gets the wider margin. Row ids come from the Wo action id,
 * with stable ids turned on.
 */
package com.mibetro.customerportal.ui.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WoMessagesAdapter extends RecyclerView.Adapter {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View _itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            _itemView = itemView;
        }

        public View getItemView() {
            return _itemView;
        }
    }

    private final List<WoMessage> _list = new ArrayList<>();
    private final BaseActivity _activity;

    public WoMessagesAdapter(BaseActivity activity) {
        _activity = activity;
        // Stable ids let RecyclerView match rows across full refreshes; this relies on each Wo
        // action id being unique within the list.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    @Override
    public long getItemId(int position) {
        return _list.get(position).getWoActionId();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The framework calls this overload with the base type. The cast holds because
        // onCreateViewHolder only creates this adapter's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final WoMessage message = _list.get(position);
        final View itemView = holder.getItemView();
        // Own messages hide the sender name, use the outgoing drawable and tint and white text,
        // and put the extended margin on the start side so the bubble sits toward the end.
        // Incoming messages get the mirror image.
        final boolean isMessageFromSelf = message.getSenderId() == _activity.getContext().getUserData().getUserId();
        final TextView dateTxt = itemView.findViewById(R.id.messages_list_item_date);
        dateTxt.setText(_activity.getString(DateTools.formatDateTimeRelative(message.getTimeStamp())));
        final TextView senderTxt = itemView.findViewById(R.id.messages_list_item_sender);
        senderTxt.setVisibility(isMessageFromSelf ? View.GONE : View.VISIBLE);
        senderTxt.setText(message.getSenderName());
        final View textContainer = itemView.findViewById(R.id.messages_list_item_text_container);
        textContainer.setBackground(ContextCompat.getDrawable(_activity, isMessageFromSelf ? R.drawable.bg_message : R.drawable.bg_message_reversed));
        ViewCompat.setBackgroundTintList(textContainer, ContextCompat.getColorStateList(_activity, isMessageFromSelf ? R.color.messageBackgroundOutgoing : R.color.messageBackgroundIncoming));
        int stdMargin = _activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int extendedMargin = _activity.getResources().getDimensionPixelSize(R.dimen.wo_message_extended_horizontal_margin);
        // The cast assumes the text container's parent is a LinearLayout. Both margins are set on
        // every bind because recycled rows may carry the other side's margins, and setLayoutParams
        // makes the change take effect.
        final ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
        params.setMarginStart(isMessageFromSelf ? extendedMargin : stdMargin);
        params.setMarginEnd(isMessageFromSelf ? stdMargin : extendedMargin);
        textContainer.setLayoutParams(params);
        final TextView textTxt = itemView.findViewById(R.id.messages_list_item_text);
        textTxt.setText(message.getText());
        TextViewCompat.setTextAppearance(textTxt, isMessageFromSelf ? R.style.Text1_clrWhite : R.style.Text1_clrStandard);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflaterWrapper.getInstance(parent.getContext())
                .inflate(R.layout.activity_messages_list_item, parent, false));
    }

    /**
     * Copies the elements, so later changes to the caller's collection do not reach the adapter
     * until setList is called again.
     */
    public void setList(Collection<WoMessage> collection) {
        _list.clear();
        _list.addAll(collection);
        notifyDataSetChanged();
    }
}
