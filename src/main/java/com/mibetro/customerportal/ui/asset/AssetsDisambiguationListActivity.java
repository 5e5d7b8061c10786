/*
 * Shows the asset or location choices for a wizard step and feeds the user's pick back to that
 * step. show() packs the step and a prepared DataSource into the intent, init unpacks them, and
 * createDataSource hands that same source to the list framework. The DataSource sends an
 * AssetDisambiguationListMessage built from the wizard data, and its onHandleResponse copies the
 * response flags and next-step data onto every record and the DataHolder. Those values drive the
 * instruction text and the item descriptions. Changing the search text or the location writes into
 * the wizard data and restarts at the issue or task search step through RestartTaskSearchStep.
 */
package com.mibetro.customerportal.ui.asset;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.StepResultHandler;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.CreateWoWizardActionsHelper;
import com.mibetro.customerportal.ui.createwo.SelectedLocationViewHelper;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationInfo;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationResult;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.IssueSearchStep;
import com.mibetro.customerportal.ui.createwo.steps.LegacyAssetDisambiguationStep;
import com.mibetro.customerportal.ui.createwo.steps.TaskSearchStep;

import java.util.List;

public class AssetsDisambiguationListActivity
   extends BaseFilteredListActivity<AssetDisambiguationInfo,
         AssetsDisambiguationListActivity.DataSource,
         AssetsDisambiguationListActivity.DataHolder>
{
   private static final String INTENT_WIZARD_STEP = "wizardStep";
   public static final String INTENT_DATA_SOURCE = "dataSource";

   private DataSource _dataSource;
   private LegacyAssetDisambiguationStep _wizardStep;
   private SelectedLocationViewHelper _selectedLocationViewHelper;
   private CreateWoWizardActionsHelper _wizardActionsHelper;

   public AssetsDisambiguationListActivity()
   {
      super(R.layout.activity_online_list_no_search, R.layout.activity_wrapper_list_with_search);
   }

   /**
    * Both objects travel as intent extras through IntentHelper, and init reads them back under the
    * same keys.
    */
   public static void show(BaseActivity fromActivity, LegacyAssetDisambiguationStep wizardStep, DataSource dataSource)
   {
      Intent intent = new Intent(fromActivity, AssetsDisambiguationListActivity.class);
      IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
      IntentHelper.putExtra(intent, INTENT_DATA_SOURCE, dataSource);
      fromActivity.startActivity(intent);
   }

   @Override
   public DataSource createDataSource(Intent intent)
   {
      // Ignores the intent and returns the instance unpacked in init, so this returns null if it
      // is called before init.
      return _dataSource;
   }

   @Override
   public View createItemView(LayoutInflaterWrapper inflater)
   {
      return inflater.inflate(R.layout.asset_disambiguation_list_item, null);
   }

   @Override
   public void createUI()
   {
      super.createUI();
      // The helper's container is not placed here; onFillUI attaches it as a list footer and only
      // does so when records exist.
      _wizardActionsHelper.createUi(null);
   }

   @Override
   public void fillItemView(View view, AssetDisambiguationInfo item)
   {
      TextView label = (TextView)view.findViewById(R.id.asset_disambiguation_list_item_label);
      TextView description = (TextView)view.findViewById(R.id.asset_disambiguation_list_item_description);

      // Uses the full asset path when the theme setting asks for it, otherwise just the parent
      // name.
      String assetPath = getContext().getThemeSettings().isShowFullAssetPath()
         ? item.getAssetPath()
         : item.getParentName();
      // The description is hidden when there is no path text, or when the choices are assets that
      // all share one parent. In that case the instruction text already names the parent, so three
      // assets all under parent 7 show labels only.
      boolean showDescription = !Tools.isEmpty(assetPath) 
         && (!getDataHolder().isChoicesAreAssets() || !getDataHolder().isSameParent());

      label.setText(getString(item.getDisplayableName()));
      description.setText(assetPath);
      description.setVisibility(showDescription ? View.VISIBLE : View.GONE);
   }

   @Override
   public AssetDisambiguationInfo getAlwaysFooterItem(DataHolder dataHolder)
   {
      // Supplies a synthetic "Other" choice with a localized title; it does not depend on the data
      // holder's records.
      return AssetDisambiguationInfo.createOtherItem(getStringFromResId(R.string.CreateWo_CellTitle_Other));
   }

   @Override
   public LS getInstructionText(DataHolder dataHolder)
   {
      // Asset choices get a parent-based instruction, and location choices get a fixed resource.
      // An empty template or an empty record list yields an empty string, and this check must come
      // before records.get(0) is read below.
      if (dataHolder.isChoicesAreAssets())
      {
         boolean showFullPath = getContext().getThemeSettings().isShowFullAssetPath();
         String v = getStringFromResId(R.string.CreateWo_Value_InstructionAssets);
         if (Tools.isEmpty(v))
            return LS.EMPTY_STRING;
         if (dataHolder.getRecords().isEmpty())
            return LS.EMPTY_STRING;
         if (showFullPath)
         {
            // With full paths on, one shared parent lets the first record's path stand for all of
            // them; with mixed parents a separate generic resource is used.
            if (dataHolder.isSameParent())
               return LS.fromFormatString("{0} {1}", v, dataHolder.getRecords().get(0).getAssetPath());
            else
               return LS.fromResId(R.string.CreateWo_Value_InstructionAssetsFullPath);
         }
         else
         {
            // Without full paths, the grandparent is added in parentheses unless its id equals the
            // work zone's asset id. For example, with parent "Floor 2" and grandparent "Wing B",
            // the text reads "v Floor 2 (Wing B)" when Wing B is not the zone's own asset.
            String parentName = dataHolder.getRecords().get(0).getParentName();
            String grandParent = dataHolder.getRecords().get(0).getGrandParentName();
            return dataHolder.getRecords().get(0).getGrandParentId() !=
                  _wizardStep.getWizardData().getWorkZoneWrapper().getWorkZone().getAssetId()
               ? LS.fromFormatString("{0} {1} ({2})", v, parentName, grandParent)
               : LS.fromFormatString("{0} {1}", v, parentName);
         }
      }
      else return LS.fromResId(R.string.CreateWo_Value_InstructionLocations);
   }

   @Override
   public TitleProvider<? super DataHolder> getTitleProvider()
   {
      return null;
   }

   @Override
   public void init(Intent intent)
   {
      super.init(intent);
      _wizardStep = (LegacyAssetDisambiguationStep)IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
      _dataSource = (DataSource)IntentHelper.getParcelableExtra(intent, INTENT_DATA_SOURCE);
      _selectedLocationViewHelper = new SelectedLocationViewHelper(this);
      _wizardActionsHelper = new CreateWoWizardActionsHelper(this);
   }

   @Override
   public boolean isFooterDividersEnabled()
   {
      return false;
   }

   @Override
   public boolean isSearchToggleAvailable()
   {
      return false;
   }

   @Override
   public void onClick(final AssetDisambiguationInfo listItem)
   {
      // The step's handleResult runs off the UI thread. The result pairs the tapped item, which
      // can be the "Other" footer item, with the server data from the current response, and the
      // returned DelegatedUIAction is what the task then performs.
      executeTask(new DelegatedUIActionAsyncTask()
      {
         @Override
         public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context)
         {
            AssetDisambiguationResult result =
               new AssetDisambiguationResult(listItem, AssetsDisambiguationListActivity.this.getDataHolder().getServerWizardData());
            return _wizardStep.handleResult(context, result, false);
         }
      });
   }

   @Override
   public void onCreateOptionsMenu(MenuBuilder menu)
   {
      super.onCreateOptionsMenu(menu);
      _selectedLocationViewHelper.onCreateOptionsMenu(menu);
   }

   @Override
   public void onFillUI(DataHolder dataHolder)
   {
      super.onFillUI(dataHolder);
      // The footer is always removed first so that refills do not stack it; it is re-added and
      // refilled only for a non-empty list.
      removeNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());
      if (dataHolder.getRecords().size() > 0)
      {
         addNativeListFooterView(_wizardActionsHelper.getNotAttachedContainerView());
         _wizardActionsHelper.fillUi(_wizardStep.getWizardData().getConfig(),true);
      }
   }

   /**
    * Changing the search text does not re-filter this list (see shouldReFilterListOnFilterChange).
    * Instead, the term is stored in the wizard data and the search step restarts, which assumes
    * the wizard data is a SearchWoItemDataHolder.
    */
   @Override
   public void onFilterChanged()
   {
      ((SearchWoItemDataHolder)_wizardStep.getWizardData()).setTaskSearchTerm(getSearchFilterTerm());
      applyCompoundNavigation(new RestartTaskSearchStep(_wizardStep));
   }

   @Override
   public void onOkResult(int requestCode, Intent data)
   {
      super.onOkResult(requestCode, data);
      // Only a location-change result is handled. The returned workZone replaces the zone, the
      // current search term is kept, and the search step restarts under the new location.
      if (requestCode == RequestCodes.CHANGE_LOCATION)
      {
         WorkZoneWrapper zone = (WorkZoneWrapper)IntentHelper.getParcelableExtra(data, "workZone");
         SearchWoItemDataHolder searchWoItemData = (SearchWoItemDataHolder)_wizardStep.getWizardData();
         searchWoItemData.setTaskSearchTerm(getSearchFilterTerm());
         searchWoItemData.setWorkZone(zone.getWorkZone());
         applyCompoundNavigation(new RestartTaskSearchStep(_wizardStep));
      }
   }

   @Override
   public void onPrepareOptionsMenu(DataHolder dataHolder)
   {
      super.onPrepareOptionsMenu(dataHolder);
      WoItemDataHolder wizardData = _wizardStep.getWizardData();
      // The location menu shows the work zone currently held in the wizard data.
      _selectedLocationViewHelper.onPrepareOptionsMenu(wizardData.getWorkZoneWrapper(), wizardData);
   }

   @Override
   public boolean shouldReFilterListOnFilterChange()
   {
      // Filter changes are handled entirely by onFilterChanged restarting the search step.
      return false;
   }

   /**
    * Holds the list records plus the response-wide next-step data and flags. The parcel
    * constructor reads these fields in the same order that writeToParcel writes them: string, then
    * two booleans.
    */
   public static class DataHolder extends BaseOnlineListDataHolder<AssetDisambiguationInfo>
   {
      private String _serverWizardData;
      private boolean _choicesAreAssets;
      private boolean _isFinal;

      public DataHolder()
      {
      }

      private DataHolder(ParcelReader pr)
      {
         super(pr);
         _serverWizardData = pr.readString();
         _choicesAreAssets = pr.readBool();
         _isFinal = pr.readBool();
      }

      public DataHolder(DataHolder src)
      {
         super(src);
         _serverWizardData = src._serverWizardData;
         _choicesAreAssets = src._choicesAreAssets;
         _isFinal = src._isFinal;
      }

      public String getServerWizardData()
      {
         return _serverWizardData;
      }

      public boolean isChoicesAreAssets()
      {
         return _choicesAreAssets;
      }

      public boolean isFinal()
      {
         return _isFinal;
      }

      /**
       * Compares every record's parent id with the first record's. A single record gives true; ids
       * 5, 5, 8 give false. The assertion makes calling this on an empty list an error.
       */
      public boolean isSameParent()
      {
         List<AssetDisambiguationInfo> records = getRecords();
         Tools.assertTrue("Attempted to show an empty disambiguation result", records.size() > 0);

         int parentId = records.get(0).getParentId();
         for (AssetDisambiguationInfo record : records)
         {
            if (record.getParentId() != parentId)
               return false;
         }
         return true;
      }

      public void setChoicesAreAssets(boolean choicesAreAssets)
      {
         _choicesAreAssets = choicesAreAssets;
      }

      public void setFinal(boolean isFinal)
      {
         _isFinal = isFinal;
      }

      public void setServerWizardData(String serverWizardData)
      {
         _serverWizardData = serverWizardData;
      }

      @Override
      public void writeToParcel(ParcelWriter pw)
      {
         // The field order here must stay in step with the ParcelReader constructor.
         super.writeToParcel(pw);
         pw.writeString(_serverWizardData);
         pw.writeBool(_choicesAreAssets);
         pw.writeBool(_isFinal);
      }
   }

   /**
    * Every load creates a fresh message from the same wizard data object, so edits to that object,
    * such as a new search term, reach the next request.
    */
   public static class DataSource
      extends BaseOnlineListDataSource<AssetDisambiguationInfo, AssetDisambiguationListMessage, DataHolder>
   {
      private final SearchWoItemDataHolder _wizardData;

      public DataSource(SearchWoItemDataHolder wizardData)
      {
         _wizardData = wizardData;
      }

      private DataSource(ParcelReader pr)
      {
         super(pr);
         _wizardData = pr.readMibetroParcelable();
      }

      @Override
      public DataHolder createEmptyDataHolder()
      {
         return new DataHolder();
      }

      @Override
      public AssetDisambiguationListMessage createMessage(BaseContext baseContext)
      {
         return new AssetDisambiguationListMessage(_wizardData);
      }

      @Override
      public DataFiltersContainer<OnlineFilterGenerator> createUiFilters()
      {
         // Pre-fills the search box with the stored task search term, so a restarted screen shows
         // the text the user last typed.
         DataFiltersContainer<OnlineFilterGenerator> filters = DataFiltersContainer.createSearch(LS.fromResId(R.string.Greeting_Value_FindService));
         if (!Tools.isEmpty(_wizardData.getTaskSearchTerm()))
         {
            SearchPatternDataHolder filter = (SearchPatternDataHolder)filters.getSearchFilter().getDataHolder();
            filter.setValue(_wizardData.getTaskSearchTerm());
         }
         return filters;
      }

      @Override
      public boolean isSearchAlwaysActive()
      {
         return true;
      }

      @Override
      public void onHandleResponse(DataHolder dataHolder, DataHolder oldDataHolder,
         BaseContext baseContext, AssetDisambiguationListMessage message)
      {
         super.onHandleResponse(dataHolder, oldDataHolder, baseContext, message);
         // Each record carries the response-wide flags itself, so the item handed to the step on a
         // tap knows whether it is an asset and whether only one asset was found.
         for (AssetDisambiguationInfo info : dataHolder.getRecords())
         {
            info.setSingleAssetFound(message.isSingleAssetFound());
            info.setChoiceIsAsset(message.isChoicesAreAssets());
         }
         dataHolder.setChoicesAreAssets(message.isChoicesAreAssets());
         dataHolder.setFinal(message.isFinal());
         dataHolder.setServerWizardData(message.getServerWizardData());
      }

      @Override
      public void writeToParcelBeforeFilter(ParcelWriter pw)
      {
         super.writeToParcelBeforeFilter(pw);
         // The wizard data is written after the base state, matching the ParcelReader constructor,
         // which reads it right after super(pr).
         pw.writeMibetroParcelable(_wizardData);
      }
   }

   /**
    * Navigates back to the wizard config's source activity and there, in a background task, starts
    * a fresh search step. It picks IssueSearchStep when the server supports issue search and
    * TaskSearchStep otherwise.
    */
   public static class RestartTaskSearchStep
      extends BaseSimpleTargetNavigation
   {
      private final LegacyAssetDisambiguationStep _wizardStep;

      public RestartTaskSearchStep(LegacyAssetDisambiguationStep wizardStep)
      {
         // Assumes the wizard config is a CreateWoWizard.Config, which supplies the activity the
         // navigation targets.
         super(((CreateWoWizard.Config)wizardStep.getWizardData().getConfig()).getSourceActivityClass());
         _wizardStep = wizardStep;
      }

      public RestartTaskSearchStep(ParcelReader pr)
      {
         super(pr);
         _wizardStep = pr.readMibetroParcelable();
      }

      @Override
      public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity sourceActivity)
      {
         sourceActivity.executeTask(new DelegatedUIActionAsyncTask()
         {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext context)
            {
               // The new search step reports to the current step's parent handler, not to the
               // disambiguation step's own handler.
               StepResultHandler parentHandler = _wizardStep.getHandler().getParentHandler();
               if (ServerVersionHelper.isIssueSearchSupported(context.getUserData()))
                  return AbstractStep.startStep(context, IssueSearchStep.class,
                     IssueSearchStep.ResultHandler.class, _wizardStep.getWizardData(), parentHandler);
               else
                  return AbstractStep.startStep(context, TaskSearchStep.class,
                     TaskSearchStep.ResultHandler.class, _wizardStep.getWizardData(), parentHandler);
            }
         });
         // Reports completion as soon as the task is queued, without waiting for the step to
         // start.
         return CompoundNavigation.NavigationKind.ForwardNavigationDone;
      }

      @Override
      public void writeToParcel(ParcelWriter pw)
      {
         super.writeToParcel(pw);
         // Written after the base state so the ParcelReader constructor can read it back in the
         // same position.
         pw.writeMibetroParcelable(_wizardStep);
      }
   }
}
