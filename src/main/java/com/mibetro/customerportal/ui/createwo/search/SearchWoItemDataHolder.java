/*
 * Wraps a SearchWoItem in the base work-order item holder and forwards each task and
 * asset-disambiguation call to it, so wizard code works through the holder rather than the item.
 * The item is either a new SearchWoItem built from a UI id, a WoItem passed in, or whatever the
 * base class reads back from a parcel. Every delegating method reaches the item through
 * getWoItem's cast.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.SearchWoItem;
import com.mibetro.customerportal.ui.createwo.WoItem;

public class SearchWoItemDataHolder extends BaseSearchWoItemDataHolder {

    private SearchWoItemDataHolder(final ParcelReader parcel) { super(parcel); }

    public SearchWoItemDataHolder(CreateWoWizard.Config config, int itemUiId) { super(config, new SearchWoItem(itemUiId)); }

    /**
     * The WoItem passed here must be a SearchWoItem, because getWoItem casts it and every
     * delegating method would otherwise throw ClassCastException.
     */
    public SearchWoItemDataHolder(CreateWoWizard.Config config, WoItem woItem) { super(config, woItem); }

    public void addAssetDisambiguationResult(CreateWoWizard.Config config, AssetDisambiguationResult assetDisambiguationResult) {
        getWoItem().addAssetDisambiguationResult(config, assetDisambiguationResult);
    }

    public void clearAssetDisambiguationResults() { getWoItem().clearAssetDisambiguationResults(); }

    public int getAssetDisambiguationResultsCount() { return getWoItem().getAssetDisambiguationResultsCount(); }

    public AssetDisambiguationResult getLastAssetDisambiguationResult() { return getWoItem().getLastAssetDisambiguationResult(); }

    public BaseOnlineListDataObject getTask() { return getWoItem().getTask(); }

    /**
     * Narrows the base field's type; the cast runs on every call rather than once at construction.
     */
    @Override
    public SearchWoItem getWoItem() { return (SearchWoItem) _woItem; }

    public boolean isAssetDisambiguationResultsEmpty() { return getWoItem().isAssetDisambiguationResultsEmpty(); }

    public boolean isEditTaskInsteadOfOtherAsset() { return getWoItem().isEditTaskInsteadOfOtherAsset(); }

    public void removeLastAssetDisambiguationResult() { getWoItem().removeLastAssetDisambiguationResult(); }

    public void setTask(BaseOnlineListDataObject task) { getWoItem().setTask(task); }

    public void setTaskSearchTerm(String taskSearchTerm) { getWoItem().setTaskSearchTerm(taskSearchTerm); }
}
