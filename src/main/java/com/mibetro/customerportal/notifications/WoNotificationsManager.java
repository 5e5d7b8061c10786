/*
 * Keeps a local database table of work-order notifications in step with the server's list and
 * mirrors the rows still to be shown into the Android notification tray. handleResponse matches
 * each server item to a stored row by woId, runFlagId and runFlagTimeStampUtc, copies the stored
 * tray flags and local id onto it, and writes it back; it then flags every row missing from the
 * batch as deleted. The mark methods set the seen, systemNotificationDeleted and
 * systemNotificationShownOnce flags. updateSystemNotifications reads those flags back and then
 * cancels everything, posts one standalone notification, or posts a group summary plus one child
 * per visible row. Tray ids are the rows' local ids; the summary uses its own fixed id.
 */
package com.mibetro.customerportal.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mibetro.common.Log;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DaoLock;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.persistence.UpdateBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.notifications.MarkAsDeletedNotificationService;
import com.mibetro.customerportal.ui.notifications.WoNotification;
import com.mibetro.customerportal.ui.notifications.WoNotificationDispatchActivity;
import com.mibetro.customerportal.ui.wo.NotificationType;

import java.util.ArrayList;
import java.util.List;

public class WoNotificationsManager {
  /**
   * Log tag for the message written in buildAndNotify.
   */
  private static final String TAG = WoNotificationsManager.class.getSimpleName();

  private static final int NOTIFICATION_LIGHTS_ON_MILLIS = 500;
  private static final int NOTIFICATION_LIGHTS_OFF_MILLIS = 100;
  private static final int NOTIFICATION_LIGHTS_COLOR = Color.WHITE;
  private static final int NOTIFICATION_ICON_TINT_COLOR = Color.WHITE;

  private static final String NOTIFICATION_GROUP_KEY_ALL = "com.mibetro.customerportal.ALL";
  /**
   * Tray id of the group summary, Integer.MAX_VALUE; each row's tray entries are posted and
   * cancelled under its local id instead.
   */
  private static final int SUMMARIZED_NOTIFICATION_ID = 0x7fffffff;
  private static final int SUMMARIZED_NOTIFICATION_MAX_LINES_COUNT = 5;

  private static final String NOTIFICATION_CHANNEL_MSG = "com.mibetro.customerportal.MESSAGES";
  private static final String NOTIFICATION_CHANNEL_CTA = "com.mibetro.customerportal.CTA";

  /**
   * Supplies the database helper for getDao, the Android context for the tray, and the run-flag
   * names used as notification titles.
   */
  private final MibetroContext _context;

  public WoNotificationsManager(MibetroContext context) {
    _context = context;
  }

  /**
   * Returns every row, including deleted and seen ones; updateSystemNotifications walks this list
   * to cancel tray entries that should no longer be visible.
   */
  public List<WoNotification> getAllNotifications() {
    Dao<WoNotification, Integer> dao = getDao();
    return dao.queryForAll();
  }

  /**
   * Counts not deleted notifications whose type needs attention.
   */
  @Deprecated
  public int getLegacyNeedsAttentionNotificationsCount() {
    Dao<WoNotification, Integer> dao = getDao();
    QueryBuilder<WoNotification, Integer> queryBuilder = dao.queryBuilder();
    queryBuilder.where()
        .eq("deleted", false)
        .and()
        .in("notificationType", NotificationType.getNeedsAttentionNotificationTypes());
    return (int) queryBuilder.queryForCountAll();
  }

  /**
   * Unlike getNotificationsToShow, this ignores systemNotificationDeleted, so a row whose tray
   * entry was swiped away still counts until it is marked seen.
   */
  public int getNotSeenNotificationsCount() {
    Dao<WoNotification, Integer> dao = getDao();
    QueryBuilder<WoNotification, Integer> queryBuilder = dao.queryBuilder();
    queryBuilder.where()
        .eq("deleted", false)
        .and()
        .eq("seen", false);
    return (int) queryBuilder.queryForCountAll();
  }

