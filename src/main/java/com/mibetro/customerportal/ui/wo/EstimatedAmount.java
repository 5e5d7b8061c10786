/*
 * Holds one estimated amount with its status, status name, comment, approver, rejecter and
 * multi-line flag. It is filled from a JSON node by updateFromJson or restored from a parcel by
 * the ParcelReader constructor. writeToParcel and that constructor handle the base-class state
 * first, then these fields in one fixed order.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.review.QuoteStatus;

import java.math.BigDecimal;

public class EstimatedAmount extends BaseOnlineListDataObject {
  private BigDecimal _amount;
  private QuoteStatus _status;
  private String _statusName;
  private String _comment, _approvedBy, _rejectedBy;
  private boolean _isMultiLine;

  /**
   * Fields stay null or false until updateFromJson fills them.
   */
  public EstimatedAmount() {
  }

  /**
   * Reads amount, status, status name, comment, approved-by, rejected-by and the multi-line flag
   * in exactly the order writeToParcel writes them. Any reordering on one side shifts every later
   * read.
   */
  public EstimatedAmount(ParcelReader parcelReader) {
    super(parcelReader);
    _amount = (BigDecimal) parcelReader.readSerializable();
    _status = (QuoteStatus) parcelReader.readSerializable();
    _statusName = parcelReader.readString();
    _comment = parcelReader.readString();
    _approvedBy = parcelReader.readString();
    _rejectedBy = parcelReader.readString();
    _isMultiLine = parcelReader.readBool();
  }

  public BigDecimal getAmount() {
    return _amount;
  }

  public String getApprovedBy() {
    return _approvedBy;
  }

  public String getComment() {
    return _comment;
  }

  public String getRejectedBy() {
    return _rejectedBy;
  }

  public QuoteStatus getStatus() {
    return _status;
  }

  public String getStatusName() {
    return _statusName;
  }

  public boolean isMultiLine() {
    return _isMultiLine;
  }

  @Override
  public void updateFromJson(JsonNodeParser jsonParser) {
    super.updateFromJson(jsonParser);
    _amount = jsonParser.getDecimal("amount");
    // The server sends the status as an integer id, which QuoteStatus.fromInt maps to the enum.
    // The display name comes separately from the "status" key.
    _status = QuoteStatus.fromInt(jsonParser.getInteger("statusId"));
    _statusName = jsonParser.getString("status");
    // The comment is taken from the "description" key.
    _comment = jsonParser.getString("description");
    _approvedBy = jsonParser.getString("approvedBy");
    _rejectedBy = jsonParser.getString("rejectedBy");
    // Passes false as the fallback, so a response without this key yields a single-line amount.
    _isMultiLine = jsonParser.getBoolean("isMultiLine", false);
  }

  @Override
  public void writeToParcel(ParcelWriter parcelWriter) {
    super.writeToParcel(parcelWriter);
    parcelWriter.writeSerializable(_amount);
    parcelWriter.writeSerializable(_status);
    parcelWriter.writeString(_statusName);
    parcelWriter.writeString(_comment);
    parcelWriter.writeString(_approvedBy);
    parcelWriter.writeString(_rejectedBy);
    parcelWriter.writeBool(_isMultiLine);
  }
}
