/*
 * Holds one event inside a timeline step: its UTC date, action, user, attachment, visit data and
 * comments, parsed from a JSON node and exposed through getters. It also supports parcel round
 * trips. The nested "action", "user", "attachment" and "visit" nodes are read only when present,
 * so missing nodes leave those fields null or 0. The time zone is not read from JSON; the owning
 * step sets it, and getDate combines it with the UTC date.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.attachment.Attachment;

public class WoTimelineStepEvent implements OnlineListDataObject
{
    private WoActionType _actionType;

    private String _actionName;
    private ActorType _userActorType;
    private String _userName;
    private int _userId;
    private long _dateUtc;
    private String _comments;
    private Attachment _attachment;
    private String _timeZone;
    private int _actionReasonId;
    private String _actionReason;
    private int _visitNumber;
    private VisitStatus _visitStatus;

    public WoTimelineStepEvent()
    {
    }

    @Override
    public void updateFromJson(JsonNodeParser jsonNodeParser)
    {
        // The date is kept as a UTC long; getDate pairs it with the time zone only when it is
        // read.
        _dateUtc = jsonNodeParser.getDateUtc("dateUtc");

        JsonNodeParser actionJson = jsonNodeParser.getChildNodeParser("action");
        // With no action node, the action type, name and reason stay null and the reason id stays
        // 0.
        if (actionJson.isNotNull())
        {
            _actionType = WoActionType.fromInt(actionJson.getInteger("id"));
            _actionName = actionJson.getString("name");
            _actionReasonId = actionJson.getInteger("actionReasonId");
            _actionReason = actionJson.getString("actionReason");
        }

        JsonNodeParser userJson = jsonNodeParser.getChildNodeParser("user");
        if (userJson.isNotNull())
        {
            _userActorType = ActorType.fromInt(userJson.getInteger("actorTypeId"));
            _userName = userJson.getString("name");
            _userId = userJson.getInteger("id");
        }

        JsonNodeParser attachmentJson = jsonNodeParser.getChildNodeParser("attachment");
        // An Attachment is created only when the node exists, which is exactly when hasAttachment
        // returns true.
        if (attachmentJson.isNotNull()) {
            _attachment = new Attachment();
            _attachment.updateFromJson(attachmentJson);
        }

        JsonNodeParser visitJson = jsonNodeParser.getChildNodeParser("visit");
        if (visitJson.isNotNull()) {
            _visitNumber = visitJson.getInteger("number");

            // A missing status defaults to 0. Only positive values are converted, so 0 leaves
            // _visitStatus null rather than mapping it to an enum constant.
            int visitStatusInt = visitJson.getInteger("status", 0);
            if (visitStatusInt > 0) {
                _visitStatus = VisitStatus.fromInt(visitStatusInt);
            }
        }

        _comments = jsonNodeParser.getString("comments");
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter)
    {
        // All 13 fields are written in a fixed order that the ParcelReader constructor reads back
        // in the same order. Adding, removing or reordering a field here requires the identical
        // change there.
        parcelWriter.writeSerializable(_actionType);
        parcelWriter.writeString(_actionName);
        parcelWriter.writeSerializable(_userActorType);
        parcelWriter.writeString(_userName);
        parcelWriter.writeInt(_userId);
        parcelWriter.writeLong(_dateUtc);
        parcelWriter.writeString(_comments);
        parcelWriter.writeMibetroParcelable(_attachment);
        parcelWriter.writeString(_timeZone);
        parcelWriter.writeInt(_actionReasonId);
        parcelWriter.writeString(_actionReason);
        parcelWriter.writeInt(_visitNumber);
        parcelWriter.writeSerializable(_visitStatus);
    }

    /**
     * Mirrors writeToParcel field by field, and the casts assume each serializable was written as
     * that enum type.
     */
    public WoTimelineStepEvent(ParcelReader parcelReader)
    {
        _actionType = (WoActionType) parcelReader.readSerializable();
        _actionName = parcelReader.readString();
        _userActorType = (ActorType) parcelReader.readSerializable();
        _userName = parcelReader.readString();
        _userId = parcelReader.readInt();
        _dateUtc = parcelReader.readLong();
        _comments = parcelReader.readString();
        _attachment = parcelReader.readMibetroParcelable();
        _timeZone = parcelReader.readString();
        _actionReasonId = parcelReader.readInt();
        _actionReason = parcelReader.readString();
        _visitNumber = parcelReader.readInt();
        _visitStatus = (VisitStatus) parcelReader.readSerializable();
    }

    public String getActionName()
    {
        return _actionName;
    }

    public WoActionType getActionType(){
        return _actionType;
    }

    public Attachment getAttachment()
    {
        return _attachment;
    }

    public String getComments()
    {
        return _comments;
    }

    public boolean hasAttachment()
    {
        return _attachment != null;
    }

    public DateWithTimezone getDate()
    {
        // Builds a new object on every call from the UTC millis and _timeZone. _timeZone is null
        // if setTimeZone was never called.
        return new DateWithTimezone(_dateUtc , _timeZone);
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setTimeZone(String timeZone) {
        _timeZone = timeZone;
    }

    public int getVisitNumber() {
        return _visitNumber;
    }

    public boolean isVisit() {
        // An event counts as a visit only when it carries a positive visit number. A missing visit
        // node leaves the number at 0, so this returns false.
        return _visitNumber > 0;
    }

    public VisitStatus getVisitStatus() {
        return _visitStatus;
    }

    public int getActionReasonId() {
        return _actionReasonId;
    }

    public String getActionReason() {
        return _actionReason;
    }
}
