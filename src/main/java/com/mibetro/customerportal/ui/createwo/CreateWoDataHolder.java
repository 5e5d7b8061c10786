/*
 * Collects the state of one create-Wo wizard run: the contact, attachments, warning data, custom
 * fields, and a map of items keyed by local wizard id. Factory methods create search, issue-search
 * or drill-down item holders with the next free id and the current key and work zone. setWoItem
 * then stores each finished holder's item in the map and merges its custom fields into the
 * Wo-level list. updateWoWizardState records the server state and, outside drill-down mode,
 * requires exactly one local and one server item. writeToParcel and the private reader constructor
 * persist every field in one fixed order.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wizard.BaseWizardDataHolder;
import com.mibetro.customerportal.ui.createwo.drilldown.DrillDownWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.nte.NteWarningData;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.warranty.ActiveWarrantiesWarningData;
import com.mibetro.customerportal.ui.customfields.CustomFieldsList;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;
import com.mibetro.customerportal.ui.tags.lookup.result.CreateWoTagLookupResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CreateWoDataHolder extends BaseWizardDataHolder<CreateWoWizard.Config> {
    /**
     * Fixed for the life of the holder; the contact starts equal to it, and isOnBehalfOf compares
     * the contact against it.
     */
    private final int _currentUserId;
    private String _woKey;
    private String _woWizardState;
    private WoUiState _uiState;
    private WorkZoneWrapper _workZoneWrapper;

    private int _contactId;
    private String _contactName;
    private String _contactAt;

    private NteWarningData _nteWarningData;
    private ActiveWarrantiesWarningData _activeWarrantiesWarningData;
    private CustomFieldsList _woCustomFields;
    private CustomFieldsList _contactCustomFields;

    private List<Attachment> _attachments;
    /**
     * Keys are local wizard ids from getNextWoItemLocalWizardId, so the first item stored into an
     * empty map is under 1.
     */
    private HashMap<Integer, WoItem> _woItems;


    public CreateWoDataHolder(CreateWoWizard.Config config, int currentUserId, WorkZoneWrapper workZoneWrapper) {
        super(config);
        _attachments = new ArrayList<Attachment>();
        _woItems = new HashMap<Integer, WoItem>();
        _currentUserId = currentUserId;
        _contactId = currentUserId;
        _workZoneWrapper = workZoneWrapper;
    }


    /**
     * Returns the largest key plus one. An empty map gives 1, and keys {1, 3} give 4. The
     * factories do not put their holders into the map, so this id does not change until setWoItem
     * stores an item.
     */
    private int getNextWoItemLocalWizardId() {
        int id = 0;
        for (Integer key : _woItems.keySet()) {
            if (id < key)
                id = key;
        }
        id++;
        return id;
    }

    /**
     * Null or empty input leaves _woCustomFields unchanged. Otherwise Wo-level fields are keyed by
     * metadata id first, then item fields overwrite matching ids and append new ones. The
     * LinkedHashMap keeps each id's first position: Wo ids 1, 2 plus item ids 2, 3 give 1, 2 (the
     * item's value), 3.
     */
    private void setWoItemCustomFieldValues(CustomFieldsList woItemCustomFields) {
        if (woItemCustomFields != null && !woItemCustomFields.isEmpty()) {
            Map<Integer, CustomFieldData> customFieldValues = new LinkedHashMap<Integer, CustomFieldData>();
            if (_woCustomFields != null && !_woCustomFields.isEmpty()) {
                for (CustomFieldData customFieldData : _woCustomFields.getDataHolders()) {
                    customFieldValues.put(customFieldData.getMetaData().getId(), customFieldData);
                }
            }


            for (CustomFieldData customFieldData : woItemCustomFields.getDataHolders()) {
                customFieldValues.put(customFieldData.getMetaData().getId(), customFieldData);
            }

            _woCustomFields = new CustomFieldsList(new ArrayList<CustomFieldData>(customFieldValues.values()));

        }
    }

    public void addAttachment(Attachment attachment) {
        _attachments.add(attachment);
    }


    /**
     * Uses this holder's own work zone; the overload below takes the work zone from its caller,
     * and the asset and tag media type from the lookup result.
     */
    public WoItemDataHolder createDrillDownWoItemDataHolder() {
        WoItemDataHolder woItemDataHolder = new DrillDownWoItemDataHolder(getConfig(),
                getNextWoItemLocalWizardId());
        woItemDataHolder.setWorkZoneWrapper(_workZoneWrapper);
        woItemDataHolder.setWoKey(_woKey);
        return woItemDataHolder;
    }

    public WoItemDataHolder createDrillDownWoItemDataHolder(WorkZoneWrapper workZoneWrapper, CreateWoTagLookupResult createWoTagLookupResult) {
        DrillDownWoItemDataHolder woItemDataHolder =
            new DrillDownWoItemDataHolder(getConfig(), getNextWoItemLocalWizardId());
        woItemDataHolder.setWorkZoneWrapper(workZoneWrapper);
        woItemDataHolder.setWoKey(_woKey);
        woItemDataHolder.setAsset(createWoTagLookupResult.getCurrentAsset());
        woItemDataHolder.setTagMediaType(createWoTagLookupResult.getTagData().getTagType());
        return woItemDataHolder;
    }

    public WoItemDataHolder createIssueSearchWoItemDataHolder() {
        WoItemDataHolder woItemDataHolder = new IssueSearchWoItemDataHolder(getConfig(),
                getNextWoItemLocalWizardId());
        woItemDataHolder.setWorkZoneWrapper(_workZoneWrapper);
        woItemDataHolder.setWoKey(_woKey);
        return woItemDataHolder;
    }

    public WoItemDataHolder createSearchWoItemDataHolder() {
        WoItemDataHolder woItemDataHolder = new SearchWoItemDataHolder(getConfig(),
                getNextWoItemLocalWizardId());
        woItemDataHolder.setWorkZoneWrapper(_workZoneWrapper);
        woItemDataHolder.setWoKey(_woKey);
        return woItemDataHolder;
    }

    /**
     * Removes by local id, so a holder whose id is not in the map changes nothing.
     */
    public void deleteWoItem(WoItemDataHolder woItemDataHolder) {
        _woItems.remove(woItemDataHolder.getLocalWizardId());
    }

    /**
     * Returns null both when nothing is set and when the stored data reports itself outdated
     * against this holder. getNteWarningData follows the same rule.
     */
    public ActiveWarrantiesWarningData getActiveWarrantiesWarningData() {
        if (_activeWarrantiesWarningData != null
                && !_activeWarrantiesWarningData.isOutdated(this))
            return _activeWarrantiesWarningData;
        return null;
    }

    /**
     * One entry per item in the map's iteration order; repeated asset ids are kept.
     */
    public List<Integer> getAssetIds() {
        List<Integer> assetIds = new ArrayList<Integer>();
        for (WoItem woItem : getWoItems()) {
            assetIds.add(woItem.getAssetId());
        }
        return assetIds;
    }

    /**
     * Returns the live list, so changes made by the caller change this holder.
     */
    public List<Attachment> getAttachments() {
        return _attachments;
    }

    public String getContactAt() {
        return _contactAt;
    }

    public CustomFieldsList getContactCustomFields() {
        return _contactCustomFields;
    }

    public int getContactId() {
        return _contactId;
    }

    public String getContactName() {
        return _contactName;
    }

    public NteWarningData getNteWarningData() {
        if (_nteWarningData != null && !_nteWarningData.isOutdated(this))
            return _nteWarningData;
        return null;
    }

    /**
     * Expects exactly one item and wraps the map's only value in a holder through
     * WoItemDataHolder.getInstance.
     */
    public WoItemDataHolder getSingleWoItemDataHolder() {
        Tools.assertTrue(
                "Only one item is expected to be in the map", _woItems.size() == 1);
        Map.Entry<Integer, WoItem> entry = _woItems.entrySet().iterator().next();
        Tools.assertTrue(
                "At least one item is expected to be in the map", entry != null);
        return WoItemDataHolder.getInstance(getConfig(), entry.getValue());
    }

    public WoUiState getUiState() {
        return _uiState;
    }

    public CustomFieldsList getWoCustomFields() {
        return _woCustomFields;
    }

    public WoItemDataHolder getWoItemDataHolder(int localWizardId) {
        return WoItemDataHolder.getInstance(getConfig(),
                _woItems.get(localWizardId));
    }

    /**
     * Returns a copy, so adding to or removing from the result leaves the map unchanged.
     */
    public List<WoItem> getWoItems() {
        return new ArrayList<WoItem>(_woItems.values());
    }

    public String getWoKey() {
        return _woKey;
    }

    public String getWoWizardState() {
        return _woWizardState;
    }

    public WorkZoneWrapper getWorkZoneWrapper() {
        return _workZoneWrapper;
    }

    /**
     * The loop stops at the first item with a limited-access asset. A single item returns its own
     * flag, and an empty map returns false. Several items with a limited-access asset among them
     * throw.
     */
    public boolean isLimitedAccessAssetMode() {
        boolean hasLimitedAccessAsset = false;

        for (WoItem woItem : _woItems.values()) {
            hasLimitedAccessAsset = woItem.hasLimitedAccessAsset();

            if (hasLimitedAccessAsset)
                break;
        }

        if (_woItems.size() != 1) {
            if (hasLimitedAccessAsset) {
                // (this must never happen!)
                throw new RuntimeException(
                        "CreateWoDataHolder.isLimitedAccessAssetMode: (_woItems.size() != 1 && hasLimitedAccessAsset) must be false.");
            } else {
                return false;
            }
        } else {
            return hasLimitedAccessAsset;
        }
    }

    /**
     * True only when the contact was changed away from the current user; the constructor starts
     * the two equal.
     */
    public boolean isOnBehalfOf() {
        return _contactId != _currentUserId;
    }

    /**
     * Compares work zones by server id. Returns false when this holder has no work zone; other
     * must be non-null.
     */
    public boolean isSameWorkZone(WorkZoneWrapper other) {
        return _workZoneWrapper != null
                && _workZoneWrapper.getWorkZone().getServerId() == other
                .getWorkZone().getServerId();
    }

    public void removeAttachment(Attachment item) {
        _attachments.remove(item);
    }

    /**
     * Needs a non-null _uiState, which updateWoWizardState supplies; before that, this throws
     * NullPointerException.
     */
    public void resetContactToDefinedByServer() {
        _contactId = _uiState.getContactId();
        _contactName = _uiState.getContactName();
        _contactAt = _uiState.getContactAt();
    }

    public void setActiveWarrantiesWarningData(ActiveWarrantiesWarningData warrantiesWarningData) {
        _activeWarrantiesWarningData = warrantiesWarningData;
    }

    public void setContactAt(String contactAt) {
        _contactAt = contactAt;
    }

    public void setContactCustomFields(CustomFieldsList contactCustomFields) {
        _contactCustomFields = contactCustomFields;
    }

    public void setContactId(int contactId) {
        _contactId = contactId;
    }

    public void setContactName(String contactName) {
        _contactName = contactName;
    }

    public void setNteWarningData(NteWarningData nteWarningData) {
        _nteWarningData = nteWarningData;
    }

    public void setWoCustomFields(CustomFieldsList woCustomFields) {
        _woCustomFields = woCustomFields;
    }

    public void setWoItem(WoItemDataHolder woItemDataHolder) {
        // When the drill-down wizard returns to an item for the same asset, keep the
        // existing item and only update its task and description.
        WoItem oldWoItem = _woItems.get(woItemDataHolder.getLocalWizardId());
        // An item is updated in place only when its id and asset match and the config is in
        // drill-down mode. The casts assume drill-down mode always pairs drill-down holders with
        // drill-down items.
        if (oldWoItem != null && oldWoItem.getAssetId() == woItemDataHolder.getAssetId()) {
            if (getConfig().isDrillDownWizard()) {
            DrillDownWoItemDataHolder drillDownHolder = (DrillDownWoItemDataHolder)woItemDataHolder;
            DrillDownWoItem oldDrillDownItem = (DrillDownWoItem)oldWoItem;

            oldDrillDownItem.setTask(drillDownHolder.getTask());
            oldDrillDownItem.setDescription(woItemDataHolder.getDescription());
            // This early return also skips the custom field merge, so the holder keeps its custom
            // fields.
            return;
            }
        }

        // Replaces any item already stored under the same local id, or adds a new one.
        _woItems.put(woItemDataHolder.getLocalWizardId(),
                woItemDataHolder.getWoItem());

        // The merge has to read the holder's fields before the next line clears them.
        setWoItemCustomFieldValues(woItemDataHolder.getWoItemCustomFields());
        // Remove custom fields from woItemDataHolder after they are saved to this data
        // holder.
        woItemDataHolder.setWoItemCustomFields(Collections.<CustomFieldData>emptyList());
    }

    public void setWoKey(String woKey) {
        _woKey = woKey;
    }

    public void setWorkZoneWrapper(WorkZoneWrapper workZoneWrapper) {
        _workZoneWrapper = workZoneWrapper;
    }

    public void updateWoWizardState(String woWizardState, WoUiState uiState) {
        _woWizardState = woWizardState;
        _uiState = uiState;
        if (!getConfig().isDrillDownWizard())
        {
            // Outside drill-down mode, a count other than one on either side throws.
            if (_woItems.size() == 1 && uiState.getItems().size() == 1)
            {
                // Looks up id 1, the id the first holder gets on an empty map. If the only item is
                // under another id, get returns null, null fails both instanceof checks, and the
                // search-item exception is thrown.
                WoItem item = _woItems.get(1);
                if (item instanceof SearchWoItem || item instanceof IssueSearchWoItem)
                {
                    // The server's task is copied only when the local item has none, so a task
                    // chosen locally is kept.
                    if (!item.hasTask())
                    {
                        if (item instanceof SearchWoItem) {
                            ((SearchWoItem) item).setTask(
                                    uiState.getItems().get(0).getTask());
                        } else {
                            ((IssueSearchWoItem) item).setTask(
                                    uiState.getItems().get(0).getTask());
                        }
                    }
                }
                else
                {
                    throw new IllegalStateException("Search wizard item is expected");
                }
            }
            else
                throw new IllegalStateException("There must be only one local and server side item");
        }
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        // The base class writes first, matching the reader constructor, which calls super(reader)
        // before reading its own fields.
        super.writeToParcel(writer);
        // The order from here must match the reader constructor field for field.
        writer.writeInt(_currentUserId);
        writer.writeString(_woKey);
        writer.writeString(_woWizardState);
        writer.writeMibetroParcelable(_uiState);
        writer.writeMibetroParcelable(_workZoneWrapper);
        writer.writeInt(_contactId);
        writer.writeString(_contactName);
        writer.writeString(_contactAt);
        writer.writeMibetroParcelable(_nteWarningData);
        writer.writeTypedList(_attachments);
        writer.writeMibetroParcelable(_activeWarrantiesWarningData);
        writer.writeMibetroParcelableHashMap(_woItems);
        writer.writeMibetroParcelable(_woCustomFields);
        writer.writeMibetroParcelable(_contactCustomFields);
    }

    private CreateWoDataHolder(ParcelReader reader) {
        super(reader);
        _currentUserId = reader.readInt();
        _woKey = reader.readString();
        _woWizardState = reader.readString();
        _uiState = (WoUiState) reader.readMibetroParcelable();
        _workZoneWrapper = (WorkZoneWrapper)reader.readMibetroParcelable();
        _contactId = reader.readInt();
        _contactName = reader.readString();
        _contactAt = reader.readString();
        _nteWarningData = (NteWarningData)reader.readMibetroParcelable();
        // The list is restored from the parcel rather than created empty, as the public
        // constructor does.
        _attachments = reader.readTypedList();
        _activeWarrantiesWarningData = (ActiveWarrantiesWarningData)reader.readMibetroParcelable();
        // The item map, including its local ids, is restored as written, so
        // getNextWoItemLocalWizardId continues from the saved keys.
        _woItems = reader.readMibetroParcelableHashMap();
        _woCustomFields = (CustomFieldsList)reader.readMibetroParcelable();
        _contactCustomFields = (CustomFieldsList)reader.readMibetroParcelable();
    }
}
