/*
 * Holds one work-order timeline step: its step type and the list of events parsed from a JSON
 * node, and it can be written to and read from a parcel. setTimeZone must be called before
 * updateFromJson, because parsing copies the current time zone into each event. Setting the time
 * zone afterwards does not reach events that were already parsed.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.util.List;

public class WoTimelineStep implements OnlineListDataObject {
    private WoTimelineStepType _type;
    private List<WoTimelineStepEvent> _events;
    private int _currentStepId; // Work order's current step ID (status)
    private String _timeZone; // Time zone of current work order

    public WoTimelineStep() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one requires the
     * same change in the other.
     */
    public WoTimelineStep(ParcelReader parcelReader) {
        _type = (WoTimelineStepType) parcelReader.readSerializable();
        _events = parcelReader.readTypedList();
        _currentStepId = parcelReader.readInt();
        _timeZone = parcelReader.readString();
    }

    @Override
    public void updateFromJson(JsonNodeParser jsonNodeParser) {
        // An id with no matching step type becomes WoTimelineStepType.Unknown.
        _type = WoTimelineStepType.fromInt(jsonNodeParser.getInteger("id"));
        // The callback runs on each parsed event and gives it the step's _timeZone as it is at
        // this moment.
        _events = jsonNodeParser.parseList("events", WoTimelineStepEvent.class, woTimelineEvent -> woTimelineEvent.setTimeZone(_timeZone));
    }

    public WoTimelineStepType getType() {
        return _type;
    }

    public void setCurrentStepId(int currentStepId) {
        this._currentStepId = currentStepId;
    }

    public List<WoTimelineStepEvent> getEvents() {
        return _events;
    }

    public void setTimeZone(String timeZone) {
        _timeZone = timeZone;
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeSerializable(_type);
        parcelWriter.writeTypedList(_events);
        parcelWriter.writeInt(_currentStepId);
        parcelWriter.writeString(_timeZone);
    }
}
