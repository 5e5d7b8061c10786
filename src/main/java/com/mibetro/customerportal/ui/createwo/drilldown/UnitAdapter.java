/*
 * Lists units through the shared asset adapter. When a unit is tapped, it loads the path of parent
 * assets for that unit before handing both to the activity.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.corrigonet.MibetroContext;

import java.util.List;

class UnitAdapter extends BaseAssetAdapter {

    public UnitAdapter(@NonNull AssetDrillDownActivity activity, @NonNull MibetroContext context) {
        super(activity, context);
    }

    @Override
    public void onBindViewHolderImpl(@NonNull final AssetDrillDownActivity activity, @NonNull AssetViewHolder holder, @NonNull final Asset asset) {
        holder.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // The request runs as a LOAD task off the main thread. handleResult then passes
                // the unit and the parent list, which may be null, to onSelectUnit on the activity
                // it receives.
                activity.executeTask(new MibetroAsyncTask<AssetDrillDownActivity, List<ParentAsset>>(AsyncTaskKind.LOAD) {
                    @Nullable
                    @Override
                    public List<ParentAsset> makeBackgroundJob() {
                        // Built for the tapped unit's server id; its parents are read after
                        // sendMessage returns.
                        AssetPathMessage message = new AssetPathMessage(asset.getServerId());
                        getContext().getHttpClient().sendMessage(message);
                        return message.getParents();
                    }

                    @Override
                    public void handleResult(@Nullable List<ParentAsset> result, @NonNull AssetDrillDownActivity activity) {
                        activity.onSelectUnit(asset, result);
                    }
                });
            }
        });
    }
}
