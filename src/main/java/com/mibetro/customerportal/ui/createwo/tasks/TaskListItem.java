/*
 * A task row for the model task list that adds a specialty id and an emergency flag to the base
 * list object. Both JSON and parcel paths handle the base state first, then these two fields, in
 * the same order. createDefaultTaskItem builds a row from just an id and a title.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.createwo.warning.TaskItem;

public class TaskListItem extends BaseOnlineListDataObject implements TaskItem {

    private int _specialtyId;
    private boolean _isEmergency;

    public TaskListItem() {
    }

    public TaskListItem(ParcelReader in) {
        super(in);
        _specialtyId = in.readInt();
        _isEmergency = in.readBool();
    }

    /**
     * Only the id and display name are set, so specialty id stays 0 and isEmergency returns false
     * for such an item.
     */
    public static TaskListItem createDefaultTaskItem(int defaultItemId, String defaultItemTitle) {
        TaskListItem item = new TaskListItem();
        item.setServerId(defaultItemId);
        item.setDisplayableName(defaultItemTitle);
        return item;
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "displayAs";
    }

    @Override
    public boolean isEmergency() {
        return _isEmergency;
    }

    @Override
    public void updateFromJson(JsonNodeParser in) {
        super.updateFromJson(in);
        // Read after the base fields are filled; writeToParcel and the parcel constructor keep the
        // same order for specialty id and emergency flag.
        _specialtyId = in.getInteger("specialtyId");
        _isEmergency = in.getBoolean("isEmergency");
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeInt(_specialtyId);
        out.writeBool(_isEmergency);
    }
}
