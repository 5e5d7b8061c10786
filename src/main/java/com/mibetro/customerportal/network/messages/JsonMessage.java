/*
 * Contract between a web-method message and the code that sends it. A message supplies the method
 * name, JSON body and an optional binary payload. It then receives the parsed response, a server
 * error or a missing-method exception. It also says whether it targets the legacy login
 * controller.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.MissingWebMethodException;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.MediaType;

public interface JsonMessage
{
    byte[] getBinary();
    MediaType getMediaType();
    JsonNodeWriter getRequest();
    String getWebMethodName();

    void handleError(ServerException ex, JsonNode error);
    void handleMissingWebMethod(MissingWebMethodException ex);
    void handleResponse(JsonNodeParser source) throws ServerException;

    boolean isLegacyLoginControllerMethod();

    void setContext(MibetroContext context);
}
