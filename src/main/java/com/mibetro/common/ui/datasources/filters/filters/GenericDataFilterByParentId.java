/*
 * Provides an abstract filter whose selected value sits in an ObjectWithIdDataHolder and whose
 * possible choices come from a separate list data source. getChoices copies that source's records,
 * sorts them if a comparator is given, and puts the holder's empty item in front when there is
 * one. loadData loads the filter's own data first and then the values source. The values source is
 * written to the parcel after the superclass state, and the parcel constructor reads it back in
 * that same order. Subclasses supply the UI filter and may adjust the empty item through the
 * prepareEmptyItem hook.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.ObjectWithIdDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.utils.ObjectWithId;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GenericDataFilterByParentId<T extends ObjectWithId & MibetroParcelable & Displayable, DataSourceT extends ListDataSource<T, ?>, FilterGeneratorT>
		extends SimpleDataFilter<ObjectWithIdDataHolder<T>, FilterGeneratorT> {

	private DataSourceT _valuesDataSource;

	public GenericDataFilterByParentId(LS xmlAttrName, ObjectWithIdDataHolder<T> dataHolder, DataSourceT valuesDataSource,
			FilterGeneratorFactory<ObjectWithIdDataHolder<T>, FilterGeneratorT> filterGeneratorFactory) {
		super(xmlAttrName, dataHolder, filterGeneratorFactory);
		// getChoices, loadData and writeToParcel all dereference the values source, so a missing
		// one is rejected here rather than failing later.
		if (valuesDataSource == null) throw new IllegalArgumentException("valuesDataSource is null");
		this._valuesDataSource = valuesDataSource;
	}

	public GenericDataFilterByParentId(LS xmlAttrName, T defaultValue, DataSourceT valuesDataSource,
			FilterGeneratorFactory<ObjectWithIdDataHolder<T>, FilterGeneratorT> filterGeneratorFactory) {
		this(xmlAttrName, new ObjectWithIdDataHolder<T>(defaultValue), valuesDataSource, filterGeneratorFactory);
	}

	public GenericDataFilterByParentId(ParcelReader parcel) {
		super(parcel);
		// This must follow super(parcel), because writeToParcel writes the superclass state first
		// and the values source last.
		_valuesDataSource = (DataSourceT) parcel.readMibetroParcelable();
	}

	@Override
	public abstract UIFilter createUIFilter();

	@Override
	public void writeToParcel(ParcelWriter out) {
		super.writeToParcel(out);
		out.writeMibetroParcelable(_valuesDataSource);
	}

	public final List<T> getChoices(Comparator<? super T> comparator) {
		T empty = getDataHolder().getEmptyItem();
		// The hook runs before the null check below, so an override may receive a null empty item.
		prepareEmptyItem(empty, _valuesDataSource);
		// Sorting works on this copy, so the data source's own record list keeps its order.
		List<T> result = new ArrayList<T>(_valuesDataSource.getDataHolder().getRecords());
		if (comparator != null) {
			Collections.sort(result, comparator);
		}
		// Example: records [B, A], a comparator by name and a non-null empty item E give [E, A,
		// B]; the empty item is never sorted and always comes first.
		if (empty == null) {
			return result;
		}
		else {
			List<T> resultWithEmpty = new ArrayList<T>(result.size() + 1);
			resultWithEmpty.add(empty);
			resultWithEmpty.addAll(result);
			return resultWithEmpty;
		}
	}

	public final LS getCurrentSelectionUiText(T currentValue) {
		// A null selection is shown as the not-applicable text instead of a name.
		return currentValue != null ? currentValue.getDisplayableName() : LS.fromResId(R.string.Cmn_Value_NotApplicable);
	}

	public void loadData(boolean forceReload, DataSourceLoadingContext loadingContext) {
		super.loadData(forceReload, loadingContext);
		// The values source loads after the filter's own data and uses the same reload flag.
		loadingContext.loadDataSource(_valuesDataSource, forceReload);
	}

	/**
	 * Does nothing by default; subclasses can fill in the empty item from the values source.
	 */
	public void prepareEmptyItem(T empty, DataSourceT valuesDataSource) {
	}


}
