/*
 * A list screen for picking a customer or customer group as the value of a FilterByCustomer,
 * loaded by the "SearchCustomerByContact" request with an always-on instant search. init reads the
 * filter from the intent, its empty item becomes the fixed header row, and a click returns the
 * chosen CustomerInfo under INTENT_SELECTED_ITEM through finishWithOK. The theme's display-address
 * flag is read twice: once into DataSource, where it picks the search hint and is parceled, and
 * again in fillItemView to decide address visibility per row. CustomerInfo fills its name and id
 * from JSON attributes and adds actor type and address.
 */
package com.mibetro.customerportal.ui.filters;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.corrigonet.data.ActorType;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.AddressWrapper;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.wo.FilterByCustomer;

public class FilterByCustomerListActivity extends
		BaseFilteredListActivity<FilterByCustomerListActivity.CustomerInfo, FilterByCustomerListActivity.DataSource,
				SimpleOnlineListDataHolder<FilterByCustomerListActivity.CustomerInfo>>
{
	/**
	 * Key under which the caller must put the FilterByCustomer; init reads it back.
	 */
	public static final String INTENT_FILTER = "dataFilter";
	public static final String INTENT_SELECTED_ITEM = "selectedItem";

	/**
	 * Set in init; getAlwaysHeaderItem dereferences it, so init must run first and the intent must
	 * carry the filter, or a NullPointerException follows.
	 */
	private FilterByCustomer _dataFilter;

	public FilterByCustomerListActivity() {
		super(R.layout.activity_online_list_no_search, R.layout.activity_wrapper_list_with_search);
	}

	@Override
	public DataSource createDataSource(Intent incomingIntent) {
		// The flag is copied into the DataSource so it survives when the source is parceled and
		// restored.
		final boolean displayAddress = getContext().getThemeSettings().isDisplayAddress();
		return new DataSource(displayAddress);
	}

	@Override
	public BackButtonStyle getBackButtonStyle() {
		return BackButtonStyle.BACK_CLOSE;
	}

	@Override
	public boolean isSearchToggleAvailable() {
		return false;
	}

	@Override
	public StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_FilterByCustomer);
	}

	@Override
	public void init(Intent incomingIntent) {
		super.init(incomingIntent);
		// The extra is cast directly, so an extra of another type under this key throws
		// ClassCastException.
		_dataFilter = (FilterByCustomer)IntentHelper.getParcelableExtra(incomingIntent, INTENT_FILTER);
	}

	@Override
	public CustomerInfo getAlwaysHeaderItem() {
		// The header row is built from the filter's empty item and gets only an id and a name,
		// leaving actor type and address null, so fillItemView hides both the type label and the
		// address for it.
		return new CustomerInfo(getContext(), _dataFilter.getDataHolder().getEmptyItem());
	}

	@Override
	public void onClick(CustomerInfo item) {
		finishWithOK(IntentHelper.createWithExtra(INTENT_SELECTED_ITEM, item));
	}

	@Override
	public void fillItemView(View itemView, CustomerInfo item) {

		TextView type = (TextView)itemView.findViewById(R.id.activity_customers_list_item_type);
		TextView name = (TextView)itemView.findViewById(R.id.activity_customers_list_item_name);
		TextView address = (TextView)itemView.findViewById(R.id.activity_customers_list_item_address);

		final boolean displayAddress = getContext().getThemeSettings().isDisplayAddress();

		// Any type other than CUSTOMER, null included, picks the group title; the null case is
		// then hidden by the visibility line below.
		int ids = item.getActorType() == ActorType.CUSTOMER
				? R.string.Wo_CellTitle_Customer : R.string.Preferences_CellTitle_CustomerGroup;
		type.setText(getStringFromResId(ids));
		type.setVisibility(item.getActorType() == null ? View.GONE : View.VISIBLE);

		name.setText(getString(item.getDisplayableName()));

		address.setText(item.getAddressWrapper() == null ? null : item.getAddressWrapper().getFull());
		// The address shows only when the theme flag is on, the wrapper exists and its full text
		// is non-empty.
		address.setVisibility(displayAddress && item.getAddressWrapper() != null
				&& !Tools.isEmpty(item.getAddressWrapper().getFull()) ?
				View.VISIBLE : View.GONE);
	}

	@Override
	public View createItemView(LayoutInflaterWrapper layoutInflater) {
		return layoutInflater.inflate(R.layout.activity_customers_list_item, null);
	}

	public static class DataSource
			extends BaseOnlineListDataSourceWithSimpleDataHolder<CustomerInfo, CustomerListMessage> {

		/**
		 * Written after the base data in writeToParcelBeforeFilter and read back in the same
		 * position in the parcel constructor.
		 */
		private final boolean _displayAddress;

		public DataSource(boolean displayAddress) {
			_displayAddress = displayAddress;
		}

		public DataSource(ParcelReader is) {
			super(is);
			// Must be read after super(is) consumes the base data, mirroring the write order in
			// writeToParcelBeforeFilter.
			_displayAddress = is.readBool();
		}

		@Override
		public boolean isSearchAlwaysActive() {
			return true;
		}

		@Override
		public void writeToParcelBeforeFilter(ParcelWriter os) {
			super.writeToParcelBeforeFilter(os);
			os.writeBool(_displayAddress);
		}

		@Override
		public DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
			// With the address flag on, the search hint tells the user that addresses can be
			// searched too.
			return DataFiltersContainer.createSearch(CommonOnlineFiltersFactory.createInstantSearchFilter(
					_displayAddress
							? LS.fromResId(R.string.Location_Hint_SearchAddress)
							: LS.fromResId(R.string.Location_Hint_Search)));
		}

		@Override
		public CustomerListMessage createMessage(BaseContext baseContext) {
			return new CustomerListMessage();
		}
	}

	public static class CustomerListMessage extends SimpleOnlineListMessage<CustomerInfo> {

		public CustomerListMessage() {
			// Arguments are the request name, the item class to build per entry, and the JSON key
			// holding the item array.
			super("SearchCustomerByContact", CustomerInfo.class, "items");
		}
	}

	public static class CustomerInfo extends BaseOnlineListDataObject {

		private ActorType _actorType;
		private AddressWrapper _addressWrapper;

		/**
		 * Used only for the header row; actor type and address stay null.
		 */
		public CustomerInfo(BaseContext context, FilterByCustomer.CustomerInfoWrapper dataHolderValue) {
			setServerId(dataHolderValue.getId());
			setDisplayableName(context.getString(dataHolderValue.getDisplayableName()));
		}

		public CustomerInfo(ParcelReader is) {
			super(is);
			// Read order must match writeToParcel: base fields, then actor type, then address.
			_actorType = (ActorType)is.readSerializable();
			_addressWrapper = (AddressWrapper)is.readSerializable();
		}

		public CustomerInfo() {
		}

		public ActorType getActorType() {
			return _actorType;
		}

		public AddressWrapper getAddressWrapper() {
			return _addressWrapper;
		}

		@Override
		public void writeToParcel(ParcelWriter os) {
			super.writeToParcel(os);
			os.writeSerializable(_actorType);
			os.writeSerializable(_addressWrapper);
		}

		@Override
		public String getIdAttribute() {
			// The base class reads the item id from this JSON attribute and the display name from
			// "displayAs".
			return "actorId";
		}

		@Override
		public String getDisplayableNameAttribute() {
			return "displayAs";
		}

		@Override
		public void updateFromJson(JsonNodeParser parser) {
			super.updateFromJson(parser);
			// The integer "actorTypeId" is mapped to an ActorType through fromInt.
			_actorType = ActorType.fromInt(parser.getInteger("actorTypeId"));
			// A new wrapper is created on every JSON update, so rows parsed from JSON always have
			// a non-null wrapper and the address then hides only when getFull is empty.
			_addressWrapper = new AddressWrapper(parser.getChildNodeParser("address"));
		}
	}
}
