/*
 * Shows one invoice of a work order: it requests the invoice header and line items for the
 * timeline's work order and the subclass's invoice type, then fills the header rows and a list of
 * collapsible categories. DataSource builds an InvoiceItemsListMessage and, in onHandleResponse,
 * copies the parsed header values into the DataHolder. onFillUI then renders that holder.
 * getCategories groups the holder's records into per-category item adapters, and showReview and
 * showApprovedOrRejectedBy decide which controls appear. The list scroll position and the
 * collapsed categories survive a state save. They are restored into pending fields and applied
 * only at the next fill.
 */
package com.mibetro.customerportal.ui.wo.invoice;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.controls.CategoriesAdapter;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.createwo.drilldown.Category;
import com.mibetro.customerportal.ui.review.AuthLimit;
import com.mibetro.customerportal.ui.wo.WoStatus;
import com.mibetro.customerportal.ui.wo.WoTimeline;
import com.mibetro.customerportal.ui.wo.WoVerificationRating;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The shared flow only reaches subclasses through the abstract methods: the invoice type sent to
 * the server, the review screen title, and which theme setting enables approval.
 */
public abstract class BaseInvoiceActivity extends ActivityWithDataSource<BaseInvoiceActivity.DataSource, BaseInvoiceActivity.DataHolder> {

    /**
     * createDataSource and init both read the WoTimeline under this key and use it without a null
     * check, so every launcher must put it in the intent.
     */
    protected static final String INTENT_WO_TIMELINE = "woTimeline";
    /**
     * These bundle keys pair saveDataState with restoreDataState; the adapter state is stored with
     * the Mibetro parcelable writer, not the platform one.
     */
    private static final String STATE_KEY_CATEGORIES_LIST = "categoriesListState";
    private static final String STATE_KEY_CATEGORIES_ADAPTER = "collapsedCategoriesIds";

    /**
     * Set in init; it supplies the work order id, status, verification rating and the currency
     * context used for every money value shown.
     */
    private WoTimeline _woTimeline;
    /**
     * Adapters are keyed by category id and title, so a refill reuses the adapter already attached
     * to a category rather than creating a new one.
     */
    private Map<InvoiceItemCategoryData, InvoiceItemAdapter> _itemsAdapters = new HashMap<>();

    private LabelValueLayout _status;
    private LabelValueLayout _actorName;
    private TextView _comment;
    private LabelValueLayout _amount;
    private LabelValueLayout _count;
    private RecyclerView _recycler;
    private RecyclerView.LayoutManager _categoriesLayoutManager;
    private CategoriesAdapter _categoriesAdapter;

    /**
     * This field and the next hold restored state that has not yet been applied; null means
     * nothing is pending.
     */
    private CategoriesAdapter.SavedState _categoriesAdapterState;
    private Parcelable _categoriesListState;
    private Button _reviewBtn;

    @Override
    public DataSource createDataSource(Intent intent) {
        // Only the timeline id is kept by the data source, so the work order id survives parceling
        // without the whole timeline.
        WoTimeline timeline = IntentHelper.getParcelableExtra(intent, INTENT_WO_TIMELINE);
        return new DataSource(timeline.getId(), getInvoiceTypeId());
    }

    @Override
    public void createUI() {
        // All the view fields must be bound here before onFillUI runs, since onFillUI dereferences
        // them unconditionally.
        setContentView(R.layout.activity_invoice);
        _reviewBtn = findViewById(R.id.invoice_review_btn);
        _status = findViewById(R.id.invoice_status);
        _actorName = findViewById(R.id.invoice_actor_name);
        _comment = findViewById(R.id.invoice_comment);
        _amount = findViewById(R.id.invoice_amount);
        _count = findViewById(R.id.invoice_count);
        _recycler = findViewById(R.id.invoice_category_recycler);

        _categoriesAdapter = new CategoriesAdapter(false);
        _categoriesLayoutManager = new LinearLayoutManager(this);
        _recycler.setLayoutManager(_categoriesLayoutManager);
        _recycler.setAdapter(_categoriesAdapter);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // A swipe reloads the data source and leads to another onFillUI, which is why the pending
        // states below are cleared once applied.
        setSwipeRefreshEnabled(true);
        _woTimeline = IntentHelper.getParcelableExtra(intent, INTENT_WO_TIMELINE);
    }

