/*
 * Base for parcelable handlers that act on a newly picked contact; subclasses implement
 * handleResult.
 */
package com.mibetro.customerportal.ui.createwo.contact;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public abstract class ContactResultHandler implements MibetroParcelable {
    public ContactResultHandler() {
    }

    /**
     * writeToParcel writes nothing, so nothing is read here.
     */
    public ContactResultHandler(ParcelReader in) {
    }

    public abstract void handleResult(BaseActivity activity, ContactData newContactData);

    @Override
    public void writeToParcel(ParcelWriter out) {
    }
}
