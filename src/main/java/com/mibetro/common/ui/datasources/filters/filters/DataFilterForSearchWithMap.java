/*
 * Search filter whose holder also carries a WorkZoneWrapper alongside a pattern that starts empty.
 * Every instance shows a UIFilterForInstantOnlineSearchWithMap, and parcelling is inherited
 * unchanged. The nested factories only fix the holder type.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolderWithMap;
import com.mibetro.common.ui.filters.AbstractUIFilterForOnlineSearch;
import com.mibetro.common.ui.filters.UIFilterForInstantOnlineSearchWithMap;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;

public class DataFilterForSearchWithMap<FilterGeneratorT> extends BaseDataFilterForSearch<SearchPatternDataHolderWithMap, FilterGeneratorT> {

    public DataFilterForSearchWithMap(ParcelReader in) {
        super(in);
    }

    public DataFilterForSearchWithMap(boolean instantSearch, LS placeHolder, FilterGeneratorFactory<SearchPatternDataHolderWithMap, FilterGeneratorT> filterGeneratorFactory, WorkZoneWrapper workZoneWrapper) {
        // The wrapper is stored only inside the new holder; the filter keeps no other reference to
        // it.
        super(instantSearch, placeHolder, new SearchPatternDataHolderWithMap("", workZoneWrapper), filterGeneratorFactory);
    }

    public AbstractUIFilterForOnlineSearch<?> createUIFilterImpl() {
        // The instantSearch flag is not consulted here, so every instance gets this UI.
        return new UIFilterForInstantOnlineSearchWithMap(this, _placeholder);
    }


    public static class OnlineFactory extends BaseOnlineFactory<SearchPatternDataHolderWithMap> {

        /**
         * Private, so only code inside this class can rebuild this factory from a parcel.
         */
        private OnlineFactory(ParcelReader in) {
            super(in);
        }

        public OnlineFactory(String attributeName) {
            super(attributeName);
        }

    }


    public static class DbFactory extends BaseDbFactory<SearchPatternDataHolderWithMap> {

        public DbFactory(ParcelReader in) {
            // Public, unlike the online factory's reader constructor.
            super(in);
        }

        public DbFactory(String dbFieldName) {
            super(dbFieldName);
        }
    }

}
