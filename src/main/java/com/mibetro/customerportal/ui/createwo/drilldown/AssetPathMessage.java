/*
 * JSON request to the "GetAssetPath" web method. It sends one asset id and parses the "assetPath"
 * array of the response into ParentAsset entries.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

import java.util.List;

public class AssetPathMessage extends BaseJsonMessage {

    private final int _assetId;
    /**
     * Stays null until handleResponse has run.
     */
    private List<ParentAsset> _parents;

    public AssetPathMessage(final int assetId) {
        _assetId = assetId;
    }

    @Override
    public void fillRequest(final JsonNodeWriter w) {
        w.put("assetId", _assetId);
    }

    public List<ParentAsset> getParents() {
        return _parents;
    }

    @Override
    public String getWebMethodName() {
        return "GetAssetPath";
    }

    @Override
    public void handleResponse(final JsonNodeParser response) {
        super.handleResponse(response);
        // The base response handling runs before the path list is parsed.
        _parents = response.parseList("assetPath", ParentAsset.class);
    }
}