    @Override
    public void onFillUI(DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        _reviewBtn.setText(getStringFromResId(R.string.Wo_Btn_ReviewInvoice));
        // Visibility is recomputed on each fill because it depends on the loaded status, total
        // amount and auth limit.
        _reviewBtn.setVisibility(showReview() ? View.VISIBLE : View.GONE);
        _reviewBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // The handler captures this fill's holder, so the review screen gets the total and
                // the invoice concurrency id from the data shown when the button was bound.
                ReviewInvoiceActivity.show(
                        BaseInvoiceActivity.this, getReviewScreenTitle(), _woTimeline.getId(), _woTimeline.getCurrencyContext(), getInvoiceTypeId(), dataHolder.getTotalAmount(),
                        dataHolder.getInvoiceCid());
            }
        });
        _status.getLabelView().setText(R.string.Wo_CellTitle_InvoiceStatus);
        _status.getValueView().setText(dataHolder.getStatusName());

        // The APPROVED status picks the approved-by label and name, and any other status picks the
        // rejected-by pair; the next lines hide the row unless showApprovedOrRejectedBy allows it.
        _actorName.getLabelView().setText(InvoiceStatus.APPROVED == dataHolder.getStatus() ? R.string.Wo_CellTitle_InvoiceApprovedBy : R.string.Wo_CellTitle_InvoiceRejectedBy);
        _actorName.getValueView().setText(InvoiceStatus.APPROVED == dataHolder.getStatus() ? dataHolder.getApprovedBy() : dataHolder.getRejectedBy());
        _actorName.setVisibility(showApprovedOrRejectedBy() ? View.VISIBLE : View.GONE);

        // An empty or absent comment hides the text view entirely rather than leaving a blank row.
        _comment.setVisibility(Tools.isEmpty(dataHolder.getComment()) ? View.GONE : View.VISIBLE);
        _comment.setText(dataHolder.getComment());

        _amount.getLabelView().setText(R.string.Wo_CellTitle_Total);
        _amount.getValueView().setText(getString(LS.formatMoney(dataHolder.getTotalAmount(), _woTimeline.getCurrencyContext())));
        _count.getLabelView().setText(R.string.Wo_CellTitle_LineItemCount);
        // The count is the number of line items (records), not the number of categories.
        _count.getValueView().setText(getString(LS.formatInteger(dataHolder.getRecords().size())));

        // The category list is rebuilt from the records on every fill; restored scroll and
        // collapse state is applied after this submit.
        _categoriesAdapter.submitList(getCategories(dataHolder));
        // Clearing the field after applying it means a later fill, such as one after a swipe
        // refresh, keeps the user's current scroll position.
        if (_categoriesListState != null) {
            _categoriesLayoutManager.onRestoreInstanceState(_categoriesListState);
            _categoriesListState = null;
        }
        // The collapsed categories are restored after the list is submitted, then cleared for the
        // same reason as the scroll state.
        if (_categoriesAdapterState != null) {
            _categoriesAdapter.restoreState(_categoriesAdapterState);
            _categoriesAdapterState = null;
        }
    }

    /**
     * @return invoice type id
     */
    public abstract int getInvoiceTypeId();

    /**
     * @return review screen title
     */
    public abstract LS getReviewScreenTitle();

    /**
     * Each group from the holder gets its cached or new adapter, which receives that group's
     * items, and is wrapped in a Category whose id is the title's first index in the holder's
     * category list. Example: records in categories B, A, B give groups (0, B) with two items and
     * (1, A) with one item, and after sorting A is listed before B.
     */
    private List<Category<?>> getCategories(DataHolder holder) {
        List<Category<?>> result = new ArrayList<>();
        for (Map.Entry<InvoiceItemCategoryData, List<InvoiceItem>> group : holder.getItemsGroupedByCategories().entrySet()) {
            InvoiceItemCategoryData categoryData = group.getKey();
            InvoiceItemAdapter itemsAdapter = _itemsAdapters.get(categoryData);
            if (itemsAdapter == null) {
                itemsAdapter = new InvoiceItemAdapter(this, getContext(), _woTimeline.getCurrencyContext());
                _itemsAdapters.put(categoryData, itemsAdapter);
            }
            Category<?> category = new Category<>(categoryData.getId(), categoryData.getTitle(), itemsAdapter, false, false, false);
            itemsAdapter.submitList(group.getValue());
            result.add(category);
        }
        // The groups come from a HashMap with no defined order, so sorting by title gives a stable
        // display order across fills.
        Collections.sort(result, new Comparator<Category<?>>() {
            @Override
            public int compare(Category<?> o1, Category<?> o2) {
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });
        return result;
    }

    @Override
    public void saveDataState(BundleWriter state) {
        super.saveDataState(state);

        // If a restored state has not yet been applied because no fill has happened since restore,
        // it is saved again; otherwise the layout manager's current state, which lacks it, would
        // overwrite it.
        Parcelable listState = _categoriesListState;
        if (listState == null) {
            listState = _categoriesLayoutManager.onSaveInstanceState();
        }
        state.putParcelable(STATE_KEY_CATEGORIES_LIST, listState);

        // The same fallback applies to the collapsed-category state: a pending restored value
        // takes precedence over the adapter's current one.
        CategoriesAdapter.SavedState adapterState = _categoriesAdapterState;
        if (adapterState == null) {
            adapterState = _categoriesAdapter.saveState();
        }
        state.putMibetroParcelable(STATE_KEY_CATEGORIES_ADAPTER, adapterState);
    }

    @Override
    public void restoreDataState(BundleReader state) {
        super.restoreDataState(state);
        // These are held until the next fill; both are applied in onFillUI.
        _categoriesListState = state.getParcelable(STATE_KEY_CATEGORIES_LIST);
        _categoriesAdapterState = state.getMibetroParcelable(STATE_KEY_CATEGORIES_ADAPTER);
    }

    /**
     * @param settings theme settings of the current context.
     * @return true if invoice approval is enabled.
     */
    public abstract boolean isInvoiceApprovalEnabled(ThemeSettings settings);

    /**
     * Each condition must hold in turn: the work order is Completed, approval is enabled, the
     * total is within the auth limit, verification is satisfied if the theme requires it, and the
     * status is waiting for approval.
     */
    private boolean showReview() {
        if (WoStatus.Completed != _woTimeline.getStatus()) {
            return false;
        }
        ThemeSettings themeSettings = getContext().getThemeSettings();
        if (!isInvoiceApprovalEnabled(themeSettings)) {
            return false;
        }
        // compareTo ignores scale, so a limit of 500.0 against a total of 500.00 passes, while a
        // limit of 500 against a total of 650 hides the button.
        AuthLimit authLimit = getDataHolder().getAuthLimit();
        if (!authLimit.isUnlimited() && authLimit.getLimit().compareTo(getDataHolder().getTotalAmount()) < 0) {
            return false;
        }

        if (isInvoiceApprovalEnabled(themeSettings)) {
            // When verification is required before invoicing, a NotVerified timeline blocks review
            // even if the invoice is waiting for approval.
            if (themeSettings.isVerificationRequiredPreInvoice()) {
                if (_woTimeline.getVerificationRating() != WoVerificationRating.NotVerified && getDataHolder().getStatus().isWaitingForApproval()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return getDataHolder().getStatus().isWaitingForApproval();
            }
        } else {
            return false;
        }
    }

    /**
     * && binds tighter than ||, so each status is paired with its own name: APPROVED needs a
     * nonempty approvedBy, and REJECTED needs a nonempty rejectedBy. Both of those also need
     * approval enabled and the verification rule met.
     */
    private boolean showApprovedOrRejectedBy() {
        ThemeSettings themeSettings = getContext().getThemeSettings();
        return isInvoiceApprovalEnabled(themeSettings) && (!themeSettings.isVerificationRequiredPreInvoice() || _woTimeline.getVerificationRating() != WoVerificationRating.NotVerified) &&
                (getDataHolder().getStatus() == InvoiceStatus.APPROVED && !Tools.isEmpty(getDataHolder().getApprovedBy()) ||
                        getDataHolder().getStatus() == InvoiceStatus.REJECTED && !Tools.isEmpty(getDataHolder().getRejectedBy()));
    }

    /**
     * Holds only the work order id and invoice type; these are written after the base state and
     * read back in the same order.
     */
    public static class DataSource extends BaseOnlineListDataSource<InvoiceItem, InvoiceItemsListMessage, DataHolder> {

        private final int _woId;
        private final int _invoiceTypeId;

        public DataSource(int woId, int invoiceTypeId) {
            _woId = woId;
            _invoiceTypeId = invoiceTypeId;
        }

        /**
         * The read order (super first, then woId, then invoiceTypeId) must match
         * writeToParcelBeforeFilter, or a restored source would send the wrong ids.
         */
        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
            _woId = parcelReader.readInt();
            _invoiceTypeId = parcelReader.readInt();
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public final InvoiceItemsListMessage createMessage(BaseContext context) {
            return new InvoiceItemsListMessage(_woId, _invoiceTypeId);
        }

        /**
         * With pagination off, the whole item list arrives in one response.
         */
        @Override
        public boolean isPaginationSupported() {
            return false;
        }

        @Override
        public void onHandleResponse(DataHolder dataHolder, DataHolder response, BaseContext context, InvoiceItemsListMessage message) {
            // The header values exist only on the message, so they are copied into the holder that
            // onFillUI reads.
            super.onHandleResponse(dataHolder, response, context, message);
            dataHolder.setAuthLimit(message.getAuthLimit());
            dataHolder.setStatusName(message.getStatusName());
            dataHolder.setStatus(message.getStatus());
            dataHolder.setApprovedBy(message.getApprovedBy());
            dataHolder.setRejectedBy(message.getRejectedBy());
            dataHolder.setComment(message.getComment());
            dataHolder.setTotalAmount(message.getTotalAmount());
            dataHolder.setInvoiceCid(message.getInvoiceCid());
            // This runs after the super call, so it rebuilds the category list from whatever
            // records that call left in the holder.
            dataHolder.updateCategories();
        }

        @Override
        public void writeToParcelBeforeFilter(ParcelWriter writer) {
            super.writeToParcelBeforeFilter(writer);
            writer.writeInt(_woId);
            writer.writeInt(_invoiceTypeId);
        }
    }

    /**
     * A request named GetInvoiceInfo that sends the work order id and invoice type, and parses the
     * items list plus the header attributes read below.
     */
    public static class InvoiceItemsListMessage extends BaseOnlineListMessage<InvoiceItem> {
        private final int _woId;
        private final int _type;
        private AuthLimit _authLimit;
        private String _statusName;
        private InvoiceStatus _status;
        private String _approvedBy;
        private String _rejectedBy;
        private String _comment;
        private BigDecimal _totalAmount;
        private int _invoiceCid;

        public InvoiceItemsListMessage(int woId, int type) {
            super("GetInvoiceInfo");
            _woId = woId;
            _type = type;
        }

        @Override
        public List<InvoiceItem> parseChildren(JsonNodeParser parser) {
            return parser.parseList("items", InvoiceItem.class);
        }

        @Override
        public void fillRequest(JsonNodeWriter writer) {
            super.fillRequest(writer);
            writer.put("workOrderId", _woId);
            writer.put("invoiceType", _type);
        }

        @Override
        public void handleCustomResponseAttributes(JsonNodeParser parser) {
            super.handleCustomResponseAttributes(parser);
            // A fresh AuthLimit is built for each response from the contactAuthLimit child node,
            // so a reload never keeps an older limit.
            _authLimit = new AuthLimit();
            _authLimit.updateFromJson(parser.getChildNodeParser("contactAuthLimit"));
            _statusName = parser.getString("invoiceStatus");
            // The numeric generalStatusId is mapped through InvoiceStatus.fromInt; the separate
            // invoiceStatus string is kept only as display text.
            _status = InvoiceStatus.fromInt(parser.getInteger("generalStatusId"));
            _approvedBy = parser.getString("approvedBy");
            _rejectedBy = parser.getString("rejectedBy");
            _comment = parser.getString("comment");
            _totalAmount = parser.getDecimal("totalAmount");
            _invoiceCid = parser.getInteger("financialConcurrencyId");
        }

        public AuthLimit getAuthLimit() {
            return _authLimit;
        }

        public String getStatusName() {
            return _statusName;
        }

        public InvoiceStatus getStatus() {
            return _status;
        }

        public BigDecimal getTotalAmount() {
            return _totalAmount;
        }

        public String getApprovedBy() {
            return _approvedBy;
        }

        public String getRejectedBy() {
            return _rejectedBy;
        }

        public String getComment() {
            return _comment;
        }

        public int getInvoiceCid() {
            return _invoiceCid;
        }
    }

    /**
     * Besides the header values, it keeps each record's category title in record order so that
     * grouping can derive numeric category ids.
     */
    public static class DataHolder extends BaseOnlineListDataHolder<InvoiceItem> {
        private AuthLimit _authLimit;
        private String _statusName;
        private InvoiceStatus _status;
        private String _approvedBy;
        private String _rejectedBy;
        private String _comment;
        private BigDecimal _totalAmount;
        private int _invoiceCid;
        /**
         * Titles are stored with duplicates, one per record, and the index of a title's first
         * occurrence serves as its category id.
         */
        private ArrayList<String> _categories = new ArrayList<>();

        public DataHolder() {
        }

        public DataHolder(DataHolder other) {
            super(other);
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; adding a field means
         * changing both places together.
         */
        public DataHolder(ParcelReader parcelReader) {
            super(parcelReader);
            _authLimit = parcelReader.readMibetroParcelable();
            _statusName = parcelReader.readString();
            _status = (InvoiceStatus) parcelReader.readSerializable();
            _approvedBy = parcelReader.readString();
            _rejectedBy = parcelReader.readString();
            _comment = parcelReader.readString();
            _totalAmount = (BigDecimal) parcelReader.readSerializable();
            _invoiceCid = parcelReader.readInt();

            _categories = parcelReader.readStringArrayList();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_authLimit);
            writer.writeString(_statusName);
            writer.writeSerializable(_status);
            writer.writeString(_approvedBy);
            writer.writeString(_rejectedBy);
            writer.writeString(_comment);
            writer.writeSerializable(_totalAmount);
            writer.writeInt(_invoiceCid);

            writer.writeStringArrayList(_categories);
        }

        public AuthLimit getAuthLimit() {
            return _authLimit;
        }

        public void setAuthLimit(AuthLimit authLimit) {
            _authLimit = authLimit;
        }

        public String getStatusName() {
            return _statusName;
        }

        public void setStatusName(String statusName) {
            _statusName = statusName;
        }

        public InvoiceStatus getStatus() {
            return _status;
        }

        public void setStatus(InvoiceStatus status) {
            _status = status;
        }

        public BigDecimal getTotalAmount() {
            return _totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            _totalAmount = totalAmount;
        }

        public String getApprovedBy() {
            return _approvedBy;
        }

        public void setApprovedBy(String approvedBy) {
            _approvedBy = approvedBy;
        }

        public String getRejectedBy() {
            return _rejectedBy;
        }

        public void setRejectedBy(String rejectedBy) {
            _rejectedBy = rejectedBy;
        }

        public String getComment() {
            return _comment;
        }

        public void setComment(String comment) {
            _comment = comment;
        }

        public int getInvoiceCid() {
            return _invoiceCid;
        }

        public void setInvoiceCid(int invoiceCid) {
            _invoiceCid = invoiceCid;
        }

        /**
         * Items with the same title get the same id and so land in one group, because keys compare
         * by id and title. A title missing from the list would get id -1, so this relies on
         * updateCategories having run on the current records.
         */
        public Map<InvoiceItemCategoryData, List<InvoiceItem>> getItemsGroupedByCategories() {
            Map<InvoiceItemCategoryData, List<InvoiceItem>> result = new HashMap<>();
            for (InvoiceItem item : getRecords()) {
                String title = item.getCategory();
                int id = _categories.indexOf(title);
                InvoiceItemCategoryData categoryData = new InvoiceItemCategoryData(id, title);
                List<InvoiceItem> group = result.get(categoryData);
                if (group == null) {
                    group = new ArrayList<>();
                    result.put(categoryData, group);
                }
                group.add(item);
            }
            return result;
        }

        /**
         * Must be called whenever the records change, or grouping would compute ids from a stale
         * list.
         */
        public void updateCategories() {
            _categories.clear();
            for (InvoiceItem item : getRecords()) {
                _categories.add(item.getCategory());
            }
        }
    }

    /**
     * Equality and hashing use both id and title, which lets it key both the grouping map and the
     * adapter cache in the activity.
     */
    public static class InvoiceItemCategoryData {
        private final int _id;
        private final String _title;

        public InvoiceItemCategoryData(int id, String title) {
            _id = id;
            _title = title;
        }

        public int getId() {
            return _id;
        }

        public String getTitle() {
            return _title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            InvoiceItemCategoryData that = (InvoiceItemCategoryData) o;
            return _id == that._id &&
                    _title.equals(that._title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(_id, _title);
        }
    }
}