  /**
   * Rows are shown only while all three flags are false; the single-notification case in
   * updateSystemNotifications takes the first row of this list.
   */
  public List<WoNotification> getNotificationsToShow() {
    Dao<WoNotification, Integer> dao = getDao();
    QueryBuilder<WoNotification, Integer> queryBuilder = dao.queryBuilder();
    queryBuilder.where()
        .eq("deleted", false)
        .and()
        .eq("seen", false)
        .and()
        .eq("systemNotificationDeleted", false);
    queryBuilder.orderBy("runFlagTimeStampUtc", false);
    return queryBuilder.query();
  }

  /**
   * Syncs server sent notifications list with local data store.
   */
  public void handleResponse(List<WoNotification> notifications, boolean notifyAboutNew) {
    // Collects the local id of each server item after its upsert, for the soft-delete sweep at the
    // end.
    List<Integer> liveLocalIds = new ArrayList<>(notifications.size());
    for (WoNotification woNotificationFromServer : notifications) {
      Dao<WoNotification, Integer> dao = getDao();
      QueryBuilder<WoNotification, Integer> queryBuilder = dao.queryBuilder();
      queryBuilder.where()
          .eq("woId", woNotificationFromServer.getWoId())
          .and()
          .eq("runFlagId", woNotificationFromServer.getRunFlagId())
          .and()
          .eq("runFlagTimeStampUtc", woNotificationFromServer.getRunFlagTimeStampUtc());

      // The lookup and the create or update run as one step under the shared lock, so no other
      // code holding GLOBAL_LOCK can store the same key between the check and the write.
      synchronized (DaoLock.GLOBAL_LOCK) {
        WoNotification woNotificationFromDb = queryBuilder.queryForFirst();
        if (woNotificationFromDb == null) {
          // Left to be shown when new notifications are to be notified about; marked shown/deleted
          // otherwise (e.g. at login)
          woNotificationFromServer.setSystemNotificationShownOnce(!notifyAboutNew);
          // With notifyAboutNew true, both flags become false and the row qualifies for the tray
          // on the next updateSystemNotifications, unless it is already seen. With false, both
          // become true, so getNotificationsToShow never returns it.
          woNotificationFromServer.setSystemNotificationDeleted(!notifyAboutNew);
          dao.create(woNotificationFromServer);
        } else {
          // The server copy carries no tray state, so the stored flags and local id are copied
          // onto it; the update then rewrites the existing row without resetting whether it was
          // already shown or dismissed.
          woNotificationFromServer.setSystemNotificationShownOnce(woNotificationFromDb.isSystemNotificationShownOnce());
          woNotificationFromServer.setSystemNotificationDeleted(woNotificationFromDb.isSystemNotificationDeleted());
          woNotificationFromServer.setLocalId(woNotificationFromDb.getLocalId());
          dao.update(woNotificationFromServer);
        }
      }
      liveLocalIds.add(woNotificationFromServer.getLocalId());
    }

    Dao<WoNotification, Integer> dao = getDao();
    UpdateBuilder<WoNotification, Integer> updateBuilder = dao.updateBuilder();
    // Example: stored local ids 1, 2 and 3, with the server batch matching 1 and 3, leaves row 2
    // with deleted set to true. Rows are flagged, not removed.
    updateBuilder.where()
        .notIn("localId", liveLocalIds);
    updateBuilder.updateColumnValue("deleted", true);
    updateBuilder.update();
  }

  /**
   * Hides any visible system notifications from notifications tray for given {@code context}.<p/>
   *
   * Local/in-app notifications are not affected.
   *
   * @param context Android context to use
   */
  public void hideSystemNotifications(Context context) {
    NotificationManagerCompat manager = NotificationManagerCompat.from(context);
    // Clears every notification this app has posted, the summary included; because the database
    // flags are unchanged, a later updateSystemNotifications can post them again.
    manager.cancelAll();
  }

