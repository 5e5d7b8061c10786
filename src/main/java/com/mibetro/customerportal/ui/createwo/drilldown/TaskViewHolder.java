/*
 * Holds the views of one task row: the whole row view, which takes clicks, and its title text
 * view, looked up once when the holder is created.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.customerportal.R;

class TaskViewHolder extends RecyclerView.ViewHolder {
    private final View _root;
    private final TextView _text;

    public TaskViewHolder(@NonNull View itemView) {
        super(itemView);
        _root = itemView;
        _text = itemView.findViewById(R.id.asset_drill_down_item_title);
    }

    public void setLabel(@NonNull final String text) {
        _text.setText(text);
    }

    /**
     * Set on the root view so a tap anywhere on the row triggers the listener.
     */
    public void setOnClickListener(@NonNull final View.OnClickListener onClickListener) {
        _root.setOnClickListener(onClickListener);
    }
}
