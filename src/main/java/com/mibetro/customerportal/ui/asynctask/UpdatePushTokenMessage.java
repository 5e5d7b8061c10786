/*
 * JSON request that sends a push notification token to the server through the
 * UpdateContactPushNotificationAddress web method.
 */
package com.mibetro.customerportal.ui.asynctask;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class UpdatePushTokenMessage extends BaseJsonMessage {

    private final String _pushToken;

    public UpdatePushTokenMessage(String pushToken) {
        _pushToken = pushToken;
    }

    @Override
    public void fillRequest(JsonNodeWriter request) {
        request.put("pushNotificationToken", "android://" + _pushToken);
    }

    @Override
    public String getWebMethodName() {
        return "UpdateContactPushNotificationAddress";
    }
}
