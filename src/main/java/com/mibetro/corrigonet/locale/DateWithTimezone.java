package com.mibetro.corrigonet.locale;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Date with timezone in which it was created
 */
public class DateWithTimezone implements Serializable, MibetroParcelable {
    private final long _dateUtc;
    /**
     * Null means the device default zone, resolved each time getTimeZone is called. The result
     * follows later changes to the device setting.
     */
    private final String _timeZone;

    /**
     * Creates object with timezone from default device settings
     */
    public DateWithTimezone(long dateUtc) {
        this(dateUtc, (String)null);
    }

    /**
     * Creates object with the same timezone as the specified date.
     */
    public DateWithTimezone(long dateUtc, DateWithTimezone fromDate) {
        // fromDate must be non-null; its raw zone is copied, null included.
        this(dateUtc, fromDate._timeZone);
    }

    public DateWithTimezone(long dateUtc, String timeZone) {
        _dateUtc = dateUtc;
        _timeZone = timeZone;
    }

    private DateWithTimezone(ParcelReader parcel) {
        _dateUtc = parcel.readLong();
        _timeZone = parcel.readString();
    }

    public long getDateUtc() {
        return _dateUtc;
    }

    public TimeZone getTimeZone() {
        // TimeZone.getTimeZone falls back to GMT for an unrecognized ID rather than failing.
        return _timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(_timeZone);
    }

    /**
     * Checks if date is empty
     */
    public boolean isEmpty() {
        // A real timestamp of 0 ms cannot be told apart from an empty date.
        return _dateUtc == 0;
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeLong(_dateUtc);
        parcel.writeString(_timeZone);
    }
}
