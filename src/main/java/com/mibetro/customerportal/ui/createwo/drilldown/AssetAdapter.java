/*
 * Concrete asset adapter whose rows, when clicked, pass their asset to the activity's
 * onSelectAsset.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.corrigonet.MibetroContext;

class AssetAdapter extends BaseAssetAdapter {

    public AssetAdapter(final AssetDrillDownActivity activity, final MibetroContext context) {
        super(activity, context);
    }

    @Override
    public void onBindViewHolderImpl(final AssetDrillDownActivity activity, final AssetViewHolder holder, final Asset asset) {
        // A listener is set on every bind because the view holder can be reused for another asset.
        holder.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                activity.onSelectAsset(asset);
            }
        });
    }
}
