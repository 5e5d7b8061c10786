/*
 * Contract for a parcelable wizard step: start returns the UI action that begins the step, and
 * handleResult turns a result into the next UI action.
 */
package com.mibetro.corrigonet.wizard;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public interface Step<WizardDataT extends MibetroParcelable, ResultT extends MibetroParcelable>
        extends MibetroParcelable {
    DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, ResultT result,
            boolean hasResults);

    DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx);
}
