/*
 * Narrows a new work order down to an asset, repeating the step while more narrowing is needed.
 * start skips with a null result when there is no task. Otherwise it loads the disambiguation data
 * source. With auto-disambiguation on, zero records skip the step and one final record is chosen
 * without UI; any other case shows the list. BaseResultHandler first runs an offline-warning check
 * on a chosen asset, then records the result on a clone. It then repeats this step or leaves
 * through the subclass's handleNextStep, which here starts SelfHelpStep.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.asset.AssetsDisambiguationListActivity;
import com.mibetro.customerportal.ui.checks.AllChecksPassedAction;
import com.mibetro.customerportal.ui.checks.CheckList;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationInfo;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationResult;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.warning.OfflineDisambiguationResultCheck;

public class LegacyAssetDisambiguationStep extends AbstractStep<WoItemDataHolder, AssetDisambiguationResult> {
  /**
   * Compared with the count of results after the current one is added. The first pick gives a
   * count of 1, which is below 2, so another round may run; the second pick gives 2 and stops.
   */
  private static final int MAX_DISAMBIGUATION_STEPS_COUNT = 2;

  public LegacyAssetDisambiguationStep() {
    // empty
  }

  private LegacyAssetDisambiguationStep(ParcelReader in) {
    super(in);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    // With no task and a null result, handleResult goes straight to handleNextStep.
    if (!getWizardData().hasTask()) {
      return handleResult(ctx, null, true);
    }

    final AssetsDisambiguationListActivity.DataSource dataSource = new AssetsDisambiguationListActivity.DataSource((SearchWoItemDataHolder) getWizardData());
    ctx.loadDataSource(dataSource, false);

    // The record count is read right after the load, so it reflects this load.
    final int recordsSize = ((AssetsDisambiguationListActivity.DataHolder) dataSource.getDataHolder()).getRecords().size();
    boolean isAutoDisambiguation = getWizardData().getConfig().isAutoDisambiguateAsset();
    // A null result still passes through the recording branch in handleResult, because the task
    // check above passed, and then reaches handleNextStep.
    if (isAutoDisambiguation && recordsSize == 0) {
      return handleResult(ctx, null, true);
    }
    else if (isAutoDisambiguation && recordsSize == 1 && dataSource.getDataHolder().isFinal()) {
      return handleResult(ctx, new AssetDisambiguationResult((AssetDisambiguationInfo) dataSource.getRecords().get(0), dataSource.getDataHolder().getServerWizardData()), true);
    }

    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity activity) {
        // The list screen receives the data source that was already loaded, instead of loading it
        // again.
        AssetsDisambiguationListActivity.show(activity, LegacyAssetDisambiguationStep.this, dataSource);
      }
    };
  }

  public static abstract class BaseResultHandler extends AbstractStepResultHandler<WoItemDataHolder, AssetDisambiguationResult> {
    public BaseResultHandler() {
      // empty
    }

    public BaseResultHandler(ParcelReader in) {
      super(in);
    }

    /**
     * Subclasses decide where the wizard goes once disambiguation is finished.
     */
    public abstract DelegatedUIAction<BaseActivity> handleNextStep(DataSourceLoadingContext ctx, SearchWoItemDataHolder clonedWizardData, boolean isAutoCompleted);

    public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, AssetDisambiguationResult result, boolean isAutoCompleted) {
      // The warning data is read only when asset info exists. Once the warning has been dismissed,
      // a second call skips this branch.
      if (result != null && result.getAssetDisambiguationInfo() != null
          && !result.getOfflineAssetWarningData().isWarningDismissedByUser()) {
        return new DelegatedUIAction<BaseActivity>() {
          public void showUI(BaseActivity baseActivity) {
            // The cast requires the activity to be an ActivityWithDataSource.
            CheckList.startSingleCheck((ActivityWithDataSource<?, ?>) baseActivity,
                new OfflineDisambiguationResultCheck<ActivityWithDataSource<?, ?>>(result),
                new OnSelectAssetAction(BaseResultHandler.this, result, isAutoCompleted));
          }
        };
      }

      SearchWoItemDataHolder clonedWizardData = (SearchWoItemDataHolder) getWizardDataClone();

      // This is read before the current result is added, so isDisambiguationNeeded sees whether
      // any earlier results existed.
      boolean isAssetDisambiguationResultsEmpty = clonedWizardData.isAssetDisambiguationResultsEmpty();
      if (clonedWizardData.hasTask() || result != null) {
        if (result != null) {
          result.getAssetDisambiguationInfo().setAutoSelected(isAutoCompleted);
        }
        // Turning auto-disambiguation on means a later round with no records, or one final record,
        // resolves without the list.
        clonedWizardData.getConfig().setAutoDisambiguateAsset(true);
        clonedWizardData.addAssetDisambiguationResult(clonedWizardData.getConfig(), result);
        // This overwrites any earlier description with the task search term.
        clonedWizardData.setDescription(clonedWizardData.getTaskSearchTerm());

        if (result != null && !result.getAssetDisambiguationInfo().isOtherItem()
            && result.getAssetDisambiguationInfo().isDisambiguationNeeded(isAssetDisambiguationResultsEmpty)
            && clonedWizardData.getAssetDisambiguationResultsCount() < MAX_DISAMBIGUATION_STEPS_COUNT) {
          // Passing getClass() keeps the same concrete handler for the next round, so the same
          // handleNextStep applies.
          return startNextStep(ctx, LegacyAssetDisambiguationStep.class, getClass(), clonedWizardData);
        }
        else {
          return handleNextStep(ctx, clonedWizardData, isAutoCompleted);
        }
      }
      else {
        return handleNextStep(ctx, clonedWizardData, isAutoCompleted);
      }
    }
  }

  public static class OnSelectAssetAction extends AllChecksPassedAction<ActivityWithDataSource<?,?>> {
    /**
     * All three fields are written to the parcel, so the action can be rebuilt after restoration.
     */
    private final BaseResultHandler _resultHandler;
    private final AssetDisambiguationResult _disambiguationResult;
    private final boolean        _isAutoCompleted;

    /**
     * Fields must be read in the same order that writeToParcel writes them.
     */
    public OnSelectAssetAction(ParcelReader in) {
      super(in);
      _resultHandler = in.readMibetroParcelable();
      _disambiguationResult = in.readMibetroParcelable();
      _isAutoCompleted = in.readBool();
    }

    public OnSelectAssetAction(BaseResultHandler resultHandler, AssetDisambiguationResult disambiguationResult,
                               boolean isAutoCompleted) {
      _resultHandler = resultHandler;
      _disambiguationResult = disambiguationResult;
      _isAutoCompleted = isAutoCompleted;
    }

    public void onAction(ActivityWithDataSource<?, ?> owObject, CheckList<ActivityWithDataSource<?, ?>> checks) {
      // handleResult needs a DataSourceLoadingContext, so it runs inside an async task that
      // supplies one.
      owObject.executeTask(new DelegatedUIActionAsyncTask() {
        public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext ctx) {
          // The dismissal is marked before the rerun, so the second handleResult skips the warning
          // branch instead of showing the check again.
          _disambiguationResult.getOfflineAssetWarningData().setWarningDismissedByUser(true);
          return _resultHandler.handleResult(ctx, _disambiguationResult, _isAutoCompleted);
        }
      });
    }

    public void writeToParcel(ParcelWriter out) {
      super.writeToParcel(out);
      out.writeMibetroParcelable(_resultHandler);
      out.writeMibetroParcelable(_disambiguationResult);
      out.writeBool(_isAutoCompleted);
    }
  }

  public static class ResultHandler extends BaseResultHandler {
    public ResultHandler() {
      // empty
    }

    public ResultHandler(ParcelReader in) {
      super(in);
    }

    public DelegatedUIAction<BaseActivity> handleNextStep(DataSourceLoadingContext ctx, SearchWoItemDataHolder clonedWizardData, boolean isAutoCompleted) {
      // After disambiguation the wizard continues to the self-help step.
      return startNextStep(ctx, SelfHelpStep.class, SelfHelpStep.ResultHandler.class, clonedWizardData);
    }
  }
}
