/*
 * One entry in an asset hierarchy, shown in a hierarchical pick list. It carries its depth level
 * plus auto-selected, accessible and online flags. Entries are built from JSON through
 * updateFromJson, from a parcel, or from an Asset picked during drill-down. equals and hashCode
 * use the same three fields, so entries behave consistently in hash-based collections.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import androidx.annotation.NonNull;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public final class ParentAsset extends BaseOnlineListDataObject implements PersistentPickListDialog.HierarchicalListItem {
    private int _level;
    private boolean _isAutoSelected;
    private boolean _isAccessible;
    private boolean _isOnline;

    public ParentAsset() {
        super();
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, after the base class's data;
     * changing one order without the other corrupts restored objects.
     */
    public ParentAsset(@NonNull ParcelReader reader) {
        super(reader);
        _level = reader.readInt();
        _isAutoSelected = reader.readBool();
        _isAccessible = reader.readBool();
        _isOnline = reader.readBool();
    }

    /**
     * Marks the entry accessible and leaves the online flag false.
     */
    public ParentAsset(@NonNull Asset asset, int level, boolean autoSelected) {
        setServerId(asset.getServerId());
        setDisplayableName(asset.getStringValue());
        _level = level;
        _isAutoSelected = autoSelected;
        _isAccessible = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Two entries are equal when server id, level and string value all match. The three flags
        // are ignored, so an auto-selected copy equals an otherwise identical entry.
        return null != obj && obj.getClass() == ParentAsset.class &&
                ((ParentAsset) obj).getServerId() == getServerId() &&
                ((ParentAsset) obj)._level == _level &&
                (((ParentAsset) obj).getStringValue() == null ? getStringValue() == null :
                        ((ParentAsset) obj).getStringValue().equals(getStringValue()));
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "name";
    }

    @Override
    public int getLevel() {
        return _level;
    }

    /**
     * Built from the same fields as equals, so equal entries always have equal hash codes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + getServerId();
        result = prime * result + _level;
        result = prime * result + (getStringValue() == null ? 0 : getStringValue().hashCode());

        return result;
    }

    public boolean isAccessible() {
        return _isAccessible;
    }

    public boolean isAutoSelected() {
        return _isAutoSelected;
    }

    public boolean isOnline() {
        return _isOnline;
    }

    public void setAutoSelected(final boolean autoSelected) {
        _isAutoSelected = autoSelected;
    }

    public void setLevel(int level) {
        _level = level;
    }

    /**
     * isAvailable maps to the accessible flag. The auto-selected flag is not read from JSON and
     * keeps its current value.
     */
    @Override
    public void updateFromJson(@NonNull JsonNodeParser parser) {
        super.updateFromJson(parser);
        _level = parser.getInteger("levelId");
        _isAccessible = parser.getBoolean("isAvailable");
        _isOnline = parser.getBoolean("isOnline");
    }

    @Override
    public void writeToParcel(@NonNull ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeInt(_level);
        writer.writeBool(_isAutoSelected);
        writer.writeBool(_isAccessible);
        writer.writeBool(_isOnline);
    }
}
