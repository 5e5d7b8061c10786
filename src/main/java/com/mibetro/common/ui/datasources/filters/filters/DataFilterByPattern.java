/*
 * Concrete pattern filter that starts with an empty pattern and shows a UIFilterByPattern with its
 * placeholder. Its nested factories only fix the holder type of the base factories.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByPattern;

public final class DataFilterByPattern<FilterGeneratorT> extends BaseDataFilterByPattern<SearchPatternDataHolder, FilterGeneratorT> {

    public DataFilterByPattern(LS filterName, LS placeholder,
                               FilterGeneratorFactory<SearchPatternDataHolder, FilterGeneratorT> filterGeneratorFactory) {
        // Each new filter starts with the empty string, so it holds no pattern until the UI sets
        // one.
        super(filterName, placeholder, new SearchPatternDataHolder(""), filterGeneratorFactory);
    }

    public DataFilterByPattern(ParcelReader in) {
        super(in);
    }

    public UIFilter createUIFilter() {
        // Parcelling is fully inherited, since this class adds no state of its own.
        return new UIFilterByPattern(this, _placeholder);
    }

    public static class OnlineFactory extends BaseOnlineFactory<SearchPatternDataHolder> {

        /**
         * Private, so only code inside this class can rebuild this factory from a parcel, unlike
         * the public reader constructor of DbFactory.
         */
        private OnlineFactory(ParcelReader in) {
            super(in);
        }

        public OnlineFactory(String attributeName) {
            super(attributeName);
        }

    }


    public static class DbFactory extends BaseDbFactory<SearchPatternDataHolder> {

        public DbFactory(ParcelReader in) {
            super(in);
        }

        public DbFactory(String dbFieldName) {
            super(dbFieldName);
        }
    }

}
