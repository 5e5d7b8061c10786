/*
 * Holds one OkHttp response with its request URL and parses the body into a Jackson tree on first
 * need. The tree is cached in _responseRoot because the body stream can be read only once.
 * checkStatusCodeAndThrow, getJsonDataNodeParser and parseJsonNode all go through
 * ensureResponseRootParsed. The cookie, header and status-code getters read the raw response
 * without parsing. A re-login flag travels with the response for callers to set and query.
 */
package com.mibetro.customerportal.network;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;

import lombok.SneakyThrows;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * A wrapper for the HTTP response, parsing its JSON body
 * so that we could easily access its attributes
 */
public class HttpResponseWrapper {

	private final Response _response;
	private final HttpUrl _requestUrl;
	/**
	 * Null until the first successful parse; a parse that throws leaves it null.
	 */
	private JsonNode _responseRoot;
	private boolean _hasReLoginOccurred;

	public HttpResponseWrapper(Response response, HttpUrl requestUrl) {
		_response = response;
		_requestUrl = requestUrl;
	}

	/**
	 * Parses the response body into a JSON tree once. Would throw an exception if parsing has failed.
	 */
	private void ensureResponseRootParsed() {
		if (_responseRoot == null) {
			_responseRoot = getJsonNode();
		}
	}

	private String getCookieValue(String cookieName) {
		List<String> cookies = _response.headers().values("Set-Cookie");
		for (String cookie: cookies) {
			// One Set-Cookie header can yield several cookies; the first name match across all
			// headers wins, and null is returned when none match.
			List<HttpCookie> parsed = HttpCookie.parse(cookie);
			for (HttpCookie parsedCookie: parsed) {
				if (parsedCookie.getName().equals(cookieName)) {
					return parsedCookie.getValue();
				}
			}
		}
		return null;
	}
	
	@SneakyThrows
	private JsonNode getJsonNode() {
		ObjectMapper om = new ObjectMapper();
		// Floating-point numbers become BigDecimal nodes, so decimal amounts stay exact.
		om.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
		try {
			return om.readTree(_response.body().string());
		} catch (IOException ex) {
			// Read and parse failures are rethrown as OfflineException (undeclared, through
			// SneakyThrows), not as IOException.
			throw new OfflineException(ex);
		}
	}

	public void checkStatusCodeAndThrow() throws ServerException {
		ensureResponseRootParsed();
		JsonNode statusNode = _responseRoot.get("status");
		// A status node rejected by Tools.isNull is a malformed reply, not a server error.
		if (Tools.isNull(statusNode)) {
			throw new IllegalArgumentException("status attribute is missing in response: " + statusNode);
		}
		// Zero or negative means success; for example, status 3 throws ServerException carrying
		// the whole root.
		int statusCode = statusNode.asInt();
		if (statusCode > 0) {
			throw new ServerException(statusCode, _responseRoot);
		}
	}

	public String getCpAssistedLoginCookieValue() {
		return getCookieValue("CP_AssistedLogin");
	}

	public int getHttpStatusCode() {
		return _response.code();
	}

	public JsonNodeParser getJsonDataNodeParser() {
		ensureResponseRootParsed();
		JsonNode dataNode = _responseRoot.get("data");
		// Callers must handle null here when the reply has no usable data node.
		if (Tools.isNull(dataNode)) return null;
		return new JsonNodeParser(dataNode);
	}

	public String getRedirectLocation() {
		return _response.header("Location");
	}

	public HttpUrl getRequestUrl() {
		return _requestUrl;
	}

	public boolean hasReLoginOccurred() {
		return _hasReLoginOccurred;
	}

	/**
	 * Forces the parse early, so a read or parse failure surfaces here rather than in a later
	 * getter.
	 */
	public void parseJsonNode() {
		ensureResponseRootParsed();
	}

	public void setHasReLoginOccurred(boolean hasReLoginOccurred) {
		_hasReLoginOccurred = hasReLoginOccurred;
	}
}
