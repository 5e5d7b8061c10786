/*
 * Screen listing all messages of one Wo, with the shared message bar below. DataSource takes the
 * Wo id from the launching intent. It fetches the Wo before the list, so the bar can ask whether
 * sending is allowed, then loads the messages. onHandleResponse hands the Wo to the DataHolder. On
 * each fill the bar is refreshed against the UI holder and Wo and the adapter gets the records; on
 * the first fill the list also scrolls to its last item. Touches pass through the helper first,
 * and the list's scroll position is saved and restored with the instance state.
 */
package com.mibetro.customerportal.ui.messages;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.WoTimeline;
import com.mibetro.customerportal.ui.wo.WoTimelineMessage;

public class WoMessagesListActivity
        extends ActivityWithDataHolder<
        WoMessagesListActivity.UIDataHolder,
        WoMessagesListActivity.DataHolder,
        WoMessagesListActivity.DataSource> {

    /**
     * Bundle key for the layout manager's saved scroll state.
     */
    private static final String STATE_KEY_MESSAGES_LIST = "messagesListState";
    private static final String INTENT_WO_ID = "woId";

    /**
     * Starts the screen for the given Wo id; DataSource reads it back, with 0 when the extra is
     * absent.
     */
    public static void show(BaseActivity activity, int woId) {
        final Intent intent = new Intent(activity, WoMessagesListActivity.class);
        intent.putExtra(INTENT_WO_ID, woId);
        activity.startActivity(intent);
    }

    /**
     * Adds no state; the parcel constructor only forwards to the base, so the draft text and edit
     * flag are restored.
     */
    public static class UIDataHolder extends SendMessageViewHelper.BaseSendMessageDataHolder {
        public UIDataHolder() {

        }

        public UIDataHolder(ParcelReader src) {
            super(src);
        }
    }

    /**
     * Loaded message records plus the Wo they belong to. The copy constructor passes the Wo
     * through SerializationUtils.cloneViaParcel.
     */
    public static class DataHolder extends SimpleOnlineListDataHolder<WoMessage> implements IEditDataHolder<UIDataHolder> {

        private WoTimeline _wo;

        public DataHolder() {
        }

        private DataHolder(ParcelReader src) {
            super(src);
            _wo = src.readMibetroParcelable();
        }

        public DataHolder(DataHolder src) {
            super(src);
            _wo = SerializationUtils.cloneViaParcel(src._wo);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder();
        }

        public WoTimeline getWo() {
            return _wo;
        }

        public void setWo(WoTimeline wo) {
            _wo = wo;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_wo);
        }
    }

    public static class DataSource
            extends BaseOnlineListDataSource<WoMessage, WoMessagesListMessage, DataHolder> {

        private final int _woId;
        /**
         * Wo fetched during the last load; onHandleResponse copies it into the DataHolder.
         */
        private WoTimeline _wo;

        public DataSource(Intent intent) {
            _woId = intent.getIntExtra(INTENT_WO_ID, 0);
        }

        public DataSource(ParcelReader src) {
            super(src);
            _woId = src.readInt();
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public WoMessagesListMessage createMessage(BaseContext context) {
            return new WoMessagesListMessage(_woId);
        }

        @Override
        public void loadDataBeforeList(boolean firstLoad, DataSourceLoadingContext loadingContext) {
            super.loadDataBeforeList(firstLoad, loadingContext);
            final WoTimelineMessage woMessage = new WoTimelineMessage(_woId, null);
            loadingContext.getHttpClient().sendMessage(woMessage);
            _wo = woMessage.getWo();
        }

        @Override
        public void onHandleResponse(DataHolder dataHolder, DataHolder loadDataHolder, BaseContext context,
                                     WoMessagesListMessage message) {
            super.onHandleResponse(dataHolder, loadDataHolder, context, message);
            dataHolder.setWo(_wo);
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeInt(_woId);
        }
    }

    /**
     * The first row gets the full top padding, the last row the full bottom padding, and every
     * other gap the reduced padding. With three rows, for example, rows 0 and 1 get the reduced
     * bottom offset and row 2 gets the full one.
     */
    public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        private final int _defaultPadding;
        private final int _reducedPadding;

        public PaddingItemDecoration(int defaultPadding, int reducedPadding) {
            _defaultPadding = defaultPadding;
            _reducedPadding = reducedPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int itemPosition = parent.getChildLayoutPosition(view);
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = itemPosition == 0 ? _defaultPadding : 0;
            outRect.bottom = itemPosition == parent.getAdapter().getItemCount() - 1 ?
                    _defaultPadding : _reducedPadding;
        }
    }

    private SendMessageViewHelper<UIDataHolder> _sendMessageViewHelper;
    private WoMessagesAdapter _messagesAdapter;
    private LinearLayoutManager _messagesLayoutManager;
    private RecyclerView _messagesContainer;

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_messages_list);
        _messagesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        _messagesAdapter = new WoMessagesAdapter(this);
        _messagesContainer = findViewById(R.id.messages_list_messages_container);
        _messagesContainer.setLayoutManager(_messagesLayoutManager);
        final int topBottomPadding = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        final int betweenMessagesPadding = Tools.dp2px(this, 2);
        _messagesContainer.addItemDecoration(new PaddingItemDecoration(topBottomPadding, betweenMessagesPadding));
        _messagesContainer.setAdapter(_messagesAdapter);
        // The helper is created after setContentView, so bindViews can find the message bar's
        // views.
        _sendMessageViewHelper = new SendMessageViewHelper<>(this);
        _sendMessageViewHelper.bindViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every touch before normal dispatch. The event is still passed on, so a
        // tap that leaves edit mode also reaches its target.
        _sendMessageViewHelper.onDispatchTouchEvent(ev, getUiDataHolder());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {
        _sendMessageViewHelper.fillDataHolder(dataHolder);
    }

    @Override
    public TitleProvider<? super SimpleOnlineListDataHolder<WoMessage>> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_Messages);
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _sendMessageViewHelper.fillUi(uiDataHolder, dataHolder.getWo());
        _messagesAdapter.setList(dataHolder.getRecords());
        // Only the first fill scrolls to the last message. The scroll is posted, so it runs after
        // this fill returns with the new items in the adapter. Later fills keep the current
        // position, including one set by restoreUiState.
        if (isFirstFillUIPersistent()) {
            _messagesContainer.post(new Runnable() {
                @Override
                public void run() {
                    _messagesContainer.scrollToPosition(_messagesAdapter.getItemCount() - 1);
                }
            });
        }
    }

    @Override
    public void restoreUiState(Bundle savedInstanceState) {
        super.restoreUiState(savedInstanceState);
        // Restores the scroll position saved under STATE_KEY_MESSAGES_LIST; skipped when none was
        // stored.
        final Parcelable messagesListState = savedInstanceState.getParcelable(STATE_KEY_MESSAGES_LIST);
        if (messagesListState != null) {
            _messagesLayoutManager.onRestoreInstanceState(messagesListState);
        }
    }

    @Override
    public void saveImpl(UIDataHolder dataHolder) {
    }

    @Override
    public void saveUiState(Bundle outState) {
        super.saveUiState(outState);
        final Parcelable messagesListState = _messagesLayoutManager.onSaveInstanceState();
        outState.putParcelable(STATE_KEY_MESSAGES_LIST, messagesListState);
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

}
