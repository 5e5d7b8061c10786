/*
 * Describes one coverage of a warranty as a length in days or years counted from the owning
 * warranty's start date, and derives its end date and expiry from that. The warranty reference is
 * not parceled, so a coverage read from a parcel must get setWarranty before any date method runs.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.DateTools;

import java.util.TimeZone;

public class WarrantyCoverage
    implements MibetroParcelable {
    private final WarrantyCoverageType _coverageType;
    private final int _durationValue;
    private final WarrantyDurationUnit _durationUnit;
    private ActiveWarranty _warranty;

    public WarrantyCoverage(ParcelReader parcelReader) {
        _coverageType = (WarrantyCoverageType) parcelReader.readSerializable();
        _durationValue = parcelReader.readInt();
        _durationUnit = (WarrantyDurationUnit) parcelReader.readSerializable();
    }

    public WarrantyCoverage(
            ActiveWarranty warranty,
            WarrantyCoverageType coverageType,
            int durationValue,
            WarrantyDurationUnit durationUnit
    ) {
        _warranty = warranty;
        _coverageType = coverageType;
        _durationValue = durationValue;
        _durationUnit = durationUnit;
    }

    public WarrantyCoverageType getCoverageType() {
        return _coverageType;
    }

    public WarrantyDurationUnit getDurationUnit() {
        return _durationUnit;
    }

    public int getDurationValue() {
        return _durationValue;
    }

    /**
     * Adds the duration to the start date according to the unit. DAY with 90 gives start plus 90
     * days, and YEAR with 2 gives start plus two years. UNKNOWN takes the default branch and
     * throws.
     */
    public long getEndDate() {
        switch (_durationUnit) {
            case DAY:
                return DateTools.addDaysToDate(getStartDate(), _durationValue);
            case YEAR:
                return DateTools.addYearsToDate(getStartDate(), _durationValue);
            default:
                throw new RuntimeException("The \"_durationUnit\" field has an incorrect value.");
        }
    }

    /**
     * Converts the warranty's time-free start value to a date in the device's default time zone.
     */
    public long getStartDate() {
        return DateTools.convertDateWithoutTimeToDate(_warranty.getStartDateWithoutTime(), TimeZone.getDefault());
    }

    public ActiveWarranty getWarranty() {
        return _warranty;
    }

    /**
     * Expired unless the given date is before the end date, as judged by DateTools.isBefore.
     */
    public boolean isExpired(long date) {
        return !DateTools.isBefore(date, getEndDate());
    }

    public void setWarranty(ActiveWarranty warranty) {
        _warranty = warranty;
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_coverageType);
        dest.writeInt(_durationValue);
        dest.writeSerializable(_durationUnit);
    }
}
