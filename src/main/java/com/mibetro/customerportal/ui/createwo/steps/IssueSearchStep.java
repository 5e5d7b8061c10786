/*
 * Lets the user search for an issue and copies the chosen issue's details into the wizard data.
 * When shown, start's action turns off the drill-down wizard flag on the config and opens
 * IssueSearchActivity bound to this step. The ResultHandler copies the issue's work zone, key,
 * result and search term onto a clone. It also uses the search term as the description when none
 * exists, then continues to AssetDisambiguationStep.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.IssueWrapper;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchActivity;

public class IssueSearchStep extends AbstractStep<WoItemDataHolder, IssueSearchResult> {
  public IssueSearchStep() {
    // empty
  }

  private IssueSearchStep(ParcelReader in) {
    super(in);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity activity) {
        // The flag is set on the live wizard data's config, not on a clone, at the moment the UI
        // is shown.
        getWizardData().getConfig().setDrillDownWizard(false);
        IssueSearchActivity.show(activity, IssueSearchStep.this);
      }
    };
  }

  public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, IssueSearchResult> {
    public ResultHandler() {
      // empty
    }

    private ResultHandler(ParcelReader in) {
      super(in);
    }

    /**
     * The result is dereferenced at once, so a null result fails here.
     */
    public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, IssueSearchResult result, boolean isAutoCompleted) {
      IssueWrapper issueWrapper = result.getIssueWrapper();
      // The cast requires the wizard data to be an IssueSearchWoItemDataHolder.
      IssueSearchWoItemDataHolder clonedWizardData = (IssueSearchWoItemDataHolder) getWizardDataClone();
      clonedWizardData.setWorkZoneWrapper(issueWrapper.getWorkZoneWrapper());
      clonedWizardData.setWoKey(issueWrapper.getWoKey());
      clonedWizardData.setIssueSearchResult(result);
      clonedWizardData.setTaskSearchTerm(issueWrapper.getIssueSearchTerm());

      // A description that already exists is kept. For example, an empty description with the
      // search term "broken door" becomes "broken door".
      if (Tools.isEmpty(clonedWizardData.getDescription())) {
        clonedWizardData.setDescription(issueWrapper.getIssueSearchTerm());
      }

      // Every issue result continues to asset disambiguation.
      return startNextStep(ctx, AssetDisambiguationStep.class, AssetDisambiguationStep.ResultHandler.class, clonedWizardData);
    }
  }
}
