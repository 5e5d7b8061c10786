/*
 * Persisted scheduling settings for one work zone: which appointment types are offered, the
 * schedule type, start-time rounding, notice hours, holidays and the linked weekday hours. An
 * instance is built from the server response, given its id by the message and stored by
 * WorkZoneSettingsManager. It is later read back so the manager can assemble a BusinessCalendar
 * from its hours and holidays. getAvailablePteTypes filters and orders PteType values using the
 * type bitmask and whether any business hours exist.
 */
package com.mibetro.customerportal.workzone;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.wo.appointment.PteType;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@DatabaseTable
public class WorkZoneSettings {
    private static final String ID_FIELD = "id";

    private static final int SCHEDULE_TYPE_CUSTOM = 0;
    private static final int SCHEDULE_TYPE_PRE_CALC = 1;

    /**
     * The primary key equals the work zone id. It is not read from JSON and is set through setId.
     */
    @DatabaseField(id = true, columnName = ID_FIELD)
    private int _id;
    @DatabaseField
    private boolean _timePreferenceAllowed;
    @DatabaseField
    private int _scheduleType;
    @DatabaseField
    private byte _appointmentTypeMask;
    @DatabaseField
    private int _appointmentWindow;
    @DatabaseField
    private int _startTimeRoundingIncrement;
    @DatabaseField
    private int _advancedNoticeHours;
    /**
     * Stored as one serialized column rather than as a child table.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Long> _holidays;
    /**
     * Lazy collection that ORMLite fills only on instances read from the database. The JSON
     * constructor leaves it unset.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<BusinessHours> _businessHours;




    public WorkZoneSettings() {}

    public WorkZoneSettings(JsonNodeParser jsonNode) {
        // The integer goes through text into a byte, so a mask outside -128..127 throws
        // NumberFormatException.
        _appointmentTypeMask = Byte.parseByte(String.valueOf(jsonNode.getInteger("appointmentTypeMask")));
        _scheduleType = jsonNode.getInteger("scheduleType");
        _timePreferenceAllowed = jsonNode.getBoolean("timePreferenceAllowed");
        _appointmentWindow = jsonNode.getInteger("appointmentWindow");
        _startTimeRoundingIncrement = jsonNode.getInteger("startTimeRoundingIncrement");
        _holidays = new ArrayList<>(jsonNode.parseDateWithoutTimeList("holidays"));
        _advancedNoticeHours = jsonNode.getInteger("advancedNoticeHours");
    }

    private boolean hasBusinessHours() {
        return _businessHours.size() > 0;
    }

    public int getAdvancedNoticeHours() {
        return _advancedNoticeHours;
    }

    public int getAppointmentWindow() {
        return _appointmentWindow;
    }

    public List<PteType> getAvailablePteTypes(PteType requiredPteType) {
        List<PteType> result = new ArrayList<>();
        for (PteType type : PteType.values()) {
            if (PteType.UNKNOWN == type || PteType.NOT_APPLICABLE == type) {
                continue;
            }
            // Appointments need at least one business-hours row. The required type itself is left
            // out unless it is APPOINTMENT.
            if ((PteType.APPOINTMENT == type && !hasBusinessHours())
                    || (type == requiredPteType && PteType.APPOINTMENT != type)) {
                continue;
            }
            // A type is kept when any of its mask bits is set in the zone's mask. For example, a
            // type mask of 4 matches a zone mask of 5.
            if ((type.getCommunitySettingsMask() & _appointmentTypeMask) != 0) {
                result.add(type);
            }
        }
        // Orders the result by getIdx instead of by enum declaration order.
        result.sort(new Comparator<PteType>() {
            @Override
            public int compare(PteType lhs, PteType rhs) {
                return Integer.compare(lhs.getIdx(), rhs.getIdx());
            }
        });
        return result;
    }

    public ForeignCollection<BusinessHours> getBusinessHours() {
        return _businessHours;
    }

    public ArrayList<Long> getHolidays() {
        return _holidays;
    }

    public int getId() {
        return _id;
    }

    public int getStartTimeRoundingIncrement() {
        return _startTimeRoundingIncrement;
    }

    public boolean isCustomScheduleType() {
        // Schedule type 0 is custom, and every other value counts as not custom.
        return _scheduleType == SCHEDULE_TYPE_CUSTOM;
    }

    public boolean isTimePreferenceAllowed() {
        return _timePreferenceAllowed;
    }

    public void setId(int workZoneId) {
        _id = workZoneId;
    }
}
