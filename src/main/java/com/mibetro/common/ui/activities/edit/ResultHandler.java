package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Handles the result of an edit screen. Parceled inside the screen's config.
 */
public interface ResultHandler<ResultT> extends MibetroParcelable {
    void handleResult(BaseActivity nextActivity, ResultT result);
}
