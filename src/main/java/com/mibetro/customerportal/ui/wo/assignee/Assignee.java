/*
 * Holds one selectable assignee: the base list-object fields plus a provider flag and an error
 * level. It is filled either from a JSON node or from a parcel, and written back to a parcel in
 * the same order it is read.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import androidx.annotation.NonNull;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class Assignee extends BaseOnlineListDataObject {

    private boolean _isProvider;
    private AssigneeErrorType _errorInfo;

    public Assignee() {
        super();
    }

    public Assignee(ParcelReader parcelIn) {
        super(parcelIn);
        // Reads the flag and then the error type after the base fields; this order must match
        // writeToParcel exactly or the later fields are misread.
        _isProvider = parcelIn.readBool();
        _errorInfo = (AssigneeErrorType) parcelIn.readSerializable();
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "name";
    }

    public AssigneeErrorType getErrorInfo() {
        return _errorInfo;
    }

    public boolean isProvider() {
        return _isProvider;
    }

    @Override
    public void updateFromJson(@NonNull JsonNodeParser jsonParser) {
        super.updateFromJson(jsonParser);
        _isProvider = jsonParser.getBoolean("isProvider", false);
        // A missing assigneeErrorInfo falls back to NO_ERROR's id 0, and an id no constant
        // carries, such as 7, becomes UNKNOWN.
        _errorInfo = AssigneeErrorType.fromInt(jsonParser.getInteger("assigneeErrorInfo", AssigneeErrorType.NO_ERROR.getTypeId()));
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeBool(_isProvider);
        out.writeSerializable(_errorInfo);
    }
}
