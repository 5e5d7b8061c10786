/*
 * A single issue-search result row that can be filled in four ways: from a JSON node, from a
 * parcel, as a "no match" placeholder, or as a wrapper around a TaskSearchItem. The parcel
 * constructor and writeToParcel must keep the same field order. The item type decides whether
 * disambiguation is required. A task id of -1 marks a placeholder.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.createwo.warning.TaskItem;

public class IssueSearchItem implements OnlineListDataObject, TaskItem {

    /**
     * Sentinel task id set by createNoMatchItem; isNoMatchItem only compares against it, so any
     * item whose task id is -1, including one from JSON, counts as a no-match row.
     */
    private final static int NO_MATCH_SERVER_ID = -1;

    private int _taskId;
    private int _modelId;
    private int _assetId;
    private int _assetCount;
    private int _taskCount;
    private String _title;
    private String _subtitle;
    private String _assetPath;
    private int _wonServiceId;
    private boolean _isEmergency;
    private IssueSearchItemType _itemType;

    public IssueSearchItem() {
    }

    /**
     * Reads each field in exactly the order and type writeToParcel writes it; a field added to one
     * side but not the other shifts every later read onto the wrong value.
     */
    public IssueSearchItem(ParcelReader in) {
        _taskId = in.readInt();
        _modelId = in.readInt();
        _assetId = in.readInt();
        _assetCount = in.readInt();
        _taskCount = in.readInt();
        _title = in.readString();
        _subtitle = in.readString();
        _assetPath = in.readString();
        _wonServiceId = in.readInt();
        _isEmergency = in.readBool();
        _itemType = (IssueSearchItemType) in.readSerializable();
    }

    /**
     * The placeholder gets task id -1 so isNoMatchItem returns true, and type TASK_ASSET_ITEM so
     * isDisambiguationRequired returns false; wonServiceId is Integer.MIN_VALUE, while model,
     * asset and count fields stay 0 and the asset path stays null.
     */
    public static IssueSearchItem createNoMatchItem(String title, String subtitle) {
        IssueSearchItem item = new IssueSearchItem();
        item._taskId = NO_MATCH_SERVER_ID;
        item._title = title;
        item._subtitle = subtitle;
        item._itemType = IssueSearchItemType.TASK_ASSET_ITEM;
        item._wonServiceId = Integer.MIN_VALUE;
        item._isEmergency = false;
        return item;
    }

    /**
     * Copies id, name, model name, service id and emergency flag from the task, and types it
     * TASK_MODEL_ITEM so isDisambiguationRequired returns true; model id, asset fields and counts
     * are not set and stay 0.
     */
    public static IssueSearchItem createTaskItem(TaskSearchItem taskSearchItem) {
        IssueSearchItem item = new IssueSearchItem();
        item._taskId = taskSearchItem.getServerId();
        item._title = taskSearchItem.getStringValue();
        item._subtitle = taskSearchItem.getModelName();
        item._itemType = IssueSearchItemType.TASK_MODEL_ITEM;
        item._wonServiceId = taskSearchItem.getWonServiceId();
        item._isEmergency = taskSearchItem.isEmergency();
        return item;
    }

    public int getAssetCount() {
        return _assetCount;
    }

    public int getAssetId() {
        return _assetId;
    }

    public String getAssetPath() {
        return _assetPath;
    }

    public IssueSearchItemType getItemType() {
        return _itemType;
    }

    public int getModelId() {
        return _modelId;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public int getTaskCount() {
        return _taskCount;
    }

    public int getTaskId() {
        return _taskId;
    }

    public String getTitle() {
        return _title;
    }

    public int getWonServiceId() {
        return _wonServiceId;
    }

    /**
     * Returns true for every type except TASK_ASSET_ITEM, so UNKNOWN, GROUPED_TASK_ASSET_ITEM,
     * TASK_MODEL_ITEM and a null type all require disambiguation.
     */
    public boolean isDisambiguationRequired() {
        return IssueSearchItemType.TASK_ASSET_ITEM != _itemType;
    }

    @Override
    public boolean isEmergency() {
        return _isEmergency;
    }

    public boolean isNoMatchItem() {
        return NO_MATCH_SERVER_ID == _taskId;
    }

    public void setTaskId(int taskId) {
        _taskId = taskId;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public void updateFromJson(JsonNodeParser in) {
        _taskId = in.getInteger("taskId");
        // Only modelId and assetId are given an explicit default of 0 when the key is absent.
        _modelId = in.getInteger("modelId", 0);
        _assetId = in.getInteger("assetId", 0);
        _assetCount = in.getInteger("assetCount");
        _taskCount = in.getInteger("taskCount");
        _title = in.getString("title");
        _subtitle = in.getString("subtitle");
        _assetPath = in.getString("assetPath");
        _wonServiceId = in.getInteger("wonServiceId");
        _isEmergency = in.getBoolean("isEmergency");
        // The type arrives as an integer; fromInt turns ids it does not know into UNKNOWN, which
        // still requires disambiguation.
        _itemType = IssueSearchItemType.fromInt(in.getInteger("itemType"));
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeInt(_taskId);
        out.writeInt(_modelId);
        out.writeInt(_assetId);
        out.writeInt(_assetCount);
        out.writeInt(_taskCount);
        out.writeString(_title);
        out.writeString(_subtitle);
        out.writeString(_assetPath);
        out.writeInt(_wonServiceId);
        out.writeBool(_isEmergency);
        // The type is written as a serializable enum, not as its numeric id; the parcel
        // constructor casts it back to IssueSearchItemType.
        out.writeSerializable(_itemType);
    }
}
