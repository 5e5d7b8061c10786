/*
 * A picker screen that loads every service in one unpaginated "ServiceSpecialtyList" request and
 * returns the tapped item under SimpleUIFilterEditorByServerParentId.INTENT_SERVER_OBJ_RESULT, the
 * key the service filter's editor reads. A fixed header row, a fake item labelled with the
 * all-services string, comes first, so picking it returns that fake item rather than a loaded
 * service. Service maps the JSON attributes "wonServiceId" and "name" onto the base id and display
 * name.
 */
package com.mibetro.customerportal.ui.filters;

import android.content.Intent;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.filters.SimpleUIFilterEditorByServerParentId;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

public class ServicesListActivity extends
		BaseFilteredListActivity<ServicesListActivity.Service, ServicesListActivity.DataSource,
				SimpleOnlineListDataHolder<ServicesListActivity.Service>> {

	@Override
	public BackButtonStyle getBackButtonStyle() {
		return BackButtonStyle.BACK_CLOSE;
	}

	@Override
	public Service getAlwaysHeaderItem() {
		// A new fake item is built on each call; it is not one of the loaded services.
		return Service.createFakeItem(LS.fromResId(R.string.Wo_CellValue_AllServices));
	}

	@Override
	public TitleProvider<? super SimpleOnlineListDataHolder<Service>> getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_CellTitle_Service);
	}

	@Override
	public void onClick(Service item) {
		finishWithOK(IntentHelper.createWithExtra(
				SimpleUIFilterEditorByServerParentId.INTENT_SERVER_OBJ_RESULT, item));
	}

	@Override
	public DataSource createDataSource(Intent incomingIntent) {
		// The incoming intent is ignored, because the request needs no arguments.
		return new DataSource();
	}

	public static class DataSource
			extends BaseOnlineListDataSource<Service, ServicesListMessage, SimpleOnlineListDataHolder<Service>> {

		public DataSource() {
		}

		/**
		 * Restores only base state, because this data source adds no fields.
		 */
		private DataSource(ParcelReader is) {
			super(is);
		}

		@Override
		public boolean isPaginationSupported() {
			// With pagination off, the whole list comes from a single request and no further pages
			// are fetched.
			return false;
		}

		@Override
		public ServicesListMessage createMessage(BaseContext baseContext) {
			return new ServicesListMessage();
		}

		@Override
		public SimpleOnlineListDataHolder<Service> createEmptyDataHolder() {
			// Each call hands back a new holder with no items.
			return new SimpleOnlineListDataHolder<Service>();
		}
	}

	public static class ServicesListMessage extends SimpleOnlineListMessage<Service> {

		public ServicesListMessage() {
			// Arguments are the request name, the item class built per entry, and the JSON key
			// holding the service array.
			super("ServiceSpecialtyList", Service.class, "services");
		}
	}

	public static class Service extends BaseOnlineListDataObject {

		public Service(ParcelReader is) {
			super(is);
		}

		public Service() {
		}

		/**
		 * Labels the item through initFakeItem instead of JSON, and the result serves as the
		 * header row.
		 */
		public static Service createFakeItem(LS nameAttribute) {
			Service fakeItem = new Service();
			fakeItem.initFakeItem(nameAttribute);
			return fakeItem;
		}

		@Override
		public String getIdAttribute() {
			// The base class reads each service's id from this JSON attribute and its name from
			// "name".
			return "wonServiceId";
		}

		@Override
		public String getDisplayableNameAttribute() {
			return "name";
		}
	}
}
