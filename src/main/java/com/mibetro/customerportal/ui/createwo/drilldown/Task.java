/*
 * A task choice from a drill-down reply, adding emergency and default flags to the base online
 * list object. updateFromJson reads both flags from JSON. The parcel writes and reads them in the
 * same order, emergency then default.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import androidx.annotation.NonNull;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.createwo.warning.TaskItem;

public class Task extends BaseOnlineListDataObject implements TaskItem {
    private boolean _isEmergency;
    private boolean _isDefault;

    public Task() {
        super();
    }

    /**
     * Must read in the order writeToParcel writes, otherwise the two flags swap when the object is
     * restored.
     */
    public Task(ParcelReader reader) {
        super(reader);
        _isEmergency = reader.readBool();
        _isDefault = reader.readBool();
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "name";
    }

    public boolean isDefault() {
        return _isDefault;
    }

    @Override
    public boolean isEmergency() {
        return _isEmergency;
    }

    @Override
    public void updateFromJson(@NonNull JsonNodeParser parser) {
        super.updateFromJson(parser);
        _isEmergency = parser.getBoolean("isEmergency");
        _isDefault = parser.getBoolean("isDefault");
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeBool(_isEmergency);
        writer.writeBool(_isDefault);
    }
}
