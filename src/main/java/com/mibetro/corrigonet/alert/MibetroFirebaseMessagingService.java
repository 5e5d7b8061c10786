/*
 * Handles Firebase Cloud Messaging callbacks for the app. The content of an incoming message is
 * only logged and is otherwise treated as a signal. If the user is logged in and the
 * enhanced-security session hasn't expired, the service requests the notifications list from the
 * server and refreshes system notifications. A refreshed token is passed on to the app's instance
 * ID manager.
 */
package com.mibetro.corrigonet.alert;

import com.mibetro.common.Log;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.notifications.NotificationsListMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Both callbacks cast the application to MibetroContext; any other application class makes them
 * throw ClassCastException.
 */
public class MibetroFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MibetroFirebaseMessagingService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        MibetroContext context = ((MibetroContext) getApplication());
        Map data = message.getData();
        Log.i(TAG, "Got push message, type = " + message.getMessageType() + ", data = " + data);
        // Exceptions from the checks, the request or the notification update are caught and
        // logged, so none of them escapes the messaging callback.
        try {
            if (!context.isLoggedIn()) {
                Log.w(TAG, "Can't show push alert because user is not logged in.");
                return;
            }
            if (context.isEnhancedSecuritySessionTimeoutExpired()) {
                Log.w(TAG, "Can't show push alert because of expired SSO session");
                return;
            }
            // The payload is never inspected; the refresh always requests the notifications list,
            // passing true to NotificationsListMessage.
            context.getHttpClient().sendMessage(new NotificationsListMessage(true));
            context.getWoNotificationsManager().updateSystemNotifications();
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse push notification " + data, e);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "Got new push token in onNewToken");
        ((MibetroContext) getApplication()).getInstanceIdManager().setToken(token);
    }
}
