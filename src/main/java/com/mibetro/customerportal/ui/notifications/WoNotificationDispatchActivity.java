/*
 * Entry point opened from a work-order notification or a "workorder" link. It decides which screen
 * to show: the work-order timeline by id or key, or the notifications list. No data is loaded, so
 * the data source is empty. Both targets are parcelable delegated actions, and an action written
 * to a parcel is read back field by field in the same order.
 */
package com.mibetro.customerportal.ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.notifications.BaseNotificationsDispatchActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;

import java.io.Serializable;
import java.util.List;

public class WoNotificationDispatchActivity
        extends BaseNotificationsDispatchActivity<WoNotificationDispatchActivity.DataSource, AbstractDataHolder> {

    private static final String EXTERNAL_URI_HOST = "workorder";
    private static final String NOTIFICATION_TYPE_INTENT_KEY = "notificationType";
    private static final String WO_ID_INTENT_KEY = "woId";

    public static PendingIntent getPendingIntent(Context context) {
        return getPendingIntent(context, 0);
    }

    public static PendingIntent getPendingIntent(Context context, int woId) {
        Intent intent = new Intent(context, WoNotificationDispatchActivity.class);
        // The pending intent may start the activity from outside any activity, which needs a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WO_ID_INTENT_KEY, woId);
        intent.putExtra(NOTIFICATION_TYPE_INTENT_KEY, (Serializable) null);
        // Per-id data keeps pending intents for different work orders distinct even though all use
        // request code 0.
        intent.setData(Tools.generateUriForPendingIntent(EXTERNAL_URI_HOST, String.valueOf(woId)));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public ParcelableDelegatedUIAction<? extends BaseActivity> getDetailsAction() {
        // With CP3 disabled there is no target action, and null is returned.
        if (!getContext().isCP3Enabled()) {
            return null;
        }
        Intent intent = getIntent();
        int woId = 0;
        String woKey = null;
        Uri uri = intent.getData();
        // Links with host "workorder" carry the target in the first path segment. The server
        // version decides whether it is a work-order key or a numeric id. An empty path or a
        // non-numeric id leaves woId at zero and opens the list.
        if (uri != null && EXTERNAL_URI_HOST.equals(uri.getHost())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.isEmpty()) {
                woId = 0;
            } else if (ServerVersionHelper.isWoKeyRequiredInLinks(getContext().getUserData())) {
                woKey = pathSegments.get(0);
            } else {
                try {
                    woId = Integer.parseInt(pathSegments.get(0));
                } catch (NumberFormatException e) {
                    woId = 0;
                }
            }
        } else {
            // Without a URI from the link, the id comes from the extra, which defaults to
            // Integer.MIN_VALUE when missing.
            woId = intent.getIntExtra(WO_ID_INTENT_KEY, Integer.MIN_VALUE);
        }
        // For example, woId 42 opens the timeline, 0 (also from getPendingIntent(context)) opens
        // the list, and Integer.MIN_VALUE from a missing extra throws.
        if (woKey != null || woId > 0) {
            return new ShowWoTimelineAction(woId, woKey);
        } else if (woId == 0) {
            return new ShowNotificationsAction();
        } else {
            throw new IllegalStateException("woId is missing in intent extras or uri");
        }
    }

    public static class DataSource extends EmptyDataSource<AbstractDataHolder> {

        public DataSource() {
        }

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public AbstractDataHolder createEmptyDataHolder() {
            return new AbstractDataHolder();
        }
    }

    /**
     * Opens the notifications list and carries no state of its own.
     */
    public static class ShowNotificationsAction extends SimpleDelegatedUIAction<BaseActivity> {

        public ShowNotificationsAction() {
        }

        private ShowNotificationsAction(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void showUI(BaseActivity activity) {
            NotificationsListActivity.show(activity);
        }
    }

    /**
     * Holds either a positive id or a key (the other side stays 0 or null) and passes both on to
     * WoTimelineActivity.
     */
    public static class ShowWoTimelineAction extends SimpleDelegatedUIAction<BaseActivity> {

        private final int _woId;
        private final String _woKey;

        public ShowWoTimelineAction(int woId, String woKey) {
            _woId = woId;
            _woKey = woKey;
        }

        /**
         * Reads the int then the string, the same order writeToParcel writes them after the base
         * fields.
         */
        private ShowWoTimelineAction(ParcelReader parcelReader) {
            super(parcelReader);
            _woId = parcelReader.readInt();
            _woKey = parcelReader.readString();
        }

        @Override
        public void showUI(BaseActivity activity) {
            WoTimelineActivity.show(activity, _woId, _woKey, false);
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            // The base fields are written first so the parcel constructor's super call reads them
            // before this class's fields.
            super.writeToParcel(parcelWriter);
            parcelWriter.writeInt(_woId);
            parcelWriter.writeString(_woKey);
        }
    }
}