  public boolean isNotificationChannelEnabled(Context context, String channelId) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // IMPORTANCE_NONE is the level a channel has when the user has turned it off in system
    // settings.
    return manager.getNotificationChannel(channelId).getImportance() != NotificationManager.IMPORTANCE_NONE;
  }

  /**
   * All notification items from DB has {systemNotificationDeleted} flag set so that it won't be shown again.<p/>
   * Only system notifications are affected.
   */
  public void markAllAsSystemNotificationDeleted() {
    Dao<WoNotification, Integer> dao = getDao();
    UpdateBuilder<WoNotification, Integer> updateBuilder = dao.updateBuilder();
    // No where clause is set, so the update applies to every row.
    updateBuilder.updateColumnValue("systemNotificationDeleted", true);
    updateBuilder.update();
  }

  /**
   * Marks all notifications associated to given {@code woId} to be unworthy to show.
   *
   * @param woId Work Order ID
   */
  public void markAsSeenByWoId(int woId) {
    Dao<WoNotification, Integer> dao = getDao();
    UpdateBuilder<WoNotification, Integer> updateBuilder = dao.updateBuilder();
    // Both flags are set on every row of the work order, so those rows leave
    // getNotificationsToShow and the not-seen count at once.
    updateBuilder.where().eq("woId", woId);
    updateBuilder.updateColumnValue("systemNotificationDeleted", true);
    updateBuilder.updateColumnValue("seen", true);
    updateBuilder.update();
  }

  public void markAsSystemNotificationDeleted(int notificationId) {
    Dao<WoNotification, Integer> dao = getDao();
    // The id is looked up as the row's local id, the same int used as its tray id.
    WoNotification notification = dao.queryForId(notificationId);
    notification.setSystemNotificationDeleted(true);
    dao.update(notification);
  }

  public void markAsSystemNotificationShownOnce(WoNotification woNotification) {
    Dao<WoNotification, Integer> dao = getDao();
    // Updates the caller's object in place; its flag decides onlyAlertOnce and whether the tray
    // entry is cancelled first on the next repost.
    woNotification.setSystemNotificationShownOnce(true);
    dao.update(woNotification);
  }

  /**
   * Picks one of three paths by how many rows getNotificationsToShow returns. Zero and one fall
   * through to cancel the summary; the grouped path returns early so the summary it just posted
   * stays.
   */
  public void updateSystemNotifications() {
    Context context = _context.getAndroidContext();

    List<WoNotification> allNotifications = getAllNotifications();
    List<WoNotification> unseenNotifications = getNotificationsToShow();
    if (unseenNotifications.size() == 0) {
      for (WoNotification myMibetroNotification : allNotifications) {
        // Nothing is left to show, so every row's tray id is cancelled, whether or not that row
        // was ever posted.
        cancel(myMibetroNotification.getLocalId());
      }
    } else if (unseenNotifications.size() == 1) {
      // Drop any notifications that should no longer be visible
      for (WoNotification myMibetroNotification : allNotifications) {
        // Negation of the getNotificationsToShow filter: any row failing it loses its tray entry.
        if (myMibetroNotification.isDeleted() || myMibetroNotification.isSeen() || myMibetroNotification.isSystemNotificationDeleted()) {
          cancel(myMibetroNotification.getLocalId());
        }
      }
      // Showing separate notification item
      WoNotification notification = unseenNotifications.get(0);

      String channel;
      // Action-required types go to the CTA channel and all others to the messages channel, so
      // each can be silenced separately in system settings.
      if (notification.getNotificationType().isActionRequired()) {
        channel = NOTIFICATION_CHANNEL_CTA;
      } else {
        channel = NOTIFICATION_CHANNEL_MSG;
      }
      // When true, onlyAlertOnce suppresses sound and vibration and buildAndNotify updates the
      // entry in place. When false, the old entry is cancelled first so the post alerts fresh.
      boolean alreadyShownOnce = notification.isSystemNotificationShownOnce();
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
          .setWhen(notification.getRunFlagTimeStampUtc())
          .setSmallIcon(R.drawable.ic_status_bar)
          .setColor(NOTIFICATION_ICON_TINT_COLOR)
          .setLights(NOTIFICATION_LIGHTS_COLOR, NOTIFICATION_LIGHTS_ON_MILLIS, NOTIFICATION_LIGHTS_OFF_MILLIS)
          .setDefaults(Notification.DEFAULT_ALL)
          .setAutoCancel(true)
          .setOnlyAlertOnce(alreadyShownOnce)
          .setTicker(notification.getSubject())
          .setContentTitle(notification.getRunFlagName(_context))
          .setContentText(notification.getSubject())
          .setContentIntent(WoNotificationDispatchActivity.getPendingIntent(context, notification.getWoId()))
          .setDeleteIntent(MarkAsDeletedNotificationService.getPendingIntent(context, notification.getLocalId()))
          .setGroup(null);

      buildAndNotify(builder, notification.getLocalId(), !alreadyShownOnce);
      markAsSystemNotificationShownOnce(notification);
    } else {
      // Distinct channels among the rows to show, at most the two defined ones.
      List<String> channels = new ArrayList<>(2);
      // True if any notification to show has never been shown yet
      boolean hasNotShownOnce = false;
      for (WoNotification notification : unseenNotifications) {
        if (!notification.isSystemNotificationShownOnce()) {
          hasNotShownOnce = true;
        }

        String channel;
        if (notification.getNotificationType().isActionRequired()) {
          channel = NOTIFICATION_CHANNEL_CTA;
        } else {
          channel = NOTIFICATION_CHANNEL_MSG;
        }
        if (!channels.contains(channel)) {
          channels.add(channel);
        }
      }

      boolean isMsgChannelEnabled = isNotificationChannelEnabled(context, NOTIFICATION_CHANNEL_MSG);
      String channel;
      // Example: one CTA row and one message row makes two channels, so the summary goes to the
      // messages channel unless the user switched it off, and to CTA then.
      if (channels.size() == 1) {
        channel = channels.get(0);
      } else if (isMsgChannelEnabled) {
        channel = NOTIFICATION_CHANNEL_MSG;
      } else {
        channel = NOTIFICATION_CHANNEL_CTA;
      }
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
          .setSmallIcon(R.drawable.ic_status_bar)
          .setColor(NOTIFICATION_ICON_TINT_COLOR)
          .setLights(NOTIFICATION_LIGHTS_COLOR, NOTIFICATION_LIGHTS_ON_MILLIS, NOTIFICATION_LIGHTS_OFF_MILLIS)
          .setDefaults(Notification.DEFAULT_ALL)
          .setAutoCancel(true)
          .setOnlyAlertOnce(!hasNotShownOnce)
          .setContentIntent(WoNotificationDispatchActivity.getPendingIntent(context))
          .setDeleteIntent(MarkAsDeletedNotificationService.getPendingIntent(context))
          .setGroup(NOTIFICATION_GROUP_KEY_ALL)
          .setGroupSummary(true);

      // The summary alerts only when some row has never been shown; the children use onlyAlertOnce
      // and GROUP_ALERT_SUMMARY, so at most the summary makes a sound.
      buildAndNotify(builder, SUMMARIZED_NOTIFICATION_ID, hasNotShownOnce);

      // Iterates all rows, not just unseen ones, so stale children are cancelled in the same pass
      // that posts the live ones.
      for (WoNotification notification : allNotifications) {
        if (notification.isDeleted() || notification.isSeen() || notification.isSystemNotificationDeleted()) {
          cancel(notification.getLocalId());
        } else {
          if (notification.getNotificationType().isActionRequired()) {
            channel = NOTIFICATION_CHANNEL_CTA;
          } else {
            channel = NOTIFICATION_CHANNEL_MSG;
          }

          builder = new NotificationCompat.Builder(context, channel)
              .setWhen(notification.getRunFlagTimeStampUtc())
              .setSmallIcon(R.drawable.ic_status_bar)
              .setColor(NOTIFICATION_ICON_TINT_COLOR)
              .setLights(NOTIFICATION_LIGHTS_COLOR, NOTIFICATION_LIGHTS_ON_MILLIS, NOTIFICATION_LIGHTS_OFF_MILLIS)
              .setDefaults(Notification.DEFAULT_ALL)
              .setAutoCancel(true)
              .setOnlyAlertOnce(true)
              .setTicker(notification.getSubject())
              .setContentTitle(notification.getRunFlagName(_context))
              .setContentText(notification.getSubject())
              .setContentIntent(WoNotificationDispatchActivity.getPendingIntent(context, notification.getWoId()))
              .setDeleteIntent(MarkAsDeletedNotificationService.getPendingIntent(context, notification.getLocalId()))
              .setGroup(NOTIFICATION_GROUP_KEY_ALL)
              .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);

          buildAndNotify(builder, notification.getLocalId(), false);
          markAsSystemNotificationShownOnce(notification);
        }
      }
      return;
    }

    // Cancel 'summary' notification when no group is showing
    cancel(SUMMARIZED_NOTIFICATION_ID);
  }

  /**
   * Must run before anything is posted, since posts name these channel ids. Both channels get
   * default importance, lights and vibration, and full content on the lock screen.
   */
  public static void createNotificationChannels(MibetroContext ctx) {
    for (NotificationChannelData channelData : getNotificationChannels()) {
      NotificationChannel notificationChannel = new NotificationChannel(
          channelData.id,
          ctx.getStringFromResId(channelData.nameResId),
          channelData.importance
      );
      notificationChannel.enableLights(true);
      notificationChannel.setLightColor(NOTIFICATION_LIGHTS_COLOR);
      notificationChannel.enableVibration(true);
      notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

      // Creating a channel whose id already exists does not reset importance settings the user has
      // changed.
      NotificationManager notificationManager = ctx.getAndroidContext().getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(notificationChannel);
    }
  }

  private void cancel(int notificationId) {
    NotificationManagerCompat m = getNotificationManager();
    m.cancel(notificationId);
  }

  private Dao<WoNotification, Integer> getDao() {
    return _context.getDBHelper().getDaoWrapper(WoNotification.class);
  }

  /**
   * Pairs each channel id with its display-name string resource and initial importance.
   */
  private static NotificationChannelData[] getNotificationChannels() {
    return new NotificationChannelData[] {
        new NotificationChannelData(NOTIFICATION_CHANNEL_MSG, R.string.Cmn_Value_NotificationChannelMsg, NotificationManager.IMPORTANCE_DEFAULT),
        new NotificationChannelData(NOTIFICATION_CHANNEL_CTA, R.string.Cmn_Value_NotificationChannelCta, NotificationManager.IMPORTANCE_DEFAULT)
    };
  }

  private NotificationManagerCompat getNotificationManager() {
    return NotificationManagerCompat.from(_context.getAndroidContext());
  }

  /**
   * The notification is built before the optional cancel; cancelling and then notifying under the
   * same id makes the system treat it as a new post rather than an update.
   */
  private void buildAndNotify(NotificationCompat.Builder builder, int notificationId, boolean cancelPreviousNotification) {
    NotificationManagerCompat manager = getNotificationManager();
    Notification sysNotification = builder.build();
    Log.d(TAG, "Showing sysNotification " + sysNotification);
    if (cancelPreviousNotification) {
      manager.cancel(notificationId);
    }
    manager.notify(notificationId, sysNotification);
  }

  /**
   * Value holder read only by createNotificationChannels; the fields are package-private and set
   * once in the constructor.
   */
  public static class NotificationChannelData {
    String id;
    int nameResId;
    int importance;

    public NotificationChannelData(String id, int nameResId, int importance) {
      this.id = id;
      this.nameResId = nameResId;
      this.importance = importance;
    }
  }
}
