/*
 * Work-order item built through search, holding the chosen task, its search term, the selected
 * asset info and a history of asset disambiguation results. addAssetDisambiguationResult derives
 * the asset from each result and records the results that were not auto-selected.
 * removeLastAssetDisambiguationResult and clearAssetDisambiguationResults let the flow step back.
 * The asset id falls back to the work zone's asset, and isDescriptionRequiredImpl combines the
 * task, the last result and the asset info. All fields are parcelled in one fixed order.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationInfo;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationResult;

import java.util.ArrayList;
import java.util.List;

public class SearchWoItem extends WoItem {
    private BaseOnlineListDataObject _task;
    private String _taskSearchTerm;
    /**
     * Ordered history whose last entry is the most recent choice; getLastAssetDisambiguationResult
     * reads that entry and removeLastAssetDisambiguationResult removes it.
     */
    private List<AssetDisambiguationResult> _assetDisambiguationResults = new ArrayList<>();
    private AssetDisambiguationInfo _assetInfo;
    /**
     * Set when "other item" is chosen before any disambiguation result exists and the wizard is not finished yet.
     */
    private boolean _editTaskInsteadOfOtherAsset = false;

    public SearchWoItem(int localId) {
        super(localId);
    }

    private SearchWoItem(ParcelReader parcel) {
        super(parcel);
        _task = parcel.readMibetroParcelable();
        _taskSearchTerm = parcel.readString();
        // The read order must match writeToParcel exactly.
        _assetDisambiguationResults = parcel.readTypedList();
        _assetInfo = parcel.readMibetroParcelable();
        _editTaskInsteadOfOtherAsset = parcel.readBool();
    }

    private void setAssetInfo(AssetDisambiguationInfo asset) {
        _assetInfo = asset;
    }

    public void addAssetDisambiguationResult(CreateWoWizard.Config config, AssetDisambiguationResult assetResult) {
        // A null result means there was no disambiguation, so the work zone itself becomes the
        // asset and the method returns before the recording step at the end, which reads the
        // result.
        if (assetResult == null) {
            AssetDisambiguationInfo item = AssetDisambiguationInfo.createWorkZoneItem(getWorkZoneWrapper().getWorkZone());
            setAssetInfo(item);
            return;
        } else if (assetResult.getAssetDisambiguationInfo().isOtherItem()) {
            // With no earlier results, "other item" falls back to the work zone and flags task
            // editing while the wizard is unfinished. With earlier results, it reuses the
            // resulting asset of the most recent one.
            if (_assetDisambiguationResults.isEmpty()) {
                AssetDisambiguationInfo item = AssetDisambiguationInfo.createWorkZoneItem(getWorkZoneWrapper().getWorkZone());
                setAssetInfo(item);
                _editTaskInsteadOfOtherAsset = !config.isWizardFinished();
            } else {
                AssetDisambiguationInfo currentDisambiguationInfo = getLastAssetDisambiguationResult().getAssetDisambiguationInfo();
                AssetDisambiguationInfo item = currentDisambiguationInfo.getResultingAsset();
                setAssetInfo(item);
            }
        } else {
            AssetDisambiguationInfo currentDisambiguationInfo = assetResult.getAssetDisambiguationInfo();
            AssetDisambiguationInfo item = currentDisambiguationInfo.getResultingAsset();
            setAssetInfo(item);
        }

        // Auto-selected results set the asset but are not recorded, so they add nothing to the
        // count and stepping back never lands on them.
        if (!assetResult.getAssetDisambiguationInfo().isAutoSelected()) {
            _assetDisambiguationResults.add(assetResult);
        }
    }

    public void clearAssetDisambiguationResults() {
        _assetDisambiguationResults.clear();
    }

    @Override
    public int getAssetId() {
        // Falls back to the work zone's asset id when no asset info has been set.
        return hasAsset()
                ? _assetInfo.getServerId()
                : getWorkZoneWrapper().getWorkZone().getAssetId();
    }

    public int getAssetDisambiguationResultsCount() {
        return _assetDisambiguationResults.size();
    }

    public AssetDisambiguationResult getLastAssetDisambiguationResult() {
        int size = _assetDisambiguationResults.size();
        if (size > 0) {
            return _assetDisambiguationResults.get(size - 1);
        }
        return null;
    }

    public BaseOnlineListDataObject getTask() {
        return _task;
    }

    public int getTaskId() {
        // Returns 0 when no task is set.
        return _task == null
                ? 0
                : _task.getServerId();
    }

    public String getTaskSearchTerm() {
        return _taskSearchTerm;
    }

    public boolean hasAsset() {
        return _assetInfo != null;
    }

    @Override
    public boolean hasLimitedAccessAsset() {
        // Search items never report a limited-access asset.
        return false;
    }

    public boolean hasTask() {
        return _task != null;
    }

    public boolean isAssetDisambiguationResultsEmpty() {
        return _assetDisambiguationResults.isEmpty();
    }

    @Override
    public boolean isAutoSelected() {
        // Returns false when no asset info is set; isMatchesSelectedTask and isSingleAssetFound
        // use the same guard.
        return _assetInfo != null && _assetInfo.isAutoSelected();
    }

    @Override
    public boolean isDescriptionRequiredImpl() {
        AssetDisambiguationResult assetDisambiguationResult = getLastAssetDisambiguationResult();
        // Passed to isDisambiguationNeeded so that a single recorded result can be judged
        // differently from several.
        boolean disambiguationHasJustOneResult = _assetDisambiguationResults.size() == 1;

        // A description is required if any check holds: no task, no recorded result, the last
        // result was "other item", disambiguation is still needed, or the asset does not match the
        // task.
        return _task == null
                || assetDisambiguationResult == null
                || assetDisambiguationResult.getAssetDisambiguationInfo().isOtherItem()
                || assetDisambiguationResult.getAssetDisambiguationInfo().isDisambiguationNeeded(disambiguationHasJustOneResult)
                || !_assetInfo.isMatchesSelectedTask();
    }

    public boolean isEditTaskInsteadOfOtherAsset() {
        return _editTaskInsteadOfOtherAsset;
    }

    @Override
    public boolean isMatchesSelectedTask() {
        return _assetInfo != null && _assetInfo.isMatchesSelectedTask();
    }

    @Override
    public boolean isSingleAssetFound() {
        return _assetInfo != null && _assetInfo.isSingleAssetFound();
    }

    public void removeLastAssetDisambiguationResult() {
        int size = _assetDisambiguationResults.size();
        if (size > 0) {
            _assetDisambiguationResults.remove(size - 1);
        }
    }

    public void setTask(BaseOnlineListDataObject task) {
        _task = task;
    }

    public void setTaskSearchTerm(String taskSearchTerm) {
        _taskSearchTerm = taskSearchTerm;
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeMibetroParcelable(_task);
        parcel.writeString(_taskSearchTerm);
        parcel.writeTypedList(_assetDisambiguationResults);
        parcel.writeMibetroParcelable(_assetInfo);
        parcel.writeBool(_editTaskInsteadOfOtherAsset);
    }
}
