/*
 * Server request that looks up an asset by a scanned tag ID. fillRequest sends the tag ID. Then
 * one of two handlers runs: handleResponse records the asset ID, its parent path, the full-access
 * flag and its location, while handleError turns the removed and not-found codes into a plain miss
 * and passes any other error to the base class. Callers should check isAssetFound before reading
 * the other getters, which keep their defaults (zero, null, false) when no response was handled.
 */
package com.mibetro.customerportal.ui.tags;

import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.createwo.drilldown.ParentAsset;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

public class GetDrillDownStartAssetByTagMessage extends BaseJsonMessage
{
    private final String _tagId;
    private int _assetId;
    private List<ParentAsset> _parents;
    private boolean _isFullAccess;
    private boolean _isAssetFound;
    private WorkZone _workZone;

    public GetDrillDownStartAssetByTagMessage(final String tagId)
    {
        _tagId = tagId;
    }

    @Override
    public void fillRequest(final JsonNodeWriter requestNode)
    {
        requestNode.put("tagId", _tagId);
    }

    public int getAssetId()
    {
        return _assetId;
    }

    public List<ParentAsset> getParents()
    {
        return _parents;
    }

    @Override
    public String getWebMethodName()
    {
        return "GetAssetByTagId";
    }

    public WorkZone getWorkZone()
    {
        return _workZone;
    }

    @Override
    public void handleError(final ServerException e, final JsonNode errorNode)
    {
        // Only when the helper judges the exception to carry these two codes and nothing else is
        // it treated as a miss; any other error is handed to the base handler.
        if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(e, ServerErrorCode.CP_MOBILE_APP_ASSET_IS_REMOVED, ServerErrorCode.CP_MOBILE_APP_ASSET_IS_NOT_FOUND))
        {
            _isAssetFound = false;
        }
        else
        {
            super.handleError(e, errorNode);
        }
    }

    @Override
    public void handleResponse(final JsonNodeParser r)
    {
        // The base class runs first, and the fields below are set only after it returns.
        super.handleResponse(r);
        _isAssetFound = true;
        _assetId = r.getInteger("assetId");
        _parents = r.parseList("assetPath", ParentAsset.class);
        _isFullAccess = r.getBoolean("isFullAccess");

        _workZone = new WorkZone();
        // The location is read from the nested location node into a fresh WorkZone, so a repeated
        // response replaces the zone instead of merging into it.
        _workZone.updateFromJson(r.getChildNodeParser("location"));
    }

    public boolean isAssetFound()
    {
        return _isAssetFound;
    }

    public boolean isFullAccess()
    {
        return _isFullAccess;
    }
}
