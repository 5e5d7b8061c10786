/*
 * Concrete best-location data source whose holder is a plain BestLocationDataHolder; all loading
 * and parcelling come from BaseBestLocationDataSource.
 */
package com.mibetro.customerportal.ui.locations;

import com.mibetro.common.serialization.ParcelReader;

public class SimpleBestLocationDataSource extends BaseBestLocationDataSource<BestLocationDataHolder> {
    public SimpleBestLocationDataSource() {
    }


    /**
     * Parcel constructor; the base class restores all of the state.
     */
    private SimpleBestLocationDataSource(ParcelReader reader) {
        super(reader);
    }

    @Override
    public BestLocationDataHolder createEmptyDataHolder() {
        return new BestLocationDataHolder();
    }
}
