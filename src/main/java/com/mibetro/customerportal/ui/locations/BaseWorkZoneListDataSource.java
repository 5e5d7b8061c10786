/*
 * Loads a work zone list online and records the counts from the response in its data holder.
 * Before the list request, loadDataBeforeList blocks for a GPS fix when location permission has
 * been set and no location is cached yet. The fix is kept in _location and returned by
 * getLocation. The location and the permission flag are parcelled before the filter state and read
 * back in the same order.
 */
package com.mibetro.customerportal.ui.locations;

import android.location.Location;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.corrigonet.gps.BaseGpsResultProcessor;
import com.mibetro.corrigonet.gps.GpsLocation;
import com.mibetro.corrigonet.gps.SyncLocationResultProcessor;

public abstract class BaseWorkZoneListDataSource<DataHolderT extends BaseWorkZoneListDataHolder> extends BaseOnlineListDataSource<WorkZone, WorkZoneListMessage, DataHolderT> {

    private boolean _hasLocationPermission = false;
    private Location _location;

    /**
     * Returns null until a fix has been obtained or restored from a parcel.
     */
    public Location getLocation() {
        return _location;
    }

    //================================= Parcelable ====================================

    public BaseWorkZoneListDataSource() {}

    public BaseWorkZoneListDataSource(ParcelReader reader) {
        super(reader);
        // The read order mirrors writeToParcelBeforeFilter: location first, then the permission
        // flag.
        _location = reader.readParcelable();
        _hasLocationPermission = reader.readBool();
    }

    //============================ BaseOnlineListDataSource ==============================

    @Override
    public void loadDataBeforeList(boolean forceReload, DataSourceLoadingContext loadingContext) {
        super.loadDataBeforeList(forceReload, loadingContext);
        // Once a fix is cached, later loads reuse it, even with forceReload.
        if (_location == null && _hasLocationPermission) {
            BaseGpsResultProcessor gpsResultProcessor = new SyncLocationResultProcessor(loadingContext);
            GpsLocation.getLocation(loadingContext.getAndroidContext(), gpsResultProcessor, SyncLocationResultProcessor.GPS_FIX_INTERVAL);
            // A null result leaves _location null, so the next load tries again.
            _location = gpsResultProcessor.waitForLocation(SyncLocationResultProcessor.GPS_FIX_INTERVAL);
        }
    }

    @Override
    public void onHandleResponse(DataHolderT resDataHolder, DataHolderT copyFromHolder, BaseContext context, WorkZoneListMessage requestMessage) {
        super.onHandleResponse(resDataHolder, copyFromHolder, context, requestMessage);
        // The counts come from response attributes parsed by WorkZoneListMessage, not from the
        // size of the returned list.
        resDataHolder.setAvailableWorkZonesCount(requestMessage.getAvailableWorkZonesCount());
        resDataHolder.setMappableWorkZonesCount(requestMessage.getMappableWorkZonesCount());
    }


    public void setHasLocationPermission(boolean hasLocationPermission) {
        _hasLocationPermission = hasLocationPermission;
    }

    @Override
    public void writeToParcelBeforeFilter(ParcelWriter writer) {
        super.writeToParcelBeforeFilter(writer);
        writer.writeParcelable(_location, 0);
        writer.writeBool(_hasLocationPermission);
    }
}
