/*
 * Shared RecyclerView list adapter for asset rows. DiffUtil matches rows by server id and compares
 * their contents by string value. The final onBindViewHolder sets the localized label and then
 * calls onBindViewHolderImpl, so subclasses add only row-specific behaviour such as click
 * handling.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

/* package */ abstract class BaseAssetAdapter extends ListAdapter<Asset, AssetViewHolder> {

    private final AssetDrillDownActivity _activity;
    private final MibetroContext _context;

    public BaseAssetAdapter(final AssetDrillDownActivity activity, final MibetroContext context) {
        super(new DiffUtil.ItemCallback<Asset>() {
            @Override
            public boolean areItemsTheSame(@NonNull final Asset oldItem, @NonNull final Asset newItem) {
                // Two rows are the same item when their server ids are equal, even if their text
                // changed.
                return oldItem.getServerId() == newItem.getServerId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull final Asset oldItem, @NonNull final Asset newItem) {
                // A null-safe comparison: two null string values count as equal, and a null never
                // equals a non-null value.
                return oldItem.getStringValue() == null
                    ? newItem.getStringValue() == null
                    : oldItem.getStringValue().equals(newItem.getStringValue());
            }
        });
        _activity = activity;
        _context = context;
    }

    @Override
    public final void onBindViewHolder(@NonNull final AssetViewHolder holder, final int position) {
        final Asset asset = getItem(position);
        // The displayable name is resolved to text through the context before it is shown.
        holder.setLabel(_context.getString(asset.getDisplayableName()));
        onBindViewHolderImpl(_activity, holder, asset);
    }

    public abstract void onBindViewHolderImpl(final AssetDrillDownActivity activity, final AssetViewHolder holder,
        final Asset asset);

    @NonNull
    @Override
    public final AssetViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_asset_drill_down_item, parent, false);
        return new AssetViewHolder(root);
    }
}
