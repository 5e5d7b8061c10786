/*
 * One asset choice in the disambiguation list. It adds a parent name and a full path to the base
 * list object. The values are filled from the server's JSON or restored from a parcel, and the
 * list screen reads them to build each row's detail text.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class AssetListItem extends BaseOnlineListDataObject {

    // Instance members
    private String _parentName;
    private String _assetPath;

    // Constructors
    public AssetListItem() {
    }

    /**
     * Reads the parent name, then the path, after the base fields. This order must match
     * writeToParcel.
     */
    public AssetListItem(ParcelReader parcelReader) {
        super(parcelReader);
        _parentName = parcelReader.readString();
        _assetPath = parcelReader.readString();
    }

    // Instance methods
    public String getAssetPath() {
        return _assetPath;
    }

    /**
     * The base class reads the display name from the JSON field "title" and the id from "assetId".
     */
    public String getDisplayableNameAttribute() {
        return "title";
    }

    public String getIdAttribute() {
        return "assetId";
    }

    public String getParentName() {
        return _parentName;
    }

    public void updateFromJson(JsonNodeParser jsonNodeParser) {
        super.updateFromJson(jsonNodeParser);
        // The JSON field "parent" becomes the parent name and "fullPath" becomes the asset path.
        _parentName = jsonNodeParser.getString("parent");
        _assetPath = jsonNodeParser.getString("fullPath");
    }

    public void writeToParcel(ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeString(_parentName);
        parcelWriter.writeString(_assetPath);
    }
}
