/*
 * Holds the root view and title text of one drill-down list row, and forwards the label and click
 * listener to them.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.customerportal.R;

/* package */ class AssetViewHolder extends RecyclerView.ViewHolder {

    private final View _root;
    private final TextView _text;

    public AssetViewHolder(final View itemRoot) {
        super(itemRoot);
        _root = itemRoot;
        _text = itemRoot.findViewById(R.id.asset_drill_down_item_title);
    }

    public void setLabel(final String label) {
        _text.setText(label);
    }

    public void setOnClickListener(final View.OnClickListener listener) {
        // The listener goes on the root, so the whole row is clickable, not just the text.
        _root.setOnClickListener(listener);
    }
}
