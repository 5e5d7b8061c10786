/*
 * One invoice line: it is filled from an object of the response's items list, held as text and
 * BigDecimal values, and carried across parcels. Writing and reading must keep the same field
 * order (category, description, unit cost, quantity, amount) for a round trip. The category title
 * is what the activity groups lines by.
 */
package com.mibetro.customerportal.ui.wo.invoice;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.math.BigDecimal;

public class InvoiceItem implements OnlineListDataObject {
    private String _category;
    private String _description;
    private BigDecimal _unitCost;
    private BigDecimal _quantity;
    private BigDecimal _amount;

    public InvoiceItem() {
    }

    /**
     * Values are read back in the same order writeToParcel writes them; the BigDecimal values
     * travel as serializables.
     */
    public InvoiceItem(ParcelReader parcelReader) {
        _category = parcelReader.readString();
        _description = parcelReader.readString();
        _unitCost = (BigDecimal) parcelReader.readSerializable();
        _quantity = (BigDecimal) parcelReader.readSerializable();
        _amount = (BigDecimal) parcelReader.readSerializable();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeString(_category);
        writer.writeString(_description);
        writer.writeSerializable(_unitCost);
        writer.writeSerializable(_quantity);
        writer.writeSerializable(_amount);
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        // JSON fields are looked up by name, so their order here need not match the parcel order.
        _description = parser.getString("description");
        _category = parser.getString("category");
        _unitCost = parser.getDecimal("unitCost");
        _quantity = parser.getDecimal("quantity");
        _amount = parser.getDecimal("amount");
    }

    public String getDescription() {
        return _description;
    }

    /**
     * This title is both the group key and the source of the numeric category id in the activity's
     * DataHolder.
     */
    public String getCategory() {
        return _category;
    }

    public BigDecimal getUnitCost() {
        return _unitCost;
    }

    public BigDecimal getQuantity() {
        return _quantity;
    }

    public BigDecimal getAmount() {
        return _amount;
    }
}
