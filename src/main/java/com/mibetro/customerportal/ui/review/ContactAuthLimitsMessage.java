/*
 * Request that fetches a contact's authorization limit and request limit for one currency. Its
 * results are read through the getters after the message has been sent.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class ContactAuthLimitsMessage  extends BaseJsonMessage {
	private final int _contactId;
	private final int _currencyId;

	private AuthLimit _authLimit;
	private AuthLimit _requestLimit;

	public ContactAuthLimitsMessage(int contactId, CurrencyContext currencyContext) {
		_contactId = contactId;
		// Only the currency id is kept from the context; that is all fillRequest sends.
		_currencyId = currencyContext.getCurrencyId();
	}

	@Override
	public void fillRequest(JsonNodeWriter requestNodeWriter) {
		requestNodeWriter.put("contactId", _contactId);
		requestNodeWriter.put("currencyId", _currencyId);
	}

	public AuthLimit getAuthLimit() {
		return _authLimit;
	}

	public AuthLimit getRequestLimit() {
		return _requestLimit;
	}

	@Override
	public String getWebMethodName() {
		return "GetContactAuthorizationLimits";
	}

	/**
	 * The base handling runs first. Each limit is created only when its child node is present, so
	 * a missing node leaves that getter returning null rather than an empty AuthLimit.
	 */
	@Override
	public void handleResponse(JsonNodeParser jsonNodeParser) {
		super.handleResponse(jsonNodeParser);
		final JsonNodeParser authLimitParser = jsonNodeParser.getChildNodeParser("authorizationLimit");
		if (authLimitParser.isNotNull()) {
			_authLimit = new AuthLimit();
			_authLimit.updateFromJson(authLimitParser);
		}
		final JsonNodeParser requestLimitParser = jsonNodeParser.getChildNodeParser("requestLimit");
		if (requestLimitParser.isNotNull()) {
			_requestLimit = new AuthLimit();
			_requestLimit.updateFromJson(requestLimitParser);
		}
	}
}
