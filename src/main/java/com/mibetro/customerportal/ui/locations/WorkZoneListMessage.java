/*
 * Lists WorkZone entries through the GetContactLocations web method, reading them from the
 * locations node. The request can add the device coordinates and a bestLocationOnly flag. After
 * the response, the available and geocoded location counts are read from custom response
 * attributes and exposed through the getters.
 */
package com.mibetro.customerportal.ui.locations;

import android.location.Location;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class WorkZoneListMessage extends SimpleOnlineListMessage<WorkZone> {
    private int _availableWorkZonesCount;
    private int _mappableWorkZonesCount;

    private final Location _location;
    private final boolean _bestLocationOnly;

    public WorkZoneListMessage() {
        // The no-argument form sends neither coordinates nor the bestLocationOnly flag.
        this(null, false);
    }

    public WorkZoneListMessage(Location location, boolean bestLocationOnly) {
        super("GetContactLocations", WorkZone.class, "locations");
        _location = location;
        _bestLocationOnly = bestLocationOnly;
    }

    @Override
    public void fillRequest(JsonNodeWriter requestWriter) {
        super.fillRequest(requestWriter);
        // Without a location, latitude and longitude are left out entirely rather than sent as
        // zero.
        if (_location != null) {
            requestWriter.put("latitude", _location.getLatitude());
            requestWriter.put("longitude", _location.getLongitude());
        }
        // The flag is written only when true; false is expressed by leaving it out.
        if (_bestLocationOnly)
            requestWriter.put("bestLocationOnly", true);
    }

    public int getAvailableWorkZonesCount(){
        return _availableWorkZonesCount;
    }

     public int getMappableWorkZonesCount(){
        return _mappableWorkZonesCount;
    }

    @Override
    public void handleCustomResponseAttributes(JsonNodeParser responseParser) {
        super.handleCustomResponseAttributes(responseParser);
        // A missing attribute yields 0, which makes hasAvailableWorkZones and hasMappableWorkZones
        // false in the data holders that receive these counts.
        _availableWorkZonesCount = responseParser.getInteger("availableLocations", 0);
        _mappableWorkZonesCount = responseParser.getInteger("geocodedLocationsCount", 0);
    }

}
