/*
 * Filters on one entry of static data described by a StaticDataFilterModel. The model supplies the
 * empty item's name that seeds the IdAndNameDataHolder, and it is passed on to the
 * UIFilterByStaticData. The model is parcelled after the superclass state.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByStaticData;
import com.mibetro.corrigonet.staticdata.StaticData;

public class DataFilterByStaticData<T extends StaticData, FilterGeneratorT>
        extends SimpleDataFilter<IdAndNameDataHolder, FilterGeneratorT> {

    private StaticDataFilterModel<T> _filterModel;

    public DataFilterByStaticData(LS filterName, StaticDataFilterModel<T> filterModel,
                                  FilterGeneratorFactory<IdAndNameDataHolder, FilterGeneratorT> filterGeneratorFactory) {
        // filterModel is dereferenced here before it is stored, so a null model throws
        // NullPointerException.
        super(filterName, IdAndNameDataHolder.createFromString(filterModel.getEmptyItemName()), filterGeneratorFactory);
        _filterModel = filterModel;
    }

    /**
     * Private; reads the model after super(in), in the order writeToParcel writes it.
     */
    private DataFilterByStaticData(ParcelReader in) {
        super(in);
        _filterModel = in.readMibetroParcelable();
    }

    public UIFilter createUIFilter() {
        return new UIFilterByStaticData<T>(this, _filterModel);
    }

    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_filterModel);
    }

}
