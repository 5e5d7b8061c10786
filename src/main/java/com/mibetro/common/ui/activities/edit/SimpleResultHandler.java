/*
 * Base for result handlers that keep no state: the parcel constructor reads nothing and
 * writeToParcel writes nothing, so subclasses only implement handleResult.
 */
package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class SimpleResultHandler<ResultT> implements ResultHandler<ResultT> {


    public SimpleResultHandler() {
    }

    public SimpleResultHandler(ParcelReader in) {
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
    }

}
