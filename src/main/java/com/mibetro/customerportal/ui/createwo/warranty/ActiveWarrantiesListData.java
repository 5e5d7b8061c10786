/*
 * Carries the asset ids whose warranties the list screen should load, as a parcelable value that
 * writes and reads the ids as one integer list.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.List;

public class ActiveWarrantiesListData
        implements MibetroParcelable {
    private final List<Integer> _assetIds;

    public ActiveWarrantiesListData(ParcelReader parcelReader) {
        _assetIds = parcelReader.readIntegerList();
    }

    public ActiveWarrantiesListData(List<Integer> assetIds) {
        _assetIds = assetIds;
    }

    public List<Integer> getAssetIds() {
        return _assetIds;
    }

    /**
     * True only for two or more ids, so an empty or single-id list is not multi-asset.
     */
    public boolean isMultiAssetContext() {
        return _assetIds.size() > 1;
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeIntegerList(_assetIds);
    }
}
