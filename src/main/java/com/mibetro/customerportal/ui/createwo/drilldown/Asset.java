/*
 * Asset row for the drill-down lists. It adds terminal and online flags to the base list object.
 * The flags are filled from the JSON fields "isTerminal" and "isOnline", and are parcelled after
 * the base fields in the same order they are read back.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class Asset extends BaseOnlineListDataObject {

    private boolean _isTerminal;
    private boolean _isOnline;

    public Asset() {
    }

    public Asset(final ParcelReader r) {
        super(r);
        _isTerminal = r.readBool();
        _isOnline = r.readBool();
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "name";
    }

    public boolean isOnline() {
        return _isOnline;
    }

    public boolean isTerminal() {
        return _isTerminal;
    }

    @Override
    public void updateFromJson(final JsonNodeParser node) {
        // Base fields are parsed first, then the two flags.
        super.updateFromJson(node);
        _isTerminal = node.getBoolean("isTerminal");
        _isOnline = node.getBoolean("isOnline");
    }

    @Override
    public void writeToParcel(final ParcelWriter w) {
        // The write order must mirror the parcel constructor: base fields, then terminal, then
        // online.
        super.writeToParcel(w);
        w.writeBool(_isTerminal);
        w.writeBool(_isOnline);
    }
}
