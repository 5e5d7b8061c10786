/*
 * Static builders for three portal list filters. The postal-code and provider-name filters are
 * pattern filters whose online factories use the keys "zip" and "searchValue". The service filter
 * is a parent-server-id filter keyed by "serviceId", whose editor opens ServicesListActivity; that
 * screen returns the chosen service under INTENT_SERVER_OBJ_RESULT.
 */
package com.mibetro.customerportal.ui.filters;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByPattern;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.filters.SimpleUIFilterEditorByServerParentId;
import com.mibetro.common.ui.filters.UIFilterByParentServerId;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.customerportal.R;

public class OnlineFiltersFactory extends CommonOnlineFiltersFactory {

	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByPostalCode() {
		return new DataFilterByPattern<>(
				LS.fromResId(R.string.Wo_CellTitle_PostalCode),
				LS.fromResId(R.string.Wo_Hint_PostalCode),
				new DataFilterByPattern.OnlineFactory("zip")
		);
	}

	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByProviderName() {
		return new DataFilterByPattern<>(
				LS.fromResId(R.string.Wo_CellTitle_ServiceProName),
				LS.fromResId(R.string.Wo_Hint_ServiceProName),
				new DataFilterByPattern.OnlineFactory("searchValue")
		);
	}

	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByProviderService(IdAndName initialValue) {
		// The editor only decides which screen picks the value; the filter's title, key and
		// starting value are passed separately.
		UIFilterByStockLocationEditor editor = new UIFilterByStockLocationEditor();
		return createFilterByParentServerId(
				LS.fromResId(R.string.Wo_CellTitle_Service),
				"serviceId",
				initialValue,
				editor
		);
	}

	public static class UIFilterByStockLocationEditor extends SimpleUIFilterEditorByServerParentId {

		public UIFilterByStockLocationEditor() {
		}

		/**
		 * Restores only the base editor's state, since this class adds no fields.
		 */
		private UIFilterByStockLocationEditor(ParcelReader r) {
			super(r);
		}

		@Override
		public Intent createEditIntent(UIFilterByParentServerId filter, Context context) {
			// The intent carries no extras; ServicesListActivity ignores the incoming intent and
			// loads the full list itself.
			return new Intent(context, ServicesListActivity.class);
		}
	}
}
