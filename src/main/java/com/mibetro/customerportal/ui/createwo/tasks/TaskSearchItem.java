/*
 * Holds one row of the task search list, filled from the JSON fields modelName, wonServiceId and
 * isEmergency on top of the base object's id and name. Its fields are parceled in a fixed order.
 * Static factories build a plain item from an id and name, and the synthetic "no match" row, which
 * is told apart by its server id.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.createwo.warning.TaskItem;

public class TaskSearchItem extends BaseOnlineListDataObject implements TaskItem {
    /**
     * A server id of -1 marks the synthetic no-match row; isNoMatchItem checks for it.
     */
    private static final int NO_MATCH_SERVER_ID = -1;

    private String _modelName;
    private int _wonServiceId;
    private boolean _isEmergency;

    public TaskSearchItem() {
    }

    /**
     * Reads in the order writeToParcel writes: base fields, model name, won service id, emergency
     * flag.
     */
    public TaskSearchItem(ParcelReader parcel) {
        super(parcel);
        _modelName = parcel.readString();
        _wonServiceId = parcel.readInt();
        _isEmergency = parcel.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeString(_modelName);
        parcel.writeInt(_wonServiceId);
        parcel.writeBool(_isEmergency);
    }

    @Override
    public void updateFromJson(JsonNodeParser objectParser) {
        super.updateFromJson(objectParser);
        _modelName = objectParser.getString("modelName");
        _wonServiceId = objectParser.getInteger("wonServiceId");
        _isEmergency = objectParser.getBoolean("isEmergency");
    }

    @Override
    public String getIdAttribute() {
        return "taskId";
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "taskName";
    }

    public String getModelName() {
        return _modelName;
    }

    public int getWonServiceId() {
        return _wonServiceId;
    }

    /**
     * True only for items whose server id is -1, as createNoMatchItem sets it.
     */
    public boolean isNoMatchItem() {
        return getServerId() == NO_MATCH_SERVER_ID;
    }

    /**
     * Only the id and name are set; model name stays null, wonServiceId 0 and the emergency flag
     * false, as in any new object.
     */
    public static TaskSearchItem createDefaultTaskItem(int taskId, String displayableName) {
        final TaskSearchItem idItem = new TaskSearchItem();
        idItem.setServerId(taskId);
        idItem.setDisplayableName(displayableName);
        return idItem;
    }

    public static TaskSearchItem createNoMatchItem(String taskName, String modelName) {
        final TaskSearchItem result = new TaskSearchItem();
        result.setServerId(NO_MATCH_SERVER_ID);
        result.setDisplayableName(taskName);
        result._modelName = modelName;
        // Integer.MIN_VALUE is the won service id given to no-match rows;
        // TaskSearchActivity.fillItemView compares against it when choosing an icon.
        result._wonServiceId = Integer.MIN_VALUE;
        result._isEmergency = false;
        return result;
    }

    @Override
    public boolean isEmergency() {
        return _isEmergency;
    }
}
