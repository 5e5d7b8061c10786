/*
 * Requests "GetContactNotifications" as a list message and parses the "items" array into
 * WoNotification objects. After the base response handling, the parsed list is handed to the
 * notifications manager along with a flag saying whether new notifications should be announced.
 */
package com.mibetro.customerportal.ui.notifications;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.util.List;

public class NotificationsListMessage extends BaseOnlineListMessage<WoNotification> {

    private final boolean _notifyAboutNewWoNotifications;

    /**
     * The default does not announce new notifications, which is how the list screen uses it.
     */
    public NotificationsListMessage() {
        this(false);
    }

    public NotificationsListMessage(boolean notifyAboutNewWoNotifications) {
        super("GetContactNotifications");
        _notifyAboutNewWoNotifications = notifyAboutNewWoNotifications;
    }

    @Override
    public void handleResponse(JsonNodeParser parser) {
        // The base handling runs first, and getList() is read only after it.
        super.handleResponse(parser);
        getContext().getWoNotificationsManager().handleResponse(getList(), _notifyAboutNewWoNotifications);
    }

    @Override
    public List<WoNotification> parseChildren(JsonNodeParser parser) {
        return parser.parseList("items", WoNotification.class);
    }
}
