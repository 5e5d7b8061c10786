/*
 * Parcelable result of the asset drill-down step. It carries the current asset state and a task on
 * top of the base result's work zone and drill-down flag. The parcel constructor reads the asset
 * and the task in the same order writeToParcel writes them, after the base fields.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.BaseInitialStepResult;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public class AssetDrillDownResult extends BaseInitialStepResult {

    private final CurrentAssetDataHolder _asset;
    private final Task _task;

    public AssetDrillDownResult(final ParcelReader r) {
        super(r);
        // The read order must match writeToParcel: asset first, then task.
        _asset = r.readMibetroParcelable();
        _task = r.readMibetroParcelable();
    }

    public AssetDrillDownResult(final CurrentAssetDataHolder asset, final Task task, final WorkZoneWrapper workZone,
        final boolean hasDrillDown) {
        super(workZone, hasDrillDown);
        _asset = asset;
        _task = task;
    }

    public CurrentAssetDataHolder getAsset() {
        return _asset;
    }

    public Task getTask() {
        return _task;
    }

    @Override
    public void writeToParcel(final ParcelWriter w) {
        super.writeToParcel(w);
        w.writeMibetroParcelable(_asset);
        w.writeMibetroParcelable(_task);
    }
}
