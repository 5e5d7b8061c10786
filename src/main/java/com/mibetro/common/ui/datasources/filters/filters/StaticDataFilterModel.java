package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.staticdata.StaticData;
import com.mibetro.corrigonet.staticdata.StaticDataManager.SortBy;
import com.mibetro.customerportal.R;

import java.util.List;

/**
 * Base model for data filters that operate with static data 
 *
 * @param <T>   StaticData subclass
 */
public class StaticDataFilterModel<T extends StaticData> implements MibetroParcelable {

    private Class<T> _clazz;
    private SortBy _sortBy;

    /**
     * Creates model to get items from static data based on class. Sorts result
     * list using DisplayAs field.
     *
     * @param clazz static data type 
     */
    public StaticDataFilterModel(Class<T> clazz) {
        this(clazz, SortBy.DisplayAs);
    }

    /**
     * Contructor with explicit sorting parameter.
     *
     * @param clazz suttable StaticData subclass
     * @param sortBy value of this enum defines how the result list is sorted
     */
    public StaticDataFilterModel(Class<T> clazz, SortBy sortBy){
        this._clazz = clazz;
        this._sortBy = sortBy;
    }

    /**
     * Creates an instance of this class based on parcelable information.
     *
     * @param parcel the parcelable containing filter's data after state save 
     */
    public StaticDataFilterModel(ParcelReader parcel) {
        // The read order must match writeToParcel: the class first, then the sort order.
        _clazz = parcel.readSerializedClassObject();
        _sortBy = (SortBy) parcel.readSerializable();
    }

    public void writeToParcel(ParcelWriter out) {
        out.writeSerializedClassObject(_clazz);
        out.writeSerializable(_sortBy);
    }

    /**
     * Loads all StaticData objects of this model's type, sorted as configured.
     *
     * @param loadingContext the context of data loading process (includes access
     *                           to static data)
     * @param priorFilters  a list of already applied filters passed to the loader
     * @return list of StaticData objects
     */
    public List<T> loadStaticDataList(DataSourceLoadingContext loadingContext,
                                            List<DataFilterImpl<?, DbFilterGenerator>> priorFilters) {
        // Prior filters and sorting are handed to the static data access, so the result order
        // follows _sortBy.
        return loadingContext.getStaticData().getAll(_clazz, priorFilters, _sortBy);
    }

    /**
     * Builds a blank instance of _clazz through Tools.newInstance. It stands for the entry
     * labelled by getEmptyItemName.
     */
    public T getEmptyItem() {
        return Tools.newInstance(_clazz);
    }

    /**
     * The label shown for the empty item, meaning no restriction by this filter.
     */
    public LS getEmptyItemName() {
        return LS.fromResId(R.string.Cmn_Value_All);
    }

    /**
     * Query builder over the table of _clazz, whose ids are Integer.
     */
    public QueryBuilder<T, Integer> getQueryBuilder(DataSourceLoadingContext loadingContext) {
        return loadingContext.getDBHelper().queryBuilder(_clazz);
    }

    public IdAndName idAndNameFromStaticData(T sd) {
        return new IdAndName(sd);
    }

}
