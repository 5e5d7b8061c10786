/*
 * Screen where the user picks an assignee for a wizard step, grouped into recommended and
 * additional lists. show puts the step into the intent, init reads it back, and createDataSource
 * then builds a DataSource from the step's ReAssignData, which loads both lists through one HTTP
 * message into a DataHolder. onFillUI turns the holder into up to two categories, shows the
 * current assignee and, when allowed, a button that opens the provider search. Tapping a row
 * passes that assignee back to the step in a background task. Scroll and adapter state are saved
 * across recreation and applied once after the next fill.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.CategoriesAdapter;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.createwo.drilldown.Category;

import java.util.ArrayList;
import java.util.List;

public class AssigneeListActivity extends ActivityWithDataSource<AssigneeListActivity.DataSource, AssigneeListActivity.DataHolder> {

    /**
     * Fixed ids for the two categories, passed to each Category so they stay the same across
     * refills.
     */
    private static final int RECOMMENDED_CATEGORY_ID = 1;
    private static final int ADDITIONAL_CATEGORY_ID = 2;

    /**
     * Intent extra key under which show stores the AssigneeStep and init reads it.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";

    // keys for saved instance state
    private static final String STATE_KEY_CATEGORIES_LIST = "categoriesListState";
    private static final String STATE_KEY_CATEGORIES_ADAPTER = "collapsedCategoriesIds";

    // members
    private AssigneeStep _wizardStep;
    private RecyclerView _recycler;
    private ViewGroup _buttonsContainer;
    private Button _providerSearchBtn;
    private LabelValueLayout _currentSelection;

    // categories
    private CategoriesAdapter _categoriesAdapter;
    private AssigneeAdapter _recommendedAdapter;
    private AssigneeAdapter _additionalAdapter;

    private RecyclerView.LayoutManager _categoriesLayoutManager;
    // cached
    private Parcelable _categoriesListState;
    /**
     * Pending list scroll state and adapter state from restoreDataState. They are kept until
     * onFillUI applies them after the lists are submitted; null means nothing is pending.
     */
    private CategoriesAdapter.SavedState _categoriesAdapterState;

    /**
     * Row holder for one assignee: the whole row is the click target and one TextView shows the
     * name.
     */
    public static class AssigneeViewHolder extends RecyclerView.ViewHolder {
        private final View _root;
        private final TextView _text;

        private AssigneeViewHolder(View view) {
            super(view);

            _root = view;
            _text = view.findViewById(R.id.re_assign_item_title);
        }

        public void setLabel(String text) {
            _text.setText(text);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            _root.setOnClickListener(listener);
        }
    }

    /**
     * One instance per category. Rows are matched by server id and count as unchanged when their
     * string values match, so resubmitting the same data does not rebind every row.
     */
    public static class AssigneeAdapter extends ListAdapter<Assignee, AssigneeViewHolder> {

        private final AssigneeListActivity _activity;
        private final MibetroContext _context;

        public AssigneeAdapter(AssigneeListActivity activity, MibetroContext context) {
            super(new DiffUtil.ItemCallback<Assignee>() {
                @Override
                public boolean areItemsTheSame(@NonNull Assignee oldItem, @NonNull Assignee newItem) {
                    return oldItem.getServerId() == newItem.getServerId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull Assignee oldItem, @NonNull Assignee newItem) {
                    // Null-safe equality: two null values count as equal, but a null and a
                    // non-null value do not.
                    return oldItem.getStringValue() == null
                        ? newItem.getStringValue() == null
                        : oldItem.getStringValue().equals(newItem.getStringValue());
                }

            });

            this._activity = activity;
            this._context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull AssigneeViewHolder holder, int position) {
            // A new listener is set on every bind and captures this item, so a recycled row
            // reports the assignee it currently shows.
            final Assignee assignee = getItem(position);

            holder.setLabel(_context.getString(assignee.getDisplayableName()));
            holder.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    _activity.onSelectAssignee(assignee);
                }
            });
        }

        @NonNull
        @Override
        public AssigneeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new AssigneeViewHolder(inflater.inflate(R.layout.activity_assignee_list_item, parent, false));
        }
    }

    @Override
    public void onFillUI(@NonNull DataHolder dataHolder) {
        super.onFillUI(dataHolder);

        // The current assignee name and the search permission come from the step's wizard data,
        // not from the loaded holder.
        ReAssignData data = _wizardStep.getWizardData().getData();

        updateTopFeedback();

        final List<Category<?>> categories = getCategories(dataHolder);
        // Lists are submitted before the pending states are applied, so collapse and scroll
        // positions refer to rows that exist. Each state is cleared after use so a later refresh
        // does not reapply it.
        _categoriesAdapter.submitList(categories);
        // restore saved adapter state
        if (null != _categoriesAdapterState) {
            _categoriesAdapter.restoreState(_categoriesAdapterState);
            _categoriesAdapterState = null;
        }
        // restore saved list scroll state
        if (null != _categoriesListState) {
            _categoriesLayoutManager.onRestoreInstanceState(_categoriesListState);
            _categoriesListState = null;
        }

        _currentSelection.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_CurrentAssignee));

        _currentSelection.getValueView().setText(getString(data.getAssigneeNameForUi()));
        // The list is hidden when both assignee lists are empty, the same case in which
        // updateTopFeedback shows the no-options message.
        _recycler.setVisibility(categories.size() > 0 ? View.VISIBLE : View.GONE);

        // The provider search area appears only when the ReAssignData allows it; for
        // CreateWoReAssignData that means the assisted-with-search assignment mode.
        _buttonsContainer.setVisibility(data.canSearchForProviders(getContext())
                                        ? View.VISIBLE
                                        : View.GONE);

        _providerSearchBtn.setText(StringTools.underline(getStringFromResId(R.string.Wo_Btn_ProvidersSearchForMore)));
        _providerSearchBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // Opens the provider list with the same wizard step this screen was started for.
                ProvidersListActivity.show(AssigneeListActivity.this, _wizardStep);
            }
        });
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_assignee_list);

        _categoriesAdapter = new CategoriesAdapter(false);
        // Both assignee adapters are created once here and reused by the categories built in
        // getCategories, so a refill only resubmits their lists.
        _recommendedAdapter = new AssigneeAdapter(this, getContext());
        _additionalAdapter = new AssigneeAdapter(this, getContext());

        _categoriesLayoutManager = new LinearLayoutManager(this);
        _recycler = findViewById(R.id.re_assign_categories_recycler);
        _recycler.setLayoutManager(_categoriesLayoutManager);
        _recycler.setNestedScrollingEnabled(false);
        _recycler.setItemAnimator(null);
        _recycler.setAdapter(_categoriesAdapter);

        _currentSelection = findViewById(R.id.re_assign_current_selection);
        // The current assignee name is cut to one line with a trailing ellipsis.
        _currentSelection.getValueView().setMaxLines(1);
        _currentSelection.getValueView().setEllipsize(TextUtils.TruncateAt.END);
        _buttonsContainer = findViewById(R.id.re_assign_buttons_container);
        _providerSearchBtn = findViewById(R.id.re_assign_provider_search_btn);
    }

    /**
     * Builds zero to two categories in a fixed order, recommended first; an empty list adds no
     * category. The fifth Category argument is true only when the other list is empty, e.g.
     * recommended gets true when no additional assignees came back.
     */
    private List<Category<?>> getCategories(DataHolder dataHolder) {
        final boolean isRecommendedEmpty = dataHolder.getRecommendedAssignees().isEmpty();
        final boolean isAdditionalEmpty = dataHolder.getAdditionalAssignees().isEmpty();

        final List<Category<?>> categories = new ArrayList<>();
        if (!dataHolder.getRecommendedAssignees().isEmpty()) {
            Category<Assignee> category = new Category<>(
                RECOMMENDED_CATEGORY_ID,
                getStringFromResId(R.string.Wo_CellTitle_RecommendedAssignees),
                _recommendedAdapter,
                true,
                isAdditionalEmpty,
                false);

            // Submitting to the shared adapter here updates the rows this category displays.
            category.getAdapter().submitList(dataHolder.getRecommendedAssignees());

            categories.add(category);
        }

        if (!dataHolder.getAdditionalAssignees().isEmpty()) {
            Category<Assignee> category = new Category<>(
                ADDITIONAL_CATEGORY_ID,
                getStringFromResId(R.string.Wo_CellTitle_AdditionalServicePros),
                _additionalAdapter,
                true,
                isRecommendedEmpty,
                false);

            category.getAdapter().submitList(dataHolder.getAdditionalAssignees());

            categories.add(category);
        }
        return categories;
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_SelectAssignee);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        setSwipeRefreshEnabled(true);
        // Must run before createDataSource, which reads the wizard data from this step.
        _wizardStep = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(_wizardStep.getWizardData().getData());
    }

    /**
     * Loaded result holding both assignee lists, parcelled recommended first and then additional;
     * the parcel constructor reads them in that same order.
     */
    public static class DataHolder extends AbstractDataHolder {

        private List<Assignee> _recommendedAssignees;
        private List<Assignee> _additionalAssignees;

        public DataHolder() {
            super();
        }

        public DataHolder(ParcelReader parcelIn) {
            super(parcelIn);
            _recommendedAssignees = parcelIn.readTypedList();
            _additionalAssignees = parcelIn.readTypedList();
        }

        public DataHolder(final DataHolder dataHolder) {
            super(dataHolder);
            // The copy gets its own list objects, but the Assignee objects inside are shared with
            // the source holder.
            _recommendedAssignees = new ArrayList<Assignee>(dataHolder._recommendedAssignees);
            _additionalAssignees = new ArrayList<Assignee>(dataHolder._additionalAssignees);
        }

        public List<Assignee> getAdditionalAssignees() {
            return _additionalAssignees;
        }

        public List<Assignee> getRecommendedAssignees() {
            return _recommendedAssignees;
        }

        public void setAdditionalAssignees(List<Assignee> additionalAssignees) {
            _additionalAssignees = additionalAssignees;
        }

        public void setRecommendedAssignees(List<Assignee> recommendedAssignees) {
            _recommendedAssignees = recommendedAssignees;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeTypedList(_recommendedAssignees);
            out.writeTypedList(_additionalAssignees);
        }
    }

    /**
     * Loads the lists for one ReAssignData, which it keeps and parcels so the source can be
     * rebuilt after recreation.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {

        private final ReAssignData _reAssignData;

        private DataSource(ParcelReader parcelIn) {
            super(parcelIn);
            _reAssignData = parcelIn.readMibetroParcelable();
        }

        public DataSource(ReAssignData reAssignData) {
            super(PersistIsLoadedState.PersistState);
            _reAssignData = reAssignData;
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public DataHolder loadDataImpl(DataHolder previousData, boolean silently, DataSourceLoadingContext context) {
            // The request comes from the ReAssignData, so each flow decides what is asked. The
            // lists are read from the message only after sendMessage returns, once handleResponse
            // has filled them.
            BaseReAssignListsMessage message = _reAssignData.createAssigneesListMessage();
            context.getHttpClient().sendMessage(message);

            // Builds the result from previousData through createDataHolder, then overwrites both
            // lists with the fresh ones.
            DataHolder existsData = createDataHolder(previousData);

            existsData.setRecommendedAssignees(message.getRecommendedAssignees());
            existsData.setAdditionalAssignees(message.getAdditionalAssignees());

            return existsData;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeMibetroParcelable(_reAssignData);
        }
    }

    @Override
    public void saveDataState(BundleWriter out) {
        super.saveDataState(out);

        // A pending state that onFillUI has not yet applied is saved as it is. A second recreation
        // before the lists fill then keeps it instead of taking the live state of lists not yet
        // filled.
        Parcelable listState = _categoriesListState;
        if (listState == null)
            listState = _categoriesLayoutManager.onSaveInstanceState();
        out.putParcelable(STATE_KEY_CATEGORIES_LIST, listState);

        CategoriesAdapter.SavedState adapterState = _categoriesAdapterState;
        if (null == adapterState)
            adapterState = _categoriesAdapter.saveState();
        out.putMibetroParcelable(STATE_KEY_CATEGORIES_ADAPTER, adapterState);
    }

    @Override
    public void restoreDataState(BundleReader savedInstanceState) {
        super.restoreDataState(savedInstanceState);

        // These are only stored here; onFillUI applies them after the next data fill.
        _categoriesListState = savedInstanceState.getParcelable(STATE_KEY_CATEGORIES_LIST);
        _categoriesAdapterState = savedInstanceState.getMibetroParcelable(STATE_KEY_CATEGORIES_ADAPTER);
    }

    private void onSelectAssignee(@NonNull final Assignee assignee) {
        // Runs the step's handleResult as the task's background job, with isRetry false. The
        // DelegatedUIAction it returns decides what follows, such as an error alert for a provider
        // missing a COI.
        executeTask(new DelegatedUIActionAsyncTask() {

            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
                return _wizardStep.handleResult(context, assignee, false);
            }
        });
    }

    /**
     * Starts the screen with the step parcelled into the intent under the key that init reads.
     */
    public static void show(BaseActivity instance, AssigneeStep step) {
        Intent intent = new Intent(instance, AssigneeListActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, step);
        instance.startActivity(intent);
    }

    private void updateTopFeedback() {
        // Shows the no-options message when both lists are empty and hides it otherwise, so a
        // refresh that brings rows back removes it.
        if (getDataHolder().getRecommendedAssignees().isEmpty() && getDataHolder().getAdditionalAssignees().isEmpty()) {
            showTopFeedback(LS.fromResId(R.string.Cmn_DlgMsg_NoOptionsForAction), null, null);
        }
        else {
            hideTopFeedback();
        }
    }
}
