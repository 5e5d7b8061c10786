/*
 * Holds a drill-down work order item for the create-work-order wizard and forwards asset, task and
 * auto-selection calls to that item. Every accessor goes through getWoItem, which casts the stored
 * item to DrillDownWoItem.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.DrillDownWoItem;
import com.mibetro.customerportal.ui.createwo.WoItem;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;

public class DrillDownWoItemDataHolder extends WoItemDataHolder {

    public DrillDownWoItemDataHolder(@NonNull CreateWoWizard.Config config, @NonNull WoItem woItem) {
        super(config, woItem);
    }

    private DrillDownWoItemDataHolder(@NonNull ParcelReader reader) {
        super(reader);
    }

    /**
     * Starts a fresh drill-down item for the given unit id, so the cast in getWoItem holds for
     * holders built this way.
     */
    public DrillDownWoItemDataHolder(@NonNull CreateWoWizard.Config config, int unitId) {
        super(config, new DrillDownWoItem(unitId));
    }

    @Nullable
    public CurrentAssetDataHolder getAsset() {
        return getWoItem().getAsset();
    }

    /**
     * Requires the held item to be a DrillDownWoItem; any other WoItem passed to the public
     * constructor makes this cast throw ClassCastException.
     */
    @Override
    public DrillDownWoItem getWoItem() {
        return (DrillDownWoItem) _woItem;
    }
    @Nullable
    public Task getTask() {
        return getWoItem().getTask();
    }

    public void markAllParentsAutoSelected() {
        getWoItem().markAllParentsAutoSelected();
    }

    public void setAsset(@Nullable CurrentAssetDataHolder asset) {
        getWoItem().setAsset(asset);
    }

    public void setTask(@Nullable Task task) {
        getWoItem().setTask(task);
    }
}
