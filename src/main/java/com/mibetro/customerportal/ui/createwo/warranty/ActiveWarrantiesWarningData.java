/*
 * Holds the result of a warranty check for a work order: whether warranties may apply and which
 * asset ids the check covered. isOutdated compares those ids with the work order's current ones,
 * and toActiveWarrantiesListData turns them into the input for the warranty list screen.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;

import java.util.HashSet;
import java.util.List;

public class ActiveWarrantiesWarningData
        extends BaseWarningData {
    private final List<Integer> _allAssetIds;
    private final boolean _possibleWarranties;

    /**
     * Reads the base fields, then the flag, then the ids, matching the order used in
     * writeToParcel.
     */
    public ActiveWarrantiesWarningData(ParcelReader parcelReader) {
        super(parcelReader);
        _possibleWarranties = parcelReader.readBool();
        _allAssetIds = parcelReader.readIntegerList();
    }

    public ActiveWarrantiesWarningData(boolean possibleWarranties, List<Integer> allAssetIds) {
        _possibleWarranties = possibleWarranties;
        _allAssetIds = allAssetIds;
    }

    public List<Integer> getAllAssetIds() {
        return _allAssetIds;
    }

    /**
     * Compares the ids as sets, so order and duplicates are ignored. Ids [3, 5, 5] against [5, 3]
     * give equal sets and the data is not outdated, while [3] against [3, 7] is outdated.
     */
    public boolean isOutdated(CreateWoDataHolder woData) {
        HashSet<Integer> actualAssetIds = new HashSet<Integer>(woData.getAssetIds());
        HashSet<Integer> assetIdsInWarningData = new HashSet<Integer>(getAllAssetIds());
        return !assetIdsInWarningData.equals(actualAssetIds);
    }

    public boolean isPossibleWarranties() {
        return _possibleWarranties;
    }

    public ActiveWarrantiesListData toActiveWarrantiesListData() {
        return new ActiveWarrantiesListData(getAllAssetIds());
    }

    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeBool(_possibleWarranties);
        dest.writeIntegerList(_allAssetIds);
    }
}
