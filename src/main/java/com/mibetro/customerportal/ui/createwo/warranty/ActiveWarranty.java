/*
 * Models one warranty row from the GetActiveWarranties response: asset, warrantor, contact, start
 * and end dates, details and up to three coverages for labor, materials and other. updateFromJson
 * fills it from server JSON and builds each coverage with a back reference to this warranty. The
 * parcel constructor and writeToParcel move the same fields in one fixed order. Each coverage
 * reads the warranty's start date through that back reference to compute its own end date.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class ActiveWarranty
        extends BaseOnlineListDataObject {
    private int _assetId;
    private String _assetName;
    private WarrantyCoverage _laborCoverage;
    private WarrantyCoverage _materialsCoverage;
    private WarrantyCoverage _otherCoverage;
    private String _details;
    private String _warrantor;
    private String _contactInfo;
    /**
     * Filled from getDateWithoutTime, and WarrantyCoverage.getStartDate converts the start value
     * using the default time zone.
     */
    private long _startDateWithoutTime;
    private long _endDateWithoutTime;

    public ActiveWarranty() {
    }

    /**
     * Field order here must match writeToParcel exactly: asset id, asset name, warrantor, contact,
     * start, end, the three coverages, then details. This is not the order in which the fields are
     * declared.
     */
    public ActiveWarranty(ParcelReader parcelReader) {
        super(parcelReader);
        _assetId = parcelReader.readInt();
        _assetName = parcelReader.readString();
        _warrantor = parcelReader.readString();
        _contactInfo = parcelReader.readString();
        _startDateWithoutTime = parcelReader.readLong();
        _endDateWithoutTime = parcelReader.readLong();
        // A coverage read from a parcel has no warranty link, so it is reattached here. Without
        // it, getStartDate and every date built on it would dereference null.
        _laborCoverage = parcelReader.readMibetroParcelable();
        if (_laborCoverage != null) {
            _laborCoverage.setWarranty(this);
        }
        _materialsCoverage = parcelReader.readMibetroParcelable();
        if (_materialsCoverage != null) {
            _materialsCoverage.setWarranty(this);
        }
        _otherCoverage = parcelReader.readMibetroParcelable();
        if (_otherCoverage != null) {
            _otherCoverage.setWarranty(this);
        }

        _details = parcelReader.readString();
    }

    /**
     * Returns null only when both the duration and unit keys are missing or null. If either key is
     * present, a coverage is built, and an unrecognized unit code becomes UNKNOWN through fromInt.
     */
    private WarrantyCoverage getWarrantyCoverage(
            JsonNodeParser itemJson,
            WarrantyCoverageType type,
            String durationValueKey,
            String durationUnitKey
    ) {
        return itemJson.isMissingOrNull(durationValueKey) && itemJson.isMissingOrNull(durationUnitKey)
                ? null
                : new WarrantyCoverage(
                        this,
                        type,
                        itemJson.getInteger(durationValueKey),
                        WarrantyDurationUnit.fromInt(itemJson.getInteger(durationUnitKey))
                );
    }

    public int getAssetId() {
        return _assetId;
    }

    public String getAssetName() {
        return _assetName;
    }

    public String getContactInfo() {
        return _contactInfo;
    }

    public String getDetails() {
        return _details;
    }

    /**
     * Key strings handed to the base type for the name and id attributes.
     */
    public String getDisplayableNameAttribute() {
        return "warrantyDescription";
    }

    public long getEndDateWithoutTime() {
        return _endDateWithoutTime;
    }

    public String getIdAttribute() {
        return "warrantyId";
    }

    public WarrantyCoverage getLaborCoverage() {
        return _laborCoverage;
    }

    public WarrantyCoverage getMaterialsCoverage() {
        return _materialsCoverage;
    }

    public WarrantyCoverage getOtherCoverage() {
        return _otherCoverage;
    }

    public long getStartDateWithoutTime() {
        return _startDateWithoutTime;
    }

    public String getWarrantor() {
        return _warrantor;
    }

    @Override
    public void updateFromJson(JsonNodeParser objectJson) {
        super.updateFromJson(objectJson);
        _assetId = objectJson.getInteger("assetId");
        _assetName = objectJson.getString("assetName");
        _warrantor = objectJson.getString("warrantor");
        _contactInfo = objectJson.getString("contactInfo");
        _startDateWithoutTime = objectJson.getDateWithoutTime("dateStart");
        _endDateWithoutTime = objectJson.getDateWithoutTime("dateEnd");
        // Each coverage has its own pair of keys for duration value and unit, and for materials
        // these are the part keys.
        _laborCoverage = getWarrantyCoverage(objectJson, WarrantyCoverageType.LABOR, "coverageLabor", "intervalTypeLabor");
        _materialsCoverage = getWarrantyCoverage(objectJson, WarrantyCoverageType.MATERIALS, "coveragePart", "intervalTypePart");
        _otherCoverage = getWarrantyCoverage(objectJson, WarrantyCoverageType.OTHER, "coverageOther", "intervalTypeOther");
        _details = objectJson.getString("details");
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_assetId);
        dest.writeString(_assetName);
        dest.writeString(_warrantor);
        dest.writeString(_contactInfo);
        dest.writeLong(_startDateWithoutTime);
        dest.writeLong(_endDateWithoutTime);
        dest.writeMibetroParcelable(_laborCoverage);
        dest.writeMibetroParcelable(_materialsCoverage);
        dest.writeMibetroParcelable(_otherCoverage);
        dest.writeString(_details);
    }
}
