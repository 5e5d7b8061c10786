/*
 * Wraps a WoItem as a wizard data holder for the create-work-order wizard, passing nearly every
 * query and setter straight through to the item. A static factory picks the concrete holder from
 * the item's runtime type. A copy constructor makes an independent copy by round-tripping the item
 * through a parcel. Besides the base class's data, the holder keeps only the work-order key, and
 * the parcel layout is base data, then the item, then the key.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.corrigonet.wizard.BaseWizardDataHolder;
import com.mibetro.customerportal.ui.createwo.drilldown.DrillDownWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;
import com.mibetro.customerportal.ui.customfields.CustomFieldsList;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;
import com.mibetro.customerportal.ui.tags.data.TagMediaType;

import java.util.List;

public abstract class WoItemDataHolder extends
        BaseWizardDataHolder<CreateWoWizard.Config> {

    /**
     * The reference is final, but the item itself is mutable: the description, custom-field,
     * work-zone and tag setters below all change it in place.
     */
    protected final WoItem _woItem;
    /**
     * Null after the config constructor until setWoKey is called.
     */
    private String _woKey;

    public WoItemDataHolder(ParcelReader reader) {
        super(reader);
        _woItem = reader.readMibetroParcelable();
        _woKey = reader.readString();
    }

    public WoItemDataHolder(CreateWoWizard.Config config, WoItem woItem) {
        super(config);
        _woItem = woItem;
    }

    public WoItemDataHolder(WoItemDataHolder dataHolder) {
        super(dataHolder);
        // Cloning through a parcel gives the copy its own item, so edits made through one holder
        // do not show up in the other.
        _woItem = SerializationUtils.cloneViaParcel(dataHolder._woItem);
        _woKey = dataHolder._woKey;
    }

    /**
     * Chooses by instanceof in a fixed order. Any other WoItem subclass, and a null item, fall to
     * the else branch and throw IllegalArgumentException.
     */
    public static WoItemDataHolder getInstance(CreateWoWizard.Config config, WoItem item) {
        if (item instanceof DrillDownWoItem) {
            return new DrillDownWoItemDataHolder(config, item);
        } else if (item instanceof SearchWoItem) {
            return new SearchWoItemDataHolder(config, item);
        } else if (item instanceof IssueSearchWoItem) {
            return new IssueSearchWoItemDataHolder(config, item);
        } else {
            throw new IllegalArgumentException("Unknown WoItem type");
        }
    }

    public abstract WoItem getWoItem();

    public int getAssetId() {
        return _woItem.getAssetId();
    }

    public int getTaskId() {
        return _woItem.getTaskId();
    }

    public String getTaskSearchTerm() {
        return _woItem.getTaskSearchTerm();
    }

    public boolean hasAsset() {
        return _woItem.hasAsset();
    }

    public boolean hasTask() {
        return _woItem.hasTask();
    }

    public String getDescription() {
        return _woItem.getDescription();
    }

    public void setDescription(String description) {
        _woItem.setDescription(description);
    }

    public boolean isAutoSelected() {
        return _woItem.isAutoSelected();
    }

    public boolean isMatchesSelectedTask() {
        return _woItem.isMatchesSelectedTask();
    }

    public int getLocalWizardId() {
        return _woItem.getLocalWizardId();
    }

    public CustomFieldsList getWoItemCustomFields() {
        return _woItem.getWoItemCustomFields();
    }

    public void setWoItemCustomFields(List<CustomFieldData> woCustomFields) {
        _woItem.setWoCustomFields(woCustomFields);
    }

    public boolean isDescriptionRequired(ThemeSettings themeSetting) {
        return _woItem.isDescriptionRequired(themeSetting);
    }

    public boolean isSingleAssetFound() {
        return _woItem.isSingleAssetFound();
    }

    public WorkZoneWrapper getWorkZoneWrapper() {
        return _woItem.getWorkZoneWrapper();
    }

    public void setWorkZone(WorkZone workZone) {
        // Replaces the item's wrapper with a new one for this zone, keeping the previous wrapper's
        // counts and flags.
        _woItem.setWorkZone(workZone);
    }

    public void setWorkZoneWrapper(WorkZoneWrapper workZoneWrapper) {
        _woItem.setWorkZoneWrapper(workZoneWrapper);
    }

    public String getWoKey() {
        return _woKey;
    }

    public void setWoKey(String woKey) {
        _woKey = woKey;
    }

    public void setTagMediaType(TagMediaType tagMediaType){
        _woItem.setTagMediaType(tagMediaType);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        // Base data must come first, because the reading constructor calls super(reader) before it
        // reads the item and key.
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_woItem);
        writer.writeString(_woKey);
    }

}
