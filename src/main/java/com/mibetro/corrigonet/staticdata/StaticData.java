package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;

import java.util.Locale;

public class StaticData implements Displayable, OnlineListDataObject{
    public static final String DISPLAYABLE_NAME_FIELD = "displayableName";
    public static final String IS_DELETED_FIELD = "isDeleted";
    public static final String SERVER_ID_FIELD = "serverId";
    /**
     * Fixed id under which single-record tables, such as company settings, theme settings and
     * contact preferences, are stored and read.
     */
    public static final int SINGLE_ITEM_STATIC_DATA_SERVER_ID = 1;
    /**
     * Id given to a record whose JSON carries no id.
     */
    public static final int NO_SERVER_ID = Integer.MIN_VALUE;

    protected final String TAG = getClass().getSimpleName();

    /**
     * Primary key, so createOrUpdate replaces any row that has the same server id.
     */
    @DatabaseField(columnName = SERVER_ID_FIELD, id = true)
    private int _serverId;

    @DatabaseField(columnName = DISPLAYABLE_NAME_FIELD)
    private String _displayableName;


    public StaticData(){ }

    public StaticData(ParcelReader parcel){
        _serverId = parcel.readInt();
        _displayableName = parcel.readString();
    }

    @Override
    public boolean equals(Object otherObj) {
        if (this == otherObj) {
            return true;
        }
        if (otherObj == null) {
            return false;
        }
        // Requires the exact runtime class, so a Priority and a Currency that both have id 3 are
        // not equal.
        if (getClass() != otherObj.getClass()) {
            return false;
        }

        StaticData otherItem = (StaticData) otherObj;
        // The name is ignored: two copies with the same id and different names are equal, which
        // matches hashCode returning the id.
        return _serverId == otherItem._serverId;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromString(_displayableName);
    }

    /**
     * Subclasses may override this to change the name shown for id 0.
     */
    public LS getEmptyItemDisplayableName(){
        return LS.N_A;
    }

    public String getRawDisplayableName() {
        return _displayableName;
    }

    public int getServerId() {
        return _serverId;
    }

    @Override
    public int hashCode(){
        return _serverId;
    }

    /**
     * Id 0 gets the empty-item name (N/A unless overridden), and any other id gets the localized
     * unknown-value text. Subclasses call this first, then reset their own fields.
     */
    public void initializeUnknownObject(MibetroContext mibetroContext, int id) {
        _serverId = id;
        LS name = id == 0 ? getEmptyItemDisplayableName() : LS.fromResId(R.string.Cmn_Value_Unknown);
        _displayableName = mibetroContext.getString(name);
    }

    public void setDisplayableName(String displayableName) {
        this._displayableName = displayableName;
    }

    public void setServerId(int serverId) {
        this._serverId = serverId;
    }

    @Override
    public String toString(){
        return String.format(Locale.ROOT, "{%s, id=%d, '%s'}", getClass().getSimpleName(), _serverId, _displayableName);
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        // A missing id becomes NO_SERVER_ID.
        _serverId = parser.getInteger("id", NO_SERVER_ID);
        _displayableName = parser.getString("name");
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        // Subclasses append their fields after these two. Their ParcelReader constructors must
        // read back in this same order.
        parcel.writeInt(_serverId);
        parcel.writeString(_displayableName);
    }
}
