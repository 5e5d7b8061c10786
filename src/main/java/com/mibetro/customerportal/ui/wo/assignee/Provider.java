/*
 * An assignee that is a service provider. It adds a rating read from the JSON field rating and
 * carried through parcels after the base assignee fields, and its display name comes from the
 * displayAs attribute.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class Provider extends Assignee {
    /**
     * Zero when the JSON has no rating. The providers list treats only values above zero as a real
     * score.
     */
    private int _rating;

    @SuppressWarnings("UnusedDeclaration")
    public Provider() {
    }

    /**
     * Reads the rating after the base fields, mirroring the order in writeToParcel.
     */
    public Provider(ParcelReader in) {
        super(in);
        _rating = in.readInt();
    }

    @Override
    public boolean isProvider() {
        return true;
    }

    @Override
    public String getDisplayableNameAttribute() {
        return "displayAs";
    }

    @Override
    public void updateFromJson(JsonNodeParser wrapper) {
        super.updateFromJson(wrapper);
        _rating = wrapper.getInteger("rating", 0);
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeInt(_rating);
    }

    public int getRating() {
        return _rating;
    }


}
