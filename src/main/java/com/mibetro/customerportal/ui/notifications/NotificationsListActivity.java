/*
 * Shows the contact's work-order notifications as a list, loaded by DataSource through a
 * NotificationsListMessage. Each row's icon tint, unseen dot and text styles come from the item's
 * action-required and seen flags, and a tap opens that work order's timeline. Once the list has
 * been filled, every system notification is marked as deleted and the system notifications are
 * refreshed, since the user is now looking at them in the app.
 */
package com.mibetro.customerportal.ui.notifications;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleParcelableListDataSource;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.notifications.WoNotificationsManager;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;

import java.util.List;

public class NotificationsListActivity
        extends BaseListActivity<WoNotification, NotificationsListActivity.DataSource, ParcelableListDataHolder<WoNotification>> {

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public View createItemView(LayoutInflaterWrapper inflaterWrapper) {
        // No parent is passed, so the row is inflated without a parent's layout params.
        return inflaterWrapper.inflate(R.layout.activity_notifications_list_item, null);
    }

    @Override
    public void fillItemView(View v, WoNotification item) {
        ImageView iconView = v.findViewById(R.id.notifications_list_item_subhead_icon);
        // mutate() gives this row its own drawable state, so the tint set here does not spread to
        // other rows that share the same drawable.
        iconView.getDrawable().mutate().setTintList(ColorStateList.valueOf(
                ContextCompat.getColor(this, item.isActionRequired() ? R.color.clrPrimary : R.color.clrNew)));
        // The icon works as an unseen marker and is hidden once the item has been seen.
        iconView.setVisibility(item.isSeen() ? View.GONE : View.VISIBLE);
        TextView subheadView = v.findViewById(R.id.notifications_list_item_subhead);
        subheadView.setText(item.getRunFlagName(getContext()));
        // Action-required items use the orange style, Subhead4 once seen and Subhead3 while
        // unseen; all other items use Subhead3_clrNew whether seen or not.
        TextViewCompat.setTextAppearance(subheadView,
                item.isActionRequired() ? (item.isSeen() ? R.style.Subhead4_clrLinksOrange : R.style.Subhead3_clrLinksOrange) : R.style.Subhead3_clrNew);
        ((TextView) v.findViewById(R.id.notifications_list_item_date))
                .setText(getString(DateTools.formatDateTimeRelative(item.getRunFlagTimeStamp())));
        TextView subjectView = v.findViewById(R.id.notifications_list_item_subject);
        subjectView.setText(item.getSubject());
        // Unseen subjects use the larger H2 style and seen ones drop to H3.
        TextViewCompat.setTextAppearance(subjectView, item.isSeen() ? R.style.H3_clrStandard : R.style.H2_clrStandard);
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.BottomNavBar_Btn_Notifications);
    }

    @Override
    public boolean hasBottomNavigation() {
        return true;
    }

    @Override
    public void init(Intent savedIntent) {
        super.init(savedIntent);
        // Pull-to-refresh reloads the list through DataSource.loadDataListImpl.
        setSwipeRefreshEnabled(true);
    }

    @Override
    public boolean isSafeAfterReLoginActivity() {
        return true;
    }

    @Override
    public void onClick(WoNotification item) {
        WoTimelineActivity.show(this, item.getWoId(), false);
    }

    @Override
    public void onFillUI(ParcelableListDataHolder<WoNotification> dataHolder) {
        super.onFillUI(dataHolder);
        WoNotificationsManager woNotificationsManager = getContext().getWoNotificationsManager();
        woNotificationsManager.markAllAsSystemNotificationDeleted();
        woNotificationsManager.updateSystemNotifications();
    }

    public static void show(BaseActivity caller) {
        caller.startActivity(new Intent(caller, NotificationsListActivity.class));
    }

    public static class DataSource extends SimpleParcelableListDataSource<WoNotification> {

        /**
         * The no-argument constructor is used by createDataSource, and the ParcelReader one
         * rebuilds the source from a parcel.
         */
        public DataSource() {
        }

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public List<WoNotification> loadDataListImpl(boolean clearCache, DataSourceLoadingContext context) {
            // The no-argument message passes false, so the manager gets the loaded list from
            // handleResponse without notifying about new items.
            BaseOnlineListMessage<WoNotification> message = new NotificationsListMessage();
            context.getHttpClient().sendMessage(message);
            // The list is read after sendMessage returns, so it holds whatever the response
            // handling stored on the message.
            return message.getList();
        }
    }
}
