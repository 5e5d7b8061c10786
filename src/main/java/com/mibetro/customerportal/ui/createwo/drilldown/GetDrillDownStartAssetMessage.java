/*
 * Asks the server for the asset where the drill-down starts in a given work zone. It sends the
 * zone id and reads back the start asset id and the path of parent assets leading to it. Both
 * results are set only by handleResponse; before that the id is 0 and the list is null.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import androidx.annotation.NonNull;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

import java.util.List;

public class GetDrillDownStartAssetMessage extends BaseJsonMessage {
    private final int _workZoneId;

    private int _assetId;
    private List<ParentAsset> _parents;

    public GetDrillDownStartAssetMessage(int workZoneId) {
        super();
        _workZoneId = workZoneId;
    }

    @Override
    public void fillRequest(@NonNull JsonNodeWriter jsonNodeWriter) {
        jsonNodeWriter.put("workZoneId", _workZoneId);
    }

    public int getAssetId() {
        return _assetId;
    }

    public List<ParentAsset> getParents() {
        return _parents;
    }

    @Override
    public String getWebMethodName() {
        return "GetStartAsset";
    }

    @Override
    public void handleResponse(@NonNull JsonNodeParser parser) {
        super.handleResponse(parser);
        _assetId = parser.getInteger("startAssetId");
        // Each path entry becomes a ParentAsset, filled by its own updateFromJson.
        _parents = parser.parseList("startAssetPath", ParentAsset.class);
    }
}
