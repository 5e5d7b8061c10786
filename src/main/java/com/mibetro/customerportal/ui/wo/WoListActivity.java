/*
 * Shows the signed-in customer's work requests as a server-loaded list, with a header bar that
 * counts applied filters and opens a filter editor. The nested DataSource reads contact
 * preferences and theme settings once, decides which filters the user may change, adds a fixed
 * owner filter when the owner choice is hidden, and saves those flags to a parcel.
 * createDataSource restores saved filter state, or starts fresh when restore fails or the launch
 * intent asks for a reset, then clears any saved value no longer offered. fillItemView draws each
 * row from the item and the current sort choice, and onFillUI refreshes the header and persists a
 * reset state on the first fill.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.FilterByParentServerId;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.activities.lists.EmptyListViewHelper;
import com.mibetro.common.ui.activities.lists.OnlineListFiltersActivity;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.staticdata.ContactPreferences;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WoListActivity extends
		BaseFilteredListActivity<WoListItem, WoListActivity.DataSource, WoListActivity.DataHolder> {
	/**
	 * Intent extra key written by show and read by both init and createDataSource, so the same
	 * launch flag drives both the fresh data source and the later save in onFillUI.
	 */
	private static final String INTENT_RESET_FILTERS_TO_NEEDS_ATTENTION = "resetFiltersToNeedsAttention";
	private TextView _filterStatusLabel;
	private ImageButton _filterStatusEditBtn;
	private View _filterStatusContainer;
	private boolean _resetFiltersToNeedsAttention;

	@Override
	public boolean needShowDataSourceFiltersUI() {
		// Returns false so the base class does not show its own filters UI; filters are edited
		// through the header bar's edit button instead.
		return false;
	}

	/**
	 * Holds permission and theme flags fixed at creation and builds the UI filters from them; the
	 * filter fields stay null until createUiFilters runs, which is why each getter calls
	 * ensureUiFiltersCreated first.
	 */
	public static class DataSource extends
			BaseOnlineListDataSource<WoListItem, WoListMessage, DataHolder> {

		private final boolean _hasCustomerGroups;
		private final boolean _canViewAllRequests;
		private final boolean _canViewCreatedByMeRequests;
		private final boolean _uiFilterByOwnerEnabled;
		private final boolean _showNeedAttention;
		private final boolean _showPmRm;
        private final boolean _showReactive;
        private final boolean _showDeferred;
		private final boolean _showEmergencies;
		private final boolean _canSortByDueDate;
		private final boolean _canSortByScheduledDate;
		private final boolean _showMyWOs;

		private FilterForWoListSorting _filterForWoListSorting;
		private FilterByWoOwnerType _filterByWoOwnerType;
		private FilterByCustomer _filterByCustomer;
		private FilterByWoStatusOrType _filterByWoStatusOrType;

		/**
		 * Must read the flags in exactly the order writeToParcelBeforeFilter writes them,
		 * including showDeferred before showEmergencies and showReactive last; reordering either
		 * side silently swaps flags after a parcel round trip.
		 */
		private DataSource(ParcelReader reader) {
			super(reader);
			_hasCustomerGroups = reader.readBool();
			_canViewAllRequests = reader.readBool();
			_canViewCreatedByMeRequests = reader.readBool();
			_uiFilterByOwnerEnabled = reader.readBool();
			_showNeedAttention = reader.readBool();
			_showPmRm = reader.readBool();
            _showDeferred = reader.readBool();
			_showEmergencies = reader.readBool();
			_canSortByDueDate = reader.readBool();
			_canSortByScheduledDate = reader.readBool();
			_showMyWOs = reader.readBool();
			_showReactive = reader.readBool();
		}

		public DataSource(BaseContext context) {
			ContactPreferences prefs = context.getStaticData().getContactPreferences();
			ThemeSettings ts = context.getThemeSettings();

			_hasCustomerGroups = prefs.hasCustomerGroups();
			_canViewAllRequests = prefs.canViewAllRequests();
			_canViewCreatedByMeRequests = ts.isWoCreationOnBehalfOfEnabled();
			_showMyWOs = ts.showMyWOs();
			// With showMyWOs on, the owner choice is offered if the user may see all requests or
			// those created on their behalf; with it off, both are required. Example: showMyWOs
			// false, canViewAll true, createdByMe false gives false.
			_uiFilterByOwnerEnabled = _showMyWOs
					? _canViewAllRequests || _canViewCreatedByMeRequests
					: _canViewAllRequests && _canViewCreatedByMeRequests;
			_showNeedAttention = ts.isAnyNotificationEnabled();
			_showPmRm = ts.showPmRm();
			_showDeferred = ts.showDeferredWos();
			_showEmergencies = ts.showEmergencies();
			_canSortByDueDate = ts.canViewDueDate();
			_canSortByScheduledDate = ts.isDisplaySchedule();
			// Reactive filtering needs both server support for it and the PM/RM option being
			// shown.
			_showReactive = ServerVersionHelper.isFilterByReactiveSupported(context.getUserData()) && ts.showPmRm();

			// When the owner choice is hidden, a permanent owner filter is sent instead. Tracing
			// the earlier example, showMyWOs false and canViewAll true give ALL; with showMyWOs
			// true and neither permission the value is MY.
			if (!_uiFilterByOwnerEnabled) {
				FilterByWoOwnerType.WoOwnerType ownerType = !_showMyWOs && _canViewAllRequests
						? FilterByWoOwnerType.WoOwnerType.ALL
						: FilterByWoOwnerType.WoOwnerType.MY;
				setPermanentFilters(Collections.singletonList(
						new FilterByParentServerId("ownerType", ownerType.getValue(), Integer.MIN_VALUE)));
			}
		}

		@Override
		public DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}

		@Override
		public WoListMessage createMessage(BaseContext context) {
			return new WoListMessage();
		}

		@Override
		public void writeToParcelBeforeFilter(ParcelWriter writer) {
			super.writeToParcelBeforeFilter(writer);
			writer.writeBool(_hasCustomerGroups);
			writer.writeBool(_canViewAllRequests);
			writer.writeBool(_canViewCreatedByMeRequests);
			writer.writeBool(_uiFilterByOwnerEnabled);
			writer.writeBool(_showNeedAttention);
			writer.writeBool(_showPmRm);
			writer.writeBool(_showDeferred);
			writer.writeBool(_showEmergencies);
			writer.writeBool(_canSortByDueDate);
			writer.writeBool(_canSortByScheduledDate);
			writer.writeBool(_showMyWOs);
			writer.writeBool(_showReactive);
		}

		@Override
		public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
			// Every filter object is built here even when it is not added to the list, so
			// getFilterByWoOwnerType still returns a usable filter when the owner choice is
			// hidden.
			_filterForWoListSorting = new FilterForWoListSorting(_canSortByDueDate, _canSortByScheduledDate);
			_filterByWoOwnerType = new FilterByWoOwnerType(_canViewAllRequests, _canViewCreatedByMeRequests, _showMyWOs);
			_filterByCustomer = new FilterByCustomer();
			_filterByWoStatusOrType = new FilterByWoStatusOrType(_showNeedAttention, _showPmRm, _showDeferred, _showEmergencies, _showReactive);

			// List order sets the order of the filters in the container: customer (only with
			// customer groups), owner (only when enabled), status or type, text search, then
			// sorting.
			List<DataFilterImpl<?, OnlineFilterGenerator>> filters = new ArrayList<>();
			if (_hasCustomerGroups) {
				filters.add(_filterByCustomer);
			}
			if (_uiFilterByOwnerEnabled) {
				filters.add(_filterByWoOwnerType);
			}
			filters.add(_filterByWoStatusOrType);
			filters.add(new FilterByWoTextPattern());
			filters.add(_filterForWoListSorting);

			return new DataFiltersContainer<>(filters);
		}

		@Override
		public void onHandleResponse(DataHolder dataHolder, DataHolder prevDataHolder, BaseContext context, WoListMessage message) {
			super.onHandleResponse(dataHolder, prevDataHolder, context, message);
			// When the server response asks for it, the customer selection is cleared and the
			// filter state is saved at once, so the cleared value is what gets restored next time.
			if (message.isResetCustomerFilter()) {
				_filterByCustomer.getDataHolder().clear();
				this.getUiFilters().saveFiltersStateToSettings(context.getUserSettingsManager(), WoListActivity.class);
			}
		}

		public FilterForWoListSorting getFilterForWoListSorting() {
			ensureUiFiltersCreated();
			return _filterForWoListSorting;
		}

		public FilterByWoOwnerType getFilterByWoOwnerType() {
			ensureUiFiltersCreated();
			return _filterByWoOwnerType;
		}

		public FilterByWoStatusOrType getFilterByWoStatusOrType() {
			ensureUiFiltersCreated();
			return _filterByWoStatusOrType;
		}
	}

	public static class DataHolder extends BaseOnlineListDataHolder<WoListItem> {
		public DataHolder() {
		}

		public DataHolder(ParcelReader reader) {
			super(reader);
		}

		public DataHolder(DataHolder src) {
			super(src);
		}
	}

	/**
	 * Picks the item date that matches the sort choice. Only due-date sorting with applyColor
	 * yields the coloured text from DueDateHelper; an empty date gives an empty string, and a
	 * non-date sort such as WO_NUMBER throws.
	 */
	private CharSequence getFormattedDateForSortBy(WoListItem item, FilterForWoListSorting.SortBy sortBy, boolean applyColor) {
		if (sortBy == FilterForWoListSorting.SortBy.DATE_DUE_BY && applyColor) {
			return DueDateHelper.getColoredDueDate(getContext(), item.getDateDue(), item.getWoStatus());
		} else {
			DateWithTimezone dateToUse;
			switch (sortBy) {
				case DATE_CREATED: dateToUse = item.getDateCreated(); break;
				case DATE_DUE_BY: dateToUse = item.getDateDue(); break;
				case DATE_SCHEDULED: dateToUse = item.getDateStart(); break;
				default:
					throw new IllegalArgumentException("Unexpected sortBy parameter: only for date-based sorting");
			}
			return dateToUse.isEmpty() ? "" : getString(DateTools.formatDate(dateToUse));
		}
	}

	/**
	 * Returns start and end texts for the fourth row line. Date sorts put the request number first
	 * and the coloured sort date last; number sort puts the plain creation date first and the
	 * number last, so the sorted value always sits at the end.
	 */
	private Pair getLine4Texts(WoListItem item, FilterForWoListSorting.SortBy sortBy) {
		String woNumber = item.getWoNumber();
		switch (sortBy) {
			case DATE_CREATED:
			case DATE_SCHEDULED:
			case DATE_DUE_BY: return new Pair<>(woNumber, getFormattedDateForSortBy(item, sortBy, true));
			case WO_NUMBER: return new Pair<>(getFormattedDateForSortBy(item, FilterForWoListSorting.SortBy.DATE_CREATED, false), woNumber);
		}

		// Reached for any sort value the switch does not list, since the switch has no default
		// branch.
		throw new IllegalArgumentException("Unexpected sortBy parameter");
	}

	/**
	 * Checks in priority order: on hold, then cancelled, then the final timeline step; a resource
	 * id of 0 means no overlay and yields null.
	 */
	private Drawable getStatusIconDrawable(WoListItem woListItem) {
		int iconResId = 0;
		if (woListItem.getWoStatus() == WoStatus.OnHold) {
			iconResId = R.drawable.ic_requests_pause;
		} else if (woListItem.getWoStatus() == WoStatus.Cancelled) {
			iconResId = R.drawable.ic_requests_cancel;
		} else if (woListItem.getCurrentTimeLineStepType().isLastStep(getContext().getThemeSettings())) {
			iconResId = R.drawable.ic_requests_check_mark;
		}

		return iconResId == 0 ? null : ContextCompat.getDrawable(this, iconResId);
	}

	@Override
	public DataSource createDataSource(Intent intent) {
		// Builds a data source, then tries to load saved filter state into it; if restore reports
		// failure, the partly restored object is replaced by a fresh one with default filters.
		DataSource ds = new DataSource(getContext());
		if (!ds.getUiFilters().restoreFiltersStateFromSettings(getContext().getUserSettingsManager(), WoListActivity.class)) {
			ds = new DataSource(getContext());
		}
		// A launch with the reset flag discards any restored state and starts again from the
		// defaults; onFillUI later saves that state.
		if (intent.getBooleanExtra(INTENT_RESET_FILTERS_TO_NEEDS_ATTENTION, false)) {
			ds = new DataSource(getContext());
		}
		// Saved values may no longer be offered after permissions or theme settings change, so
		// each filter whose stored value is not in its available values is cleared.
		FilterByWoOwnerType woOwnerTypeFilter = ds.getFilterByWoOwnerType();
		if (!woOwnerTypeFilter.getAvailableValues().contains(woOwnerTypeFilter.getDataHolder().getValue())) {
			woOwnerTypeFilter.getDataHolder().clear();
		}

		FilterByWoStatusOrType woStatusOrTypeFilter = ds.getFilterByWoStatusOrType();
		if (!woStatusOrTypeFilter.getAvailableValues().contains(woStatusOrTypeFilter.getDataHolder().getValue())) {
			woStatusOrTypeFilter.getDataHolder().clear();
		}

		FilterForWoListSorting sortingFilter = ds.getFilterForWoListSorting();
		if (!sortingFilter.getAvailableValues().contains(sortingFilter.getDataHolder().getValue())) {
			sortingFilter.getDataHolder().clear();
		}
		return ds;
	}

	@Override
	public View createItemView(LayoutInflaterWrapper layoutInflater) {
		return layoutInflater.inflate(R.layout.activity_wo_list_item, null);
	}

	@Override
	public void createUI() {
		super.createUI();
		// The filter status bar is inflated once and kept in fields so onFillUI can update its
		// label and button on every fill.
		_filterStatusContainer = LayoutInflaterWrapper.getInstance(this).inflate(R.layout.component_filter_status_bar, null);
		_filterStatusLabel = (TextView) _filterStatusContainer.findViewById(R.id.filter_status_label);
		_filterStatusEditBtn = (ImageButton) _filterStatusContainer.findViewById(R.id.filter_status_edit_btn);
		// Clears existing list headers first so that the status bar is the only header view.
		clearListHeaderViews();
		addListHeaderView(_filterStatusContainer);
	}

	@Override
	public void fillItemView(View convertView, WoListItem item) {
		String flagName = item.getRunFlagName(getContext());
		boolean isNeedAttentionNotification = item.isNeedsAttention(getContext());
		// The flag icon is passed to the status drawable only when the item needs attention;
		// otherwise null is passed.
		NotificationType flagIcon = NotificationType.fromRunFlagId(item.getRunFlagId());

		ImageView icon = (ImageView) convertView.findViewById(R.id.wo_list_item_icon);
		final WoListItemStatusDrawable statusDrawable = new WoListItemStatusDrawable(this,
				item.getTintColorResId(),
				item.getCompletionPercentage(getContext().getThemeSettings()),
				!isNeedAttentionNotification ? null : flagIcon,
				getStatusIconDrawable(item));
		icon.setImageDrawable(statusDrawable);

		//first line
		TextView line1 = (TextView) convertView.findViewById(R.id.wo_list_item_line1);
		LS line1Text = DetailsWoTimelineSection.getWoAssetAndTaskDescriptionText(getContext().getThemeSettings().isDisplayWorkZone(), item.isMultiItem(), item.getWorkZoneName(), item.getAssetName(), item.getTaskName());
		line1.setText(getString(line1Text));

		// second line
		TextView line2 = (TextView) convertView.findViewById(R.id.wo_list_item_line2);
		// The second line reads "step: value", where the value is the run flag name when the item
		// needs attention and the status name otherwise.
		String line2Text = getString(LS.fromFormatString(
				"{0}: {1}"
				, item.getCurrentTimeLineStepType().getDisplayableName()
				, !isNeedAttentionNotification ? item.getWoStatusName() : flagName));
		line2.setText(line2Text);

		// third line
		TextView line3 = (TextView) convertView.findViewById(R.id.wo_list_item_line3);
		// The assignee line is hidden unless the theme shows the primary assignee, and falls back
		// to the unassigned label when the name is empty.
		line3.setVisibility(!getContext().getThemeSettings().isDisplayPrimaryAssignee() ? View.GONE : View.VISIBLE);
		line3.setText(Tools.isEmpty(item.getAssigneeName()) ? getStringFromResId(R.string.Wo_CellValue_Unassigned) : item.getAssigneeName());

		// fourth line
		Pair line4Texts = getLine4Texts(item, getDataSource().getFilterForWoListSorting().getDataHolder().getValue());
		TextView line4Start = (TextView) convertView.findViewById(R.id.wo_list_item_line4_start);
		line4Start.setText((CharSequence) line4Texts.first);
		TextView line4End = (TextView) convertView.findViewById(R.id.wo_list_item_line4_end);
		line4End.setText((CharSequence) line4Texts.second);
	}

	@Override
	public EmptyListViewHelper getEmptyListViewHelper() {
		return EmptyListViewHelper.getDefaultHelper(this, true);
	}

	@Override
	public boolean hasBottomNavigation() {
		return true;
	}

	@Override
	public boolean isSafeAfterReLoginActivity() {
		return true;
	}

	@Override
	public void onClick(WoListItem item) {
		WoTimelineActivity.show(this, item.getServerId(), true);
	}

	@Override
	public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		menuBuilder.addRefreshMenuItem();
	}

	@Override
	public void onFillUI(DataHolder data) {
		super.onFillUI(data);
		// The label reads as "Filters applied: N", using the count of applied filters from the
		// data source.
		_filterStatusContainer.setVisibility(View.VISIBLE);
		_filterStatusLabel.setText(getString(
				LS.fromFormatString(
						"{0}: {1}",
						LS.fromResId(R.string.Cmn_Value_FiltersApplied),
						LS.formatInteger(getDataSource().getUiFilters().getAppliedFiltersCount())
				)));

		// The click listener is set again on each fill, so it opens the filter editor for
		// whichever data source is current.
		_filterStatusEditBtn.setOnClickListener(new SafeClickListener() {
			@Override
			public void handle() {
				OnlineListFiltersActivity.show(WoListActivity.this, getDataSource());
			}
		});

		// Only on the first persistent fill after a reset launch is the fresh filter state saved,
		// so the reset replaces the stored settings instead of being lost on the next restore.
		if (isFirstFillUIPersistent() && _resetFiltersToNeedsAttention) {
			getDataSource().getUiFilters().saveFiltersStateToSettings(getContext().getUserSettingsManager(), WoListActivity.class);
		}
	}

	@Override
	public TitleProvider<? super DataHolder> getTitleProvider() {
		return new TitleProvider<DataHolder>() {
			@Override
			public CompositeTitle getScreenTitle(MibetroContext mibetroContext) {
				return new CompositeTitle(LS.fromResId(R.string.Cmn_Value_Requests));
			}

			// Adds a subtitle with the time the list was last loaded, taken from the data source's
			// loaded timestamp.
			@Override
			public CompositeTitle getScreenTitle(MibetroContext mibetroContext, DataHolder data) {
				return new CompositeTitle(LS.fromResId(R.string.Cmn_Value_Requests),
						LS.fromResId(R.string.Cmn_ScrTitle_LoadedTimestampSubtitle_1,
								DateTools.formatTime(new DateWithTimezone(getDataSource().getLoadedTimestamp()))));
			}
		};
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		setSwipeRefreshEnabled(true);
		// Keeps the launch flag for onFillUI; createDataSource reads the same extra from its own
		// intent argument.
		_resetFiltersToNeedsAttention = intent.getBooleanExtra(INTENT_RESET_FILTERS_TO_NEEDS_ATTENTION, false);
	}

	/**
	 * Starts this screen; passing true makes it open with default filters and save them over the
	 * stored ones.
	 */
	public static void show(BaseActivity currentActivity, boolean resetFiltersToNeedsAttention) {
		Intent intent = new Intent(currentActivity, WoListActivity.class);
		intent.putExtra(INTENT_RESET_FILTERS_TO_NEEDS_ATTENTION, resetFiltersToNeedsAttention);
		currentActivity.startActivity(intent);
	}

	@Override
	public void onOkResult(int requestCode, Intent data) {
		super.onOkResult(requestCode, data);
		// Hands the filter editor's result to updateDataSource so edited filters are applied to
		// this screen's data source.
		OnlineListFiltersActivity.updateDataSource(this, data, requestCode);
	}
}
