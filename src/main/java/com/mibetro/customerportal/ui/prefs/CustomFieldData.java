/*
 * Represents one custom field on a contact. It combines the base server id, a MetaData describing
 * the field's title, type, pick list and shared mode, and a Value holding the stored string,
 * currency id and concurrency id. updateFromJson fills the metadata from the node itself and the
 * value from its "value" child. The object moves across parcels through writeToParcel and the
 * private reader constructor, and fillJson writes it back for the update request. The UI helpers
 * format the stored string according to the metadata type.
 */
package com.mibetro.customerportal.ui.prefs;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.customfields.CfTools;
import com.mibetro.customerportal.ui.customfields.CustomFieldType;
import com.mibetro.customerportal.ui.customfields.WonSharedMode;

import java.math.BigDecimal;
import java.util.List;

public class CustomFieldData extends BaseOnlineListDataObject {
    private MetaData _metaData;
    /**
     * Starts as an empty Value, so the value setters and isEmpty can be used before any JSON is
     * loaded. _metaData, by contrast, stays null until updateFromJson or the parcel constructor
     * sets it.
     */
    private Value _value = new Value();

    public CustomFieldData() {
    }

    /**
     * Base fields are read first, matching writeToParcel, which calls super before writing the
     * metadata and the value.
     */
    private CustomFieldData(ParcelReader r) {
        super(r);
        _metaData = r.readMibetroParcelable();
        _value = r.readMibetroParcelable();
    }

    /**
     * Produces {"id": serverId, "value": {"id", "dbValue", "moneyId", "concurrencyId"}}, the same
     * keys the Value JSON constructor reads. The stored string goes through Tools.nvl before it is
     * written.
     */
    public void fillJson(JsonNodeWriter nodeWriter) {
        nodeWriter.put("id", getServerId());
        JsonNodeWriter jsonValueWriter = new JsonNodeWriter();
        jsonValueWriter.put("id", _value.getId());
        jsonValueWriter.put("dbValue", Tools.nvl(_value.getValue()));
        jsonValueWriter.put("moneyId", _value.getCurrencyId());
        jsonValueWriter.put("concurrencyId", _value.getConcurrencyId());
        nodeWriter.put("value", jsonValueWriter.getData());
    }

    public MetaData getMetaData() {
        return _metaData;
    }

    public String getServerValue() {
        return _value.getValue();
    }

    /**
     * Returns null for an empty stored value. MONEY and FLOAT parse the string as BigDecimal and
     * INTEGER parses it as int, then each formats it through LS and resolves it with the context;
     * for example "42" on an INTEGER field becomes LS.formatInteger(42). Any other type returns
     * the raw string. A non-numeric string on a numeric type makes the parse throw
     * NumberFormatException.
     */
    public String getUiEditValue(MibetroContext context) {
        String value = getServerValue();
        if (Tools.isEmpty(value)) {
            return null;
        }

        LS res;
        // Needs _metaData to be set, through updateFromJson or the parcel constructor.
        switch (_metaData.getType()) {
            case MONEY:
                res = LS.formatMoneyForEditing(new BigDecimal(value));
                break;
            case FLOAT:
                res = LS.formatDecimalCustomField(new BigDecimal(value));
                break;
            case INTEGER:
                res = LS.formatInteger(Integer.parseInt(value));
                break;
            default:
                return value;
        }
        return context.getString(res);
    }

    /**
     * Passes the raw value, the metadata type and a CurrencyContext built from the value's
     * currency id to CfTools.
     */
    public LS getUiValue() {
        return CfTools.getDisplayableValue(_value.getValue(), _metaData.getType(),
                CurrencyContext.fromInt(_value.getCurrencyId()), false);
    }

    public boolean isEmpty() {
        return Tools.isEmpty(_value.getValue());
    }

    /**
     * If value is empty, then stores null as server value
     */
    public void setServerValueOrNull(String value) {
        // Uses the same string both for the emptiness check and as the value to store.
        setServerValueOrNull(value, value);
    }

    /**
     * Stores {@code null} if the checked value is empty, otherwise stores the
     * given value.
     *
     * @param checkValue value to check for emptiness
     * @param valueToStore value to store
     */
    public void setServerValueOrNull(String checkValue, String valueToStore) {
        _value.setValue(Tools.isEmpty(checkValue) ? null : valueToStore);
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        super.updateFromJson(parser);
        // The metadata is parsed from the same node as the base fields, not from a child node;
        // only the value comes from the "value" child.
        _metaData = new MetaData(parser);
        JsonNodeParser valueParser = parser.getChildNodeParser("value");
        _value = new Value(valueParser);
    }

    @Override
    public void writeToParcel(ParcelWriter w) {
        super.writeToParcel(w);
        w.writeMibetroParcelable(_metaData);
        w.writeMibetroParcelable(_value);
    }

