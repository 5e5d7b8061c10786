/*
 * Loads the work zone to preselect, plus work zone counts, into a data holder. If the server does
 * not support confirming a location, loadDataImpl reuses the last saved work zone when there is
 * one. Otherwise it sends a WorkZoneListMessage that asks for the best location only, takes the
 * first entry and saves it as the new last work zone. A GPS fix is requested only while permission
 * is set and is cached in _location once obtained. The location and the permission flag are
 * written to and read from the parcel in the same order.
 */
package com.mibetro.customerportal.ui.locations;

import android.location.Location;

import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.corrigonet.gps.BaseGpsResultProcessor;
import com.mibetro.corrigonet.gps.GpsLocation;
import com.mibetro.corrigonet.gps.SyncLocationResultProcessor;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.LastWorkZone;
import com.mibetro.customerportal.ui.createwo.LastWorkZoneManager;

public abstract class BaseBestLocationDataSource<DataHolderT extends BestLocationDataHolder> extends AbstractDataSource<DataHolderT> {

    /**
     * Stays false until setHasLocationPermission(true) is called; while false, no GPS request is
     * made and the list request carries no coordinates.
     */
    private boolean _hasLocationPermission = false;
    private Location _location;

    /**
     * Starts a GPS request and blocks the loading thread for up to GPS_FIX_INTERVAL waiting for a
     * fix; a null result leaves _location null, so the next call tries again.
     */
    private Location getLocation(DataSourceLoadingContext loadingContext) {
        if (_location == null && _hasLocationPermission) {
            BaseGpsResultProcessor gpsResultProcessor = new SyncLocationResultProcessor(loadingContext);
            GpsLocation.getLocation(loadingContext.getAndroidContext(), gpsResultProcessor, SyncLocationResultProcessor.GPS_FIX_INTERVAL);
            _location = gpsResultProcessor.waitForLocation(SyncLocationResultProcessor.GPS_FIX_INTERVAL);
        }
        return _location;
    }

    @Override
    public DataHolderT loadDataImpl(DataHolderT copyFromHolder, boolean forceReload, DataSourceLoadingContext loadingContext) {
        LastWorkZoneManager lastWorkZoneManager = loadingContext.getLastWorkZoneManager();
        WorkZone checkedWorkZone = null;
        try {
            // Check if last Work Zone Id supported
            LastWorkZone lastWorkZone = null;
            // With confirm-location support, lastWorkZone stays null, so a fresh best location is
            // always requested and saved.
            if (!ServerVersionHelper.isConfirmLocationSupported(loadingContext.getUserData())) {
                // Check if last Work Zone is checked
                lastWorkZone = lastWorkZoneManager.getLastWorkZone();
            }

            // Define location
            Location currentLocation = (lastWorkZone != null) ? null : getLocation(loadingContext);
            // Request Work Zones
            WorkZoneListMessage wzMessage = new WorkZoneListMessage(currentLocation, true);
            // The request is sent even when a saved work zone is reused, because the counts stored
            // below come from this response.
            loadingContext.sendMessageOnline(wzMessage);
            if (lastWorkZone != null) {
                checkedWorkZone = lastWorkZone.getWorkZone();
            } else {
                // An empty list leaves checkedWorkZone null, which is reported to the user as all
                // locations being offline.
                if (wzMessage.getList().size() > 0)
                    checkedWorkZone = wzMessage.getList().get(0);
                if (checkedWorkZone == null)
                    throw new UserFriendlyException(LS.fromResId(R.string.CreateWo_DlgMsg_AllLocationsOffline));
                // Save checked Work Zone
                lastWorkZoneManager.setLastWorkZone(new LastWorkZone(checkedWorkZone));
            }

            DataHolderT resDataHolder = createDataHolder(copyFromHolder);
            resDataHolder.setAvailableWorkZonesCount(wzMessage.getAvailableWorkZonesCount());
            resDataHolder.setMappableWorkZonesCount(wzMessage.getMappableWorkZonesCount());
            resDataHolder.setBestWorkZone(checkedWorkZone);
            return resDataHolder;
        } catch (Throwable e) {
            // Any throwable, checked or not, leaves this method unchanged through rethrow rather
            // than being wrapped.
            throw rethrow(e);
        }
    }

    public BaseBestLocationDataSource() {
        super(PersistIsLoadedState.ReLoadAfterRestore);
    }

    //============================ Parcelable ==============================

    public BaseBestLocationDataSource(ParcelReader reader) {
        // Reads in the same order writeToParcel writes: base state, then location, then permission
        // flag.
        super(reader);
        _location = reader.readParcelable();
        _hasLocationPermission = reader.readBool();
    }

    public void setHasLocationPermission(boolean hasPermission){
        _hasLocationPermission = hasPermission;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeParcelable(_location, 0);
        writer.writeBool(_hasLocationPermission);
    }

    // Rethrows any throwable unchanged, including checked ones
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type is never produced and only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
