/*
 * Contract for an object that takes a step's result and returns the next UI action; handlers are
 * parcelable, so steps and other handlers can write them into their own parcels.
 */
package com.mibetro.corrigonet.wizard;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

/**
 * Unlike Step, ResultT here has no MibetroParcelable bound.
 */
public interface StepResultHandler<WizardDataT extends MibetroParcelable, ResultT>
    extends MibetroParcelable {
    DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, ResultT result, boolean hasResults);
}
