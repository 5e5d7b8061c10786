/*
 * One message in a Wo's conversation, filled from a JSON list item and passed between screens
 * through the custom parcel format. updateFromJson maps the server's field names onto the fields.
 * The private ParcelReader constructor reads back in exactly the order writeToParcel writes:
 * action id, timestamp, sender id, sender name, actor type, then text.
 */
package com.mibetro.customerportal.ui.messages;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class WoMessage implements OnlineListDataObject {

    /**
     * WoMessagesAdapter uses this as the stable row id.
     */
    private int _woActionId;
    private DateWithTimezone _timeStamp;
    private int _senderId;
    private String _senderName;
    private ActorType _actorType;
    private String _text;

    public WoMessage() {
    }

    private WoMessage(ParcelReader src) {
        _woActionId = src.readInt();
        _timeStamp = src.readMibetroParcelable();
        _senderId = src.readInt();
        _senderName = src.readString();
        _actorType = (ActorType) src.readSerializable();
        _text = src.readString();
    }

    public int getSenderId() {
        return _senderId;
    }

    public String getSenderName() {
        return _senderName;
    }

    public String getText() {
        return _text;
    }

    public DateWithTimezone getTimeStamp() {
        return _timeStamp;
    }

    public int getWoActionId() {
        return _woActionId;
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        _woActionId = parser.getInteger("woActionId");
        // The timestamp combines the UTC time field with a separate time-zone field.
        _timeStamp = parser.getDateWithTimezone("timeStampUtc", "timeZone");
        _senderId = parser.getInteger("senderId");
        _senderName = parser.getString("senderName");
        // The actor type arrives as an integer id converted through ActorType.fromInt, and it is
        // parcelled as a Serializable.
        _actorType = ActorType.fromInt(parser.getInteger("senderActorTypeId"));
        _text = parser.getString("message");
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_woActionId);
        dest.writeMibetroParcelable(_timeStamp);
        dest.writeInt(_senderId);
        dest.writeString(_senderName);
        dest.writeSerializable(_actorType);
        dest.writeString(_text);
    }
}
