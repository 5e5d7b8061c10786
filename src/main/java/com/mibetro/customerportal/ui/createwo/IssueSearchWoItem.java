package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;

/**
 * Item picked through issue search. Asset and task come from the stored IssueSearchResult. Parcel
 * layout is the base item's fields, then the result, then the search term.
 */
public class IssueSearchWoItem extends WoItem {
    private IssueSearchResult _issueSearchResult;
    private String _taskSearchTerm;

    public IssueSearchWoItem(int localId) {
        super(localId);
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    private IssueSearchWoItem(ParcelReader parcel) {
        super(parcel);
        _issueSearchResult = parcel.readMibetroParcelable();
        _taskSearchTerm = parcel.readString();
    }

    public IssueSearchResult getIssueSearchResult() {
        return _issueSearchResult;
    }

    public void setIssueSearchResult(IssueSearchResult issueSearchResult) {
        _issueSearchResult = issueSearchResult;
    }

    public void setTaskSearchTerm(String taskSearchTerm) {
        _taskSearchTerm = taskSearchTerm;
    }

    /**
     * Stores the task on the search result, which then reports it through getTaskId and hasTask.
     * The result must already be set.
     */
    public void setTask(BaseOnlineListDataObject task) {
        _issueSearchResult.setTaskListItem(task);
    }

    @Override
    public int getAssetId() {
        // Before an issue is picked, falls back to the work zone's own asset id.
        return hasAsset()
                ? _issueSearchResult.getAssetId()
                : getWorkZoneWrapper().getWorkZone().getAssetId();
    }

    @Override
    public int getTaskId() {
        // 0 stands for "no task".
        return hasTask()
                ? _issueSearchResult.getTaskId()
                : 0;
    }

    @Override
    public String getTaskSearchTerm() {
        return _taskSearchTerm;
    }

    /**
     * A picked issue always resolves to an asset: the chosen list item, the issue's own asset, or
     * the work zone's asset for a no-match issue.
     */
    @Override
    public boolean hasAsset() {
        return _issueSearchResult != null;
    }

    @Override
    public boolean hasTask() {
        return _issueSearchResult != null && _issueSearchResult.hasTask();
    }

    @Override
    public boolean hasLimitedAccessAsset() {
        return false;
    }

    @Override
    public boolean isAutoSelected() {
        return _issueSearchResult != null && _issueSearchResult.isAssetListItemAutoSelected();
    }

    /**
     * A description is required without a task and for a no-match issue.
     */
    @Override
    public boolean isDescriptionRequiredImpl() {
        return !hasTask() || _issueSearchResult.isNoMatchItem();
    }

    /**
     * The asset of a matched issue belongs to the issue's model; a no-match issue has no model.
     */
    @Override
    public boolean isMatchesSelectedTask() {
        return _issueSearchResult != null && !_issueSearchResult.isNoMatchItem();
    }

    /**
     * True when the asset of a matched issue was taken without the user choosing among several.
     */
    @Override
    public boolean isSingleAssetFound() {
        return isMatchesSelectedTask() && _issueSearchResult.isAssetListItemAutoSelected();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeMibetroParcelable(_issueSearchResult);
        parcel.writeString(_taskSearchTerm);
    }
}
