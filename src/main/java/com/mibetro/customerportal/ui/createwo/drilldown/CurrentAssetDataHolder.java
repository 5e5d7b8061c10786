/*
 * Tracks where the user is in the asset hierarchy during drill-down. It keeps the current asset's
 * id, name, level and online flag, the path of ParentAsset entries whose last element is the
 * current asset, and two auto-select flags. The onSelect methods move down, back up or jump to a
 * unit, and each resets those fields and the path together. Each parent entry records whether it
 * was picked automatically, and getPreviousAsset uses that record. All state is parcelled in a
 * fixed order.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseDataHolder;

import java.util.List;

public class CurrentAssetDataHolder extends BaseDataHolder {

    private int _assetId;
    private LS _assetName;
    private int _assetLevel;
    private boolean _isOnline;
    private List<ParentAsset> _parents;
    private boolean _isLimitedAccess;
    private boolean _isAutoSelectSingleAsset = true;
    private boolean _isAutoSelectSingleTask = true;

    public CurrentAssetDataHolder() {
    }

    public CurrentAssetDataHolder(final int initialAssetId, final List<ParentAsset> parentAssets, final boolean limitedAccess) {
        //parent asset list already contains the given asset
        final ParentAsset currentAsset = parentAssets.get(parentAssets.size() - 1);
        // The current asset is taken from the last path entry. The assertion checks that this
        // entry matches initialAssetId, and getParents and getParentAsset rely on that layout.
        Tools.assertTrue("Last element in path is expected to be current asset", initialAssetId == currentAsset.getServerId());
        _assetId = currentAsset.getServerId();
        _assetName = currentAsset.getDisplayableName();
        _assetLevel = currentAsset.getLevel();
        _isOnline = currentAsset.isOnline();
        _parents = parentAssets;
        _isLimitedAccess = limitedAccess;
        // Every entry of the starting path counts as auto-selected.
        markAllParentsAutoSelected();
    }

    public CurrentAssetDataHolder(final ParcelReader r) {
        super(r);
        _assetId = r.readInt();
        _assetName = (LS)r.readSerializable();
        _assetLevel = r.readInt();
        _isOnline = r.readBool();
        _parents = r.readTypedList();
        _isLimitedAccess = r.readBool();
        _isAutoSelectSingleAsset = r.readBool();
        _isAutoSelectSingleTask = r.readBool();
    }

    public int getAssetId() {
        return _assetId;
    }

    public LS getAssetName() {
        return _assetName;
    }

    /**
     * Returns the entry before the current asset. With a single entry it returns that entry, and
     * with an empty path it returns null. For example, [A,B,C] gives B.
     */
    public ParentAsset getParentAsset() {
        final int size = _parents.size();
        if (size > 1) {
            return _parents.get(size - 2);
        }
        if (size > 0) {
            return _parents.get(size - 1);
        }

        return null;
    }

    public List<ParentAsset> getParents() {
        // Returns the path without its last element, the current asset. For example, [A,B,C] gives
        // [A,B]. The result is a subList view, not a copy.
        return (_parents.size() > 0) ? _parents.subList(0, _parents.size() - 1) : _parents;
    }

    /**
     * Scans from the end for the last entry that was not auto-selected and returns the entry just
     * before it. For example, [A auto, B auto, C manual] gives B. If only index 0 is manual, or
     * every entry is auto-selected, the result is null.
     */
    public ParentAsset getPreviousAsset() {
        for (int i = _parents.size() - 1; i >= 0; i--) {
            if (!_parents.get(i).isAutoSelected() && i > 0) {
                return _parents.get(i - 1);
            }
        }
        return null;
    }

    public boolean isAutoSelectSingleAsset() {
        return _isAutoSelectSingleAsset;
    }

    public boolean isAutoSelectSingleTask() {
        return _isAutoSelectSingleTask;
    }

    public boolean isLimitedAccess() {
        return _isLimitedAccess;
    }

    public boolean isOnline() {
        return _isOnline;
    }

    public void markAllParentsAutoSelected() {
        for (final ParentAsset parent : _parents) {
            parent.setAutoSelected(true);
        }
    }

    public void onSelectAsset(final Asset selectedAsset, final boolean autoSelected) {
        _isAutoSelectSingleAsset = true;
        _isAutoSelectSingleTask = true;
        _assetId = selectedAsset.getServerId();
        _assetName = selectedAsset.getDisplayableName();
        // Moving down one step raises the level by one and appends the asset, so the path's last
        // element stays the current asset.
        _assetLevel += 1;
        _isOnline = selectedAsset.isOnline();
        _parents.add(new ParentAsset(selectedAsset, _assetLevel, autoSelected));
    }

    public void onSelectParentAsset(final ParentAsset parentAsset) {
        // Unlike the other selection methods, this one turns single-asset auto-select off.
        _isAutoSelectSingleAsset = false;
        _isAutoSelectSingleTask = true;
        _assetId = parentAsset.getServerId();
        _assetName = parentAsset.getDisplayableName();
        _assetLevel = parentAsset.getLevel();
        _isOnline = parentAsset.isOnline();
        // Cuts the path back to the chosen entry, keeping it as the last element. For example,
        // [A,B,C,D] with B gives [A,B]. If the entry is not found, indexOf returns -1 and the path
        // becomes empty.
        _parents = _parents.subList(0, _parents.indexOf(parentAsset) + 1);
    }

    public void onSelectUnit(final Asset assetUnit, final List<ParentAsset> parentAssets) {
        _isAutoSelectSingleAsset = true;
        _isAutoSelectSingleTask = true;
        _assetId = assetUnit.getServerId();
        _assetName = assetUnit.getDisplayableName();
        // The level comes from the last supplied path entry, or is 0 when the path is empty.
        _assetLevel = (parentAssets.size() > 0) ? parentAssets.get(parentAssets.size() - 1).getLevel() : 0;
        _isOnline = assetUnit.isOnline();
        _parents = parentAssets;
        // Entries from index 2 onward are marked auto-selected, and the first two keep their flag.
        // For example, a four-entry path marks indices 2 and 3.
        for (int i = 0; i < _parents.size(); i++) {
            final ParentAsset asset = _parents.get(i);
            if (i > 1) {
                asset.setAutoSelected(true);
            }
        }
    }

    public void setAutoSelectSingleTask(final boolean autoSelectSingleTask) {
        _isAutoSelectSingleTask = autoSelectSingleTask;
    }

    @Override
    public void writeToParcel(final ParcelWriter w) {
        // The write order must match the parcel constructor field for field.
        super.writeToParcel(w);
        w.writeInt(_assetId);
        w.writeSerializable(_assetName);
        w.writeInt(_assetLevel);
        w.writeBool(_isOnline);
        w.writeTypedList(_parents);
        w.writeBool(_isLimitedAccess);
        w.writeBool(_isAutoSelectSingleAsset);
        w.writeBool(_isAutoSelectSingleTask);
    }
}
