/*
 * Holds the state of one work-order item in the creation wizard: its work-zone wrapper,
 * description, custom fields and tag media type, plus a wizard id fixed at construction.
 * Subclasses answer the asset and task questions, and this base class combines one of them with
 * theme settings to decide whether a description is required. The reading constructor and
 * writeToParcel must keep the same field order, since the parcel carries no field names.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.ui.customfields.CustomFieldsList;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;
import com.mibetro.customerportal.ui.tags.data.TagMediaType;

import java.util.List;

public abstract class WoItem implements MibetroParcelable {
    private WorkZoneWrapper _workZoneWrapper;
    private String _description;
    private CustomFieldsList _woItemCustomFields;
    private TagMediaType _tagMediaType;
    /**
     * Final, so it is the one field no setter can change; it comes from the constructor argument
     * or from the first int of the parcel.
     */
    private final int _localWizardId;

    public WoItem(int localWizardId) {
        _localWizardId = localWizardId;
    }

    public WoItem(ParcelReader reader) {
        _localWizardId = reader.readInt();
        _workZoneWrapper = reader.readMibetroParcelable();
        _description = reader.readString();
        _woItemCustomFields = reader.readMibetroParcelable();
        _tagMediaType = reader.readSerializable();
    }

    public abstract int getAssetId();

    public abstract int getTaskId();

    public abstract String getTaskSearchTerm();

    public WorkZoneWrapper getWorkZoneWrapper() {
        return _workZoneWrapper;
    }

    public String getDescription() {
        return _description;
    }

    public abstract boolean hasAsset();

    public abstract boolean hasTask();

    public abstract boolean isAutoSelected();

    public int getLocalWizardId() {
        return _localWizardId;
    }

    public abstract boolean isMatchesSelectedTask();

    public abstract boolean hasLimitedAccessAsset();

    /**
     * True if the theme demands a description for every item or the subclass demands it for this
     * one. The theme is checked first, so the subclass hook is skipped when the theme already
     * requires it.
     */
    public boolean isDescriptionRequired(ThemeSettings settings) {
        if (settings.isDescriptionRequired())
            return true;
        if (isDescriptionRequiredImpl())
            return true;
        return false;
    }

    public abstract boolean isDescriptionRequiredImpl();

    public abstract boolean isSingleAssetFound();

    /**
     * Builds a new wrapper that keeps the old wrapper's zone counts and confirmation flags but
     * points at the given zone. The current wrapper must not be null, because its fields are read
     * directly.
     */
    public void setWorkZone(WorkZone workZone) {
        _workZoneWrapper = new WorkZoneWrapper(_workZoneWrapper, workZone);
    }

    public void setDescription(String description) {
        _description = description;
    }

    public CustomFieldsList getWoItemCustomFields() {
        return _woItemCustomFields;
    }

    public void setWoCustomFields(List<CustomFieldData> woCustomFields) {
        // Each call replaces the whole custom-field list rather than merging into it.
        this._woItemCustomFields = new CustomFieldsList(woCustomFields);
    }

    public void setWorkZoneWrapper(WorkZoneWrapper workZoneWrapper) {
        _workZoneWrapper = workZoneWrapper;
    }

    public TagMediaType getTagMediaType() {
        return _tagMediaType;
    }

    public void setTagMediaType(TagMediaType tagMediaType) {
        _tagMediaType =tagMediaType;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeInt(_localWizardId);
        writer.writeMibetroParcelable(_workZoneWrapper);
        writer.writeString(_description);
        writer.writeMibetroParcelable(_woItemCustomFields);
        writer.writeSerializable(_tagMediaType);
    }
}
