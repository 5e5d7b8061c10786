/*
 * Handles taps on the pending intent built here by marking system notifications as deleted in the
 * work-order notifications manager and then refreshing what the system shows. A notification id of
 * 0 stands for "all notifications", while any other id marks just that one.
 */
package com.mibetro.customerportal.ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mibetro.common.Tools;
import com.mibetro.common.services.WakefulIntentService;

public class MarkAsDeletedNotificationService extends WakefulIntentService {

    private static final String INTENT_NOTIFICATION_ID = "notificationId";

    public MarkAsDeletedNotificationService() {
        super(MarkAsDeletedNotificationService.class.getSimpleName());
    }

    public static PendingIntent getPendingIntent(Context context) {
        return getPendingIntent(context, 0);
    }

    public static PendingIntent getPendingIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, MarkAsDeletedNotificationService.class);
        intent.putExtra(INTENT_NOTIFICATION_ID, notificationId);
        // Intent equality ignores extras but compares data, so a per-id URI keeps the pending
        // intents for different ids apart even though they share request code 0.
        intent.setData(Tools.generateUriForPendingIntent("notification", String.valueOf(notificationId)));
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void doWakefulWork(Intent intent) {
        // A missing extra gives Integer.MIN_VALUE rather than 0, so it falls to the single-id
        // branch and never clears everything.
        int notificationId = intent.getIntExtra(INTENT_NOTIFICATION_ID, Integer.MIN_VALUE);
        if (notificationId == 0) {
            getContext().getWoNotificationsManager().markAllAsSystemNotificationDeleted();
        } else {
            getContext().getWoNotificationsManager().markAsSystemNotificationDeleted(notificationId);
        }
        // Runs after either branch so the shown system notifications reflect the deletions just
        // recorded.
        getContext().getWoNotificationsManager().updateSystemNotifications();
    }
}
