package com.mibetro.customerportal.ui;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Base class for special serializable objects that can handle
 * some activity result.
 *
 * @param <ResultT> provides strongly-typed object with result of activity
 */
public abstract class ActivityResultHandler<ResultT extends MibetroParcelable> implements MibetroParcelable {
    /**
     * Stateless handlers need no fields, so this constructor reads nothing to match the empty
     * writeToParcel; a subclass that adds state must override both.
     */
    public ActivityResultHandler() {}

    public ActivityResultHandler(ParcelReader reader) {}


    public abstract void handleResult(BaseActivity sourceActivity, ResultT result);


    @Override
    public void writeToParcel(ParcelWriter writer) {

    }

}
