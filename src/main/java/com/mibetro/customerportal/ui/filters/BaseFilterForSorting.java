/*
 * Defines an abstract sort filter whose data holder holds both the chosen enum value and a sort
 * direction, plus a nested factory that turns that holder into a message filter. The filter never
 * counts as applied, gives the UI a sorting-specific UI filter, and lists directions from the
 * direction holder's enum values. BaseOnlineFactory returns a generator that captures the holder
 * and reads the sort id (from the subclass's getSortById) and the direction only when
 * createMessageFilter runs, so later changes to the holder show up in the next message.
 */
package com.mibetro.customerportal.ui.filters;

import com.mibetro.common.Displayable;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.FilterForSorting;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.data.SortingDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByEnum;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterForSorting;

import java.util.Arrays;
import java.util.List;

public abstract class BaseFilterForSorting<EnumT extends Enum<EnumT> & Displayable> extends
		BaseDataFilterByEnum<EnumT, SortingDataHolder<EnumT>, OnlineFilterGenerator> {

	public BaseFilterForSorting(LS nameAttribute, SortingDataHolder<EnumT> emptyDataHolder,
			FilterGeneratorFactory<SortingDataHolder<EnumT>, OnlineFilterGenerator> onlineFilterFactory) {
		super(nameAttribute, emptyDataHolder, onlineFilterFactory, null);
	}

	public BaseFilterForSorting(ParcelReader parcelIs) {
		super(parcelIs);
	}

	@Override
	public boolean countAsApplied() {
		// Returning false keeps sorting out of the applied-filter count, whatever sort or
		// direction is chosen.
		return false;
	}

	@Override
	public UIFilter createUIFilter() {
		return new UIFilterForSorting(this);
	}

	public List<SortingDataHolder.SortDirection> getAvailableSortDirectionValues() {
		// Arrays.asList wraps the array in a fixed-size list, so add or remove on the result
		// throws UnsupportedOperationException.
		return Arrays.asList(getDataHolder().getSortDirectionDataHolder().getEnumValues());
	}

	public static abstract class BaseOnlineFactory<EnumT extends Enum<EnumT> & Displayable> implements
			OnlineFilterGeneratorFactory<SortingDataHolder<EnumT>> {

		/**
		 * The factory has no fields, so this constructor, the parcel constructor and writeToParcel
		 * all do nothing; they must stay symmetric if state is ever added.
		 */
		public BaseOnlineFactory() {
		}

		public BaseOnlineFactory(ParcelReader parcelIs) {
		}

		@Override
		public void writeToParcel(ParcelWriter parcelOs) {
		}

		@Override
		public OnlineFilterGenerator getFilterGenerator(final BaseContext context,
				final SortingDataHolder<EnumT> dataHolder) {
			// The anonymous generator keeps a reference to dataHolder, not a copy of its values.
			return new OnlineFilterGenerator() {
				@Override
				public MessageFilter createMessageFilter() {
					// The direction holder's current SortDirection is unwrapped once more to its
					// plain value before it goes into the message filter.
					return new FilterForSorting(getSortById(dataHolder),
							dataHolder.getSortDirectionDataHolder().getValue().getValue()/* direction value*/);
				}
			};
		}

		/**
		 * Subclasses map the holder's chosen enum value to the integer sort id passed to
		 * FilterForSorting.
		 */
		public abstract int getSortById(SortingDataHolder<EnumT> dataHolder);
	}
}