    /**
     * Describes a field rather than its value. Its parcel order (id, name, type, type name, pick
     * list, online flag, shared mode) must match between the reader constructor and writeToParcel.
     */
    public static class MetaData implements MibetroParcelable {
        private int _id;
        private String _displayableName;
        private CustomFieldType _type;
        private String _typeName;
        private List<PickListItem> _pickListItems;
        private boolean _hasOnlinePickListItems;
        private WonSharedMode _wonSharedMode;

        public MetaData() {
        }

        private MetaData(ParcelReader r) {
            _id = r.readInt();
            _displayableName = r.readString();
            _type = (CustomFieldType) r.readSerializable();
            _typeName = r.readString();
            _pickListItems = r.readTypedList();
            _hasOnlinePickListItems = r.readBool();
            _wonSharedMode = (WonSharedMode) r.readSerializable();
        }

        public MetaData(JsonNodeParser parser) {
            _id = parser.getInteger("id");
            JsonNodeParser descriptionParser = parser.getChildNodeParser("description");
            _displayableName = descriptionParser.getString("title");
            // The integer typeId is mapped through CustomFieldType.fromInt; the result drives the
            // formatting switch in getUiEditValue.
            _type = CustomFieldType.fromInt(descriptionParser.getInteger("typeId"));
            _typeName = descriptionParser.getString("typeName");
            _pickListItems = descriptionParser.parseList("dropDownItems", PickListItem.class);
            JsonNodeParser dropdownItemsParser = descriptionParser.getChildNodeParser("dropDownItems");
            // Records whether the dropDownItems node is not null, separately from how many items
            // the parsed list holds.
            _hasOnlinePickListItems = dropdownItemsParser.isNotNull();
            // A missing wonSharedMode falls back to LOCAL's mode id.
            _wonSharedMode = WonSharedMode.fromInt(descriptionParser.getInteger("wonSharedMode", WonSharedMode.LOCAL.getModeId()));
        }

        public String getDisplayableName() {
            return _displayableName;
        }

        public int getId() {
            return _id;
        }

        public List<PickListItem> getPickListItems() {
            return _pickListItems;
        }

        public CustomFieldType getType() {
            return _type;
        }

        public String getTypeName() {
            return _typeName;
        }

        public boolean hasOnlinePickListItems() {
            return _hasOnlinePickListItems;
        }

        /**
         * Read-only and shared status are both decided by the WonSharedMode value.
         */
        public boolean isReadOnly() {
            return _wonSharedMode.isReadOnly();
        }

        public boolean isShared() {
            return _wonSharedMode.isShared();
        }

        @Override
        public void writeToParcel(ParcelWriter w) {
            w.writeInt(_id);
            w.writeString(_displayableName);
            w.writeSerializable(_type);
            w.writeString(_typeName);
            w.writeTypedList(_pickListItems);
            w.writeBool(_hasOnlinePickListItems);
            w.writeSerializable(_wonSharedMode);
        }
    }

    /**
     * One pick-list choice: the server value is what gets stored, and the text is what the user
     * sees.
     */
    public static class PickListItem implements MibetroParcelable, OnlineListDataObject, Displayable {
        private String _serverValue;
        private String _uiValue;

        public PickListItem() {
        }

        public PickListItem(ParcelReader r) {
            _serverValue = r.readString();
            _uiValue = r.readString();
        }

        @Override
        public LS getDisplayableName() {
            return LS.fromString(_uiValue);
        }

        public String getServerValue() {
            return _serverValue;
        }

        @Override
        public void updateFromJson(JsonNodeParser parser) {
            // The JSON "value" key becomes the server value and "text" becomes the displayed text.
            _serverValue = parser.getString("value");
            _uiValue = parser.getString("text");
        }

        @Override
        public void writeToParcel(ParcelWriter w) {
            w.writeString(_serverValue);
            w.writeString(_uiValue);
        }
    }

    /**
     * Stored value of a custom field. The ids default to 0 when the JSON omits them, and fillJson
     * sends them back under the same keys.
     */
    public static class Value implements MibetroParcelable {
        private int _id = 0;
        private String _value;
        private int _currencyId;
        private int _concurrencyId;

        public Value() {
        }

        private Value(ParcelReader r) {
            _id = r.readInt();
            _value = r.readString();
            _currencyId = r.readInt();
            _concurrencyId = r.readInt();
        }

        public Value(JsonNodeParser parser) {
            _id = parser.getInteger("id", 0);
            _value = parser.getString("dbValue");
            _currencyId = parser.getInteger("moneyId", 0);
            _concurrencyId = parser.getInteger("concurrencyId", 0);
        }

        public int getConcurrencyId() {
            return _concurrencyId;
        }

        public int getCurrencyId() {
            return _currencyId;
        }

        public int getId() {
            return _id;
        }

        public String getValue() {
            return _value;
        }

        public void setValue(String value) {
            _value = value;
        }

        @Override
        public void writeToParcel(ParcelWriter w) {
            w.writeInt(_id);
            w.writeString(_value);
            w.writeInt(_currencyId);
            w.writeInt(_concurrencyId);
        }
    }
}
