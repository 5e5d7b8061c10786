/*
 * Asks the server whether an asset tag exists for a company and whether it allows anonymous
 * submissions. getRequest sends the company id and tag id to GetAssetInfo. A successful response
 * marks the asset found and reads the flag. A removed or not-found error marks it not found
 * instead of failing. Reading the flag is only allowed once the asset is known to exist.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.fasterxml.jackson.databind.JsonNode;

public class AssetInfoMessage extends BaseJsonMessage
{
    private final int _companyId;
    private final String _tagId;
    /**
     * Stays false until handleResponse runs, so it is also false before any call completes.
     */
    private boolean _isAssetFound;
    private boolean _isAnonymousSubmissionAllowed;

    public AssetInfoMessage(int companyId, String tagId)
    {
        _companyId = companyId;
        _tagId = tagId;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink)
    {
        sink.put("companyId", _companyId);
        sink.put("assetTagId", _tagId);
    }

    @Override
    public String getWebMethodName()
    {
        return "GetAssetInfo";
    }

    @Override
    public void handleError(ServerException ex, JsonNode error)
    {
        // Only a removed or not-found code, with no other error alongside, counts as "no asset".
        // Any other error mix goes to the base, which rethrows the exception.
        if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(ex,
                ServerErrorCode.CP_MOBILE_APP_ASSET_IS_REMOVED,
                ServerErrorCode.CP_MOBILE_APP_ASSET_IS_NOT_FOUND)) {
            _isAssetFound = false;
        } else {
            super.handleError(ex, error);
        }
    }

    @Override
    public void handleResponse(JsonNodeParser source)
    {
        super.handleResponse(source);
        _isAssetFound = true;
        // A missing field is read as false.
        _isAnonymousSubmissionAllowed = source.getBoolean("isAnonymousSubmissionAllowed", false);
    }

    public boolean isAnonymousSubmissionAllowed()
    {
        // Keeps callers from reading a meaningless false when the lookup failed or has not run
        // yet.
        if (!isAssetFound()) {
            throw new IllegalStateException("isAssetFound() must be true.");
        }
        return _isAnonymousSubmissionAllowed;
    }

    public boolean isAssetFound()
    {
        return _isAssetFound;
    }
}
