/*
 * Sets up an edit session for one work-order item from the review screen. The constructor clones
 * the wizard state and the item through a parcel round trip. It wires an update handler and a
 * delete handler that both report into one wizard result handler built on the cloned wizard data.
 * onEditDescription starts the description step on a background task, and subclasses supply the
 * asset, task and delete edits. getInstance chooses the subclass from the wizard config and what
 * the server supports.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.BaseWoItemStep;
import com.mibetro.customerportal.ui.createwo.steps.DescriptionStep;

// Works on a complete copy (made through parcelable serialization) of the wizard state and
// of the WO Item being edited, so the originals are not touched.
public abstract class EditWoItemHelper 
{
	protected final BaseActivity _activity;
	protected final CreateWoDataHolder _wizardDataClone;
	protected final WoItemDataHolder _woItemDataHolder;
	protected final BaseWoItemStep.UpdateResultHandler _updateWoItemHandler;
	protected final BaseWoItemStep.DeleteResultHandler _deleteWoItemHandler;

	public EditWoItemHelper(BaseActivity activity, CreateWoDataHolder dataHolder, WoItemDataHolder woItemDataHolder)
	{
		_activity = activity;
		// Both clones are made before any handler is initialised, because the handlers below are
		// given _wizardDataClone; a handler built on the caller's holder would write straight into
		// the live wizard state.
		_wizardDataClone = SerializationUtils.cloneViaParcel(dataHolder);
		_woItemDataHolder = SerializationUtils.cloneViaParcel(woItemDataHolder);
		
		AbstractStepResultHandler<CreateWoDataHolder, CreateWoDataHolder> wizardHandler = new CreateWoWizard.WizardResultHandler();
        // The wizard handler is given a null parent, so it is the end of the result chain that the
        // item handlers report to.
        wizardHandler.init(_wizardDataClone, null);
        
		_updateWoItemHandler = new BaseWoItemStep.UpdateResultHandler();
		// The update and delete handlers share the same wizard handler and the same cloned data,
		// so an edit or a delete both land in one cloned wizard state.
		_updateWoItemHandler.init(_wizardDataClone, wizardHandler);
		
		_deleteWoItemHandler = new BaseWoItemStep.DeleteResultHandler();
		_deleteWoItemHandler.init(_wizardDataClone, wizardHandler);
	}
	
	/** Reuse the same steps */
	public void onEditDescription()
	{
		_activity.executeTask(new DelegatedUIActionAsyncTask() {
			@Override public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
				// The flag is set on the cloned item's config inside the background job, before
				// the step starts, so DescriptionStep runs in its edit scenario and reports
				// through the update handler rather than the normal create flow.
				_woItemDataHolder.getConfig().setEditDescriptionScenario(true);
				return AbstractStep.startStep(context, 
						DescriptionStep.class,
						DescriptionStep.EditResultHandler.class,
						_woItemDataHolder,
						_updateWoItemHandler);
			}
		});
	}
	
	public abstract void onEditAsset();
	
	public abstract void onEditTask();
	
	public abstract void onDeleteItem();

	public static EditWoItemHelper getInstance(BaseActivity activity, CreateWoDataHolder dataHolder, WoItemDataHolder woItemDataHolder)
	{
		// Order of checks matters: a drill-down wizard gets the drill-down helper even when the
		// server also supports issue search, and the plain search helper is used only when neither
		// applies.
		if (dataHolder.getConfig().isDrillDownWizard())
			return new EditDrillDownWoItemHelper(activity, dataHolder, woItemDataHolder);
		else if (ServerVersionHelper.isIssueSearchSupported(activity.getContext().getUserData()))
			return new EditIssueSearchWoItemHelper(activity, dataHolder, woItemDataHolder);
		else
			return new EditSearchWoItemHelper(activity, dataHolder, woItemDataHolder);
	}
}
