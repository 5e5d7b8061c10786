/*
 * Holds one postal address read from a JSON node, with the formatted text, separate street, city,
 * zip, state and country fields, and a latitude and longitude pair. The parser is only read inside
 * the constructor, so the object keeps plain strings and doubles and can go through Java
 * serialization.
 */
package com.mibetro.customerportal.ui;

import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.io.Serializable;

public class AddressWrapper implements Serializable{
    private String _full;
    private String _street;
    private String _street2;
    private String _city;
    private String _zip;
    private String _state;
    private String _countryCode;
    private double _lat;
    private double _lng;

    public AddressWrapper() {
    }

    public AddressWrapper(JsonNodeParser jsonNodeNavigator) {
        _full = jsonNodeNavigator.getString("addressFormatted");

        _street = jsonNodeNavigator.getString("street");
        _street2 = jsonNodeNavigator.getString("street2");
        _city = jsonNodeNavigator.getString("city");
        _zip = jsonNodeNavigator.getString("zip");
        _state = jsonNodeNavigator.getString("state");
        _countryCode = jsonNodeNavigator.getString("country");

        // A missing latitude or longitude falls back to 0, which hasCoordinates then treats as
        // absent.
        _lat = jsonNodeNavigator.getDouble("latitude", 0);
        _lng = jsonNodeNavigator.getDouble("longitude", 0);
    }

    public String getFull() {
        return _full;
    }

    public double getLat() {
        return _lat;
    }

    public double getLng() {
        return _lng;
    }

    public String getState() {
        return _state;
    }

    public void setState(String state) {
        _state = state;
    }

    /**
     * Only the exact point (0, 0) counts as having no coordinates, so lat 0 with lng 12.5 returns
     * true, while a real location at (0, 0) returns false.
     */
    public boolean hasCoordinates() {
        return _lat != 0 || _lng != 0;
    }

}
