/*
 * One work zone list entry holding an asset id, an address and a service phone number on top of
 * the base list object. It is filled either from a JSON node by updateFromJson or from a parcel.
 * writeToParcel writes the three fields in the order the parcel constructor reads them: asset id,
 * address as a Serializable, then phone.
 */
package com.mibetro.customerportal.ui.locations;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.AddressWrapper;

public class WorkZone extends BaseOnlineListDataObject {
    private int _assetId;
    private AddressWrapper _addressWrapper;
    private String _servicePhone;

    public WorkZone() {

    }

    public WorkZone(ParcelReader reader) {
        super(reader);
        _assetId = reader.readInt();
        // AddressWrapper travels as a Serializable and is cast back here, so it has to remain
        // serializable.
        _addressWrapper = (AddressWrapper) reader.readSerializable();
        _servicePhone = reader.readString();
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        super.updateFromJson(parser);
        // The JSON keys differ from the field names: the phone comes from propertyServicePhone and
        // the address from the nested address node.
        _assetId = parser.getInteger("assetId");
        _addressWrapper = new AddressWrapper(parser.getChildNodeParser("address"));
        _servicePhone = parser.getString("propertyServicePhone");
    }

    public AddressWrapper getAddressWrapper() {
        return _addressWrapper;
    }

    public int getAssetId() {
        return _assetId;
    }

    public String getServicePhone() {
        return _servicePhone;
    }

    public void setAddressWrapper(AddressWrapper addressWrapper) {
        _addressWrapper = addressWrapper;
    }

    public void setAssetId(int assetId) {
        _assetId = assetId;
    }

    public void setServicePhone(String servicePhone) {
        _servicePhone = servicePhone;
    }

    //================================= Parcelable ====================================

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeInt(_assetId);
        writer.writeSerializable(_addressWrapper);
        writer.writeString(_servicePhone);
    }
}
