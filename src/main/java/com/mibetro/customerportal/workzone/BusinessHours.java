/*
 * ORMLite table row holding one weekday's opening time, closing time and closed flag for a work
 * zone. Rows are filled from server JSON through updateFromJson and linked to their
 * WorkZoneSettings with setWorkZoneSettings before they are stored. They are also copied through
 * parcels for BusinessCalendar, but the parcel form carries only the four schedule values and not
 * the owning settings.
 */
package com.mibetro.customerportal.workzone;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class BusinessHours implements OnlineListDataObject {
    public static final String WORK_ZONE_SETTINGS_FIELD = "workZoneId";

    @DatabaseField
    private int _dayId;
    @DatabaseField
    private String _startTime;
    @DatabaseField
    private String _endTime;
    @DatabaseField
    private boolean _closed;
    /**
     * Non-null foreign key stored in the workZoneId column. The manager deletes a zone's rows by
     * this column.
     */
    @DatabaseField(foreign = true, canBeNull = false, columnName = WORK_ZONE_SETTINGS_FIELD)
    private WorkZoneSettings _workZoneSettings;


    /**
     * The no-argument constructor lets ORMLite build instances when it reads rows.
     */
    public BusinessHours() {}

    public BusinessHours(ParcelReader parcel) {
        _dayId = parcel.readInt();
        _startTime = parcel.readString();
        _endTime = parcel.readString();
        _closed = parcel.readBool();
    }

    public int getDayId() {
        return _dayId;
    }

    public String getEndTime() {
        return _endTime;
    }

    public String getStartTime() {
        return _startTime;
    }

    public boolean isClosed() {
        return _closed;
    }

    public void setWorkZoneSettings(WorkZoneSettings workZoneSettings) {
        _workZoneSettings = workZoneSettings;
    }

    @Override
    public void updateFromJson(JsonNodeParser jsonNode) {
        // dayId must use Calendar.DAY_OF_WEEK numbering, because BusinessCalendar looks rows up by
        // that value. The times are kept as text and parsed later in HH:mm:ss form.
        _dayId = jsonNode.getInteger("dayId");
        _startTime = jsonNode.getString("startTime");
        _endTime = jsonNode.getString("endTime");
        _closed = jsonNode.getBoolean("closed");
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        // Field order is the same as in the parcel constructor.
        parcel.writeInt(_dayId);
        parcel.writeString(_startTime);
        parcel.writeString(_endTime);
        parcel.writeBool(_closed);
    }
}
