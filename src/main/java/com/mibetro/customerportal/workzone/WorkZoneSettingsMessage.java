/*
 * Request and response for the GetWorkZoneSettings call. The request carries only the work zone
 * id. The response is parsed into a WorkZoneSettings object plus its business-hours rows and
 * blackout ranges. WorkZoneSettingsManager sends the message and then reads the three results,
 * which stay null until handleResponse has run.
 */
package com.mibetro.customerportal.workzone;

import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

import java.util.Collections;
import java.util.List;

public class WorkZoneSettingsMessage extends BaseJsonMessage {
    private final int _workZoneId;
    private WorkZoneSettings _workZoneSettings;
    private List<BusinessHours> _businessHours;
    private List<BlackoutDateRange> _blackoutDateRanges;


    public WorkZoneSettingsMessage(int workZoneId) {
        _workZoneId = workZoneId;
    }

    @Override
    public void fillRequest(JsonNodeWriter node) {
        node.put("workZoneId", _workZoneId);
    }

    public List<BlackoutDateRange> getBlackoutDateRanges() {
        return _blackoutDateRanges;
    }

    public List<BusinessHours> getBusinessHours() {
        return _businessHours;
    }

    @Override
    public String getWebMethodName() {
        return "GetWorkZoneSettings";
    }

    public WorkZoneSettings getWorkZoneSettings() {
        return _workZoneSettings;
    }

    @Override
    public void handleResponse(JsonNodeParser jsonNode) {
        // Base handling runs first, before this method reads its own fields.
        super.handleResponse(jsonNode);
        _workZoneSettings = new WorkZoneSettings(jsonNode);
        // The settings constructor does not read an id, so the requested id becomes the primary
        // key.
        _workZoneSettings.setId(_workZoneId);
        _businessHours = jsonNode.parseList("businessHours", BusinessHours.class);
        // When the server version lacks blackout ranges, an empty list is used, so the manager's
        // insert loop adds nothing.
        _blackoutDateRanges = ServerVersionHelper.isWorkZoneBlackoutDateRangesAvailable(getContext().getUserData()) ? jsonNode.parseList("blackoutDateRanges", BlackoutDateRange.class) : Collections.emptyList();
    }
}
