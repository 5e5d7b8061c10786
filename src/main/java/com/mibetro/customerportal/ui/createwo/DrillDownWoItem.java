package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.drilldown.CurrentAssetDataHolder;
import com.mibetro.customerportal.ui.createwo.drilldown.Task;

/**
 * Item picked in the drill-down wizard: the asset reached by browsing (or from a scanned tag) and
 * the task chosen on its level. Parcel layout is the base item's fields, then asset, then task.
 */
public class DrillDownWoItem extends WoItem {
    private CurrentAssetDataHolder _asset;
    private Task _task;

    public DrillDownWoItem(int localId) {
        super(localId);
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    private DrillDownWoItem(ParcelReader parcel) {
        super(parcel);
        _asset = parcel.readMibetroParcelable();
        _task = parcel.readMibetroParcelable();
    }

    public CurrentAssetDataHolder getAsset() {
        return _asset;
    }

    public void setAsset(CurrentAssetDataHolder asset) {
        _asset = asset;
    }

    public Task getTask() {
        return _task;
    }

    public void setTask(Task task) {
        _task = task;
    }

    public void markAllParentsAutoSelected() {
        _asset.markAllParentsAutoSelected();
    }

    @Override
    public int getAssetId() {
        // With no asset chosen yet, falls back to the work zone's own asset id.
        return hasAsset()
                ? _asset.getAssetId()
                : getWorkZoneWrapper().getWorkZone().getAssetId();
    }

    @Override
    public int getTaskId() {
        // 0 stands for "no task".
        return _task == null
                ? 0
                : _task.getServerId();
    }

    /**
     * The drill-down has no search term.
     */
    @Override
    public String getTaskSearchTerm() {
        return null;
    }

    @Override
    public boolean hasAsset() {
        return _asset != null;
    }

    @Override
    public boolean hasTask() {
        return _task != null;
    }

    @Override
    public boolean hasLimitedAccessAsset() {
        return _asset != null && _asset.isLimitedAccess();
    }

    /**
     * In the drill-down the user reaches the asset by browsing or scanning its tag, so it is never
     * reported as picked automatically.
     */
    @Override
    public boolean isAutoSelected() {
        return false;
    }

    /**
     * A description is required when no task was picked.
     */
    @Override
    public boolean isDescriptionRequiredImpl() {
        return _task == null;
    }

    /**
     * Tasks are listed for the asset's own level, so a picked task always matches the asset.
     */
    @Override
    public boolean isMatchesSelectedTask() {
        return hasAsset() && hasTask();
    }

    /**
     * The drill-down always ends on exactly one asset.
     */
    @Override
    public boolean isSingleAssetFound() {
        return hasAsset();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeMibetroParcelable(_asset);
        parcel.writeMibetroParcelable(_task);
    }
}
