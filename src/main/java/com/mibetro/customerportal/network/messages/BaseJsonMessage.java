/*
 * Base for JSON web-method messages. getRequest builds the body by calling the subclass's
 * fillRequest on a fresh writer. Default handlers rethrow server errors and missing-method
 * exceptions, and ignore response content. Overriding classes call super.handleResponse first.
 * Binary payload, media type and context are plain settable state; all three stay null until they
 * are set.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.MissingWebMethodException;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.MediaType;

public abstract class BaseJsonMessage implements JsonMessage
{
    private byte[] _binary;
    private MediaType _mediaType;
    private MibetroContext _context;

    public abstract void fillRequest(JsonNodeWriter sink);

    @Override
    public final byte[] getBinary()
    {
        return _binary;
    }

    public MibetroContext getContext()
    {
        return _context;
    }

    @Override
    public final MediaType getMediaType()
    {
        return _mediaType;
    }

    @Override
    public final JsonNodeWriter getRequest()
    {
        // A new writer per call, so calling getRequest repeatedly never piles up duplicate keys.
        final JsonNodeWriter result = new JsonNodeWriter();
        fillRequest(result);
        return result;
    }

    @Override
    public void handleError(ServerException ex, JsonNode error)
    {
        // rethrow never returns. Writing throw before it lets this method end in a throw while
        // ServerException stays undeclared.
        throw BaseJsonMessage.<RuntimeException>rethrow(ex);
    }

    @Override
    public void handleMissingWebMethod(MissingWebMethodException ex)
    {
        throw ex;
    }

    @Override
    public void handleResponse(JsonNodeParser source)
    {
    }

    @Override
    public boolean isLegacyLoginControllerMethod()
    {
        return false;
    }

    /**
     * Sets the media type and bytes together so getMediaType always describes the bytes returned
     * by getBinary.
     */
    public void setBinary(MediaType mediaType, byte[] value)
    {
        _mediaType = mediaType;
        _binary = value;
    }

    @Override
    public void setContext(MibetroContext context)
    {
        _context = context;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
