/*
 * Holds one entry of a server-provided list: an integer id and a display name read from JSON, or a
 * locally made fake entry whose name is an LS and whose id is -1. It can be written to and rebuilt
 * from a parcel, and it exposes its name as an LS for display.
 */
package com.mibetro.common.messages;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class BaseOnlineListDataObject implements OnlineListDataObject, MibetroParcelable, Displayable {

    private int _serverId;
    private String _displayableName;
    private LS _fakeDisplayableName = null;
    private boolean _fake = false;

    public BaseOnlineListDataObject() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Changing one side without the
     * other misreads the parcel.
     */
    public BaseOnlineListDataObject(ParcelReader in) {
        _serverId = in.readInt();
        _displayableName = in.readString();
        _fakeDisplayableName = (LS) in.readSerializable();
        _fake = in.readBool();
    }

    public static BaseOnlineListDataObject createFakeItem(LS displayableName) {
        BaseOnlineListDataObject fakeItem = new BaseOnlineListDataObject();
        fakeItem.initFakeItem(displayableName);
        return fakeItem;
    }

    @Override
    public LS getDisplayableName() {
        // Fake items return the stored LS directly, while real items wrap the raw server string.
        if (_fake) {
            return _fakeDisplayableName;
        }
        return LS.fromString(_displayableName);
    }

    /**
     * Key that updateFromJson reads the name from. A subclass overriding this or getIdAttribute
     * changes which JSON keys are read.
     */
    public String getDisplayableNameAttribute() {
        return "displayableName";
    }

    public String getIdAttribute() {
        return "id";
    }

    public int getServerId() {
        return _serverId;
    }

    public String getStringValue() {
        if (_fake) {
            // Fake items keep _displayableName null, so there is no raw string to return.
            throw new IllegalStateException("Fake elements have no String value");
        }
        return _displayableName;
    }

    public void initFakeItem(LS displayableName) {
        _serverId = -1;
        _displayableName = null;
        _fakeDisplayableName = displayableName;
        _fake = true;
    }

    public final boolean isFakeItem() {
        // Tests only the id, so a server item whose id is -1 also counts as fake.
        // getDisplayableName and getStringValue use the _fake flag instead.
        return -1 == _serverId;
    }

    public void setDisplayableName(String displayableName) {
        _displayableName = displayableName;
    }

    public void setServerId(int serverId) {
        _serverId = serverId;
    }

    @Override
    public void updateFromJson(JsonNodeParser nodeParser) {
        _serverId = nodeParser.getInteger(getIdAttribute());
        _displayableName = nodeParser.getString(getDisplayableNameAttribute());
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeInt(_serverId);
        out.writeString(_displayableName);
        out.writeSerializable(_fakeDisplayableName);
        out.writeBool(_fake);
    }
}
