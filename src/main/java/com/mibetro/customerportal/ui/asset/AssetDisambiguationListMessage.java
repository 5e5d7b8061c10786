/*
 * Builds the "DisambiguateAsset" online list request from the create-work-order search state, and
 * reads back the server's step flags that arrive beside the "choices" list. fillRequest sends the
 * location, task and search text. When an earlier disambiguation result exists, it also sends that
 * result's parent id and opaque step data. handleCustomResponseAttributes stores the next-step
 * data and three flags, and the getters expose them only after a response has been handled.
 */
package com.mibetro.customerportal.ui.asset;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationInfo;
import com.mibetro.customerportal.ui.createwo.search.AssetDisambiguationResult;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;

public class AssetDisambiguationListMessage
   extends SimpleOnlineListMessage<AssetDisambiguationInfo>
{
   private final SearchWoItemDataHolder _wizardData;
   private boolean _choicesAreAssets;
   private String _serverWizardData;
   private boolean _singleAssetFound;
   private boolean _isFinal;

   public AssetDisambiguationListMessage(SearchWoItemDataHolder wizardData)
   {
      super("DisambiguateAsset", AssetDisambiguationInfo.class, "choices");
      _wizardData = wizardData;
   }

   @Override
   public void fillRequest(JsonNodeWriter jsonWriter)
   {
      super.fillRequest(jsonWriter);
      
      jsonWriter.put("locationId", _wizardData.getWorkZoneWrapper().getWorkZone().getServerId());
      jsonWriter.put("taskId", _wizardData.getTask().getServerId());
      jsonWriter.put("taskSearchText", _wizardData.getTaskSearchTerm());
      AssetDisambiguationResult previousSearchResult = _wizardData.getLastAssetDisambiguationResult();
      // On the first disambiguation step there is no previous result, so parentId and
      // previousStepData are left out of the request entirely.
      if (previousSearchResult != null)
      {
         jsonWriter.put("parentId", previousSearchResult.getAssetDisambiguationInfo().getServerId());
         jsonWriter.put("previousStepData", previousSearchResult.getServerWizardData());
      }
   }

   public String getServerWizardData()
   {
      return _serverWizardData;
   }

   @Override
   public void handleCustomResponseAttributes(JsonNodeParser jsonNodeParser)
   {
      super.handleCustomResponseAttributes(jsonNodeParser);
      
      // Kept exactly as received; the activity wraps it with the tapped item into an
      // AssetDisambiguationResult, and such a result's data is what a later request sends back as
      // previousStepData.
      _serverWizardData = jsonNodeParser.getString("dataForNextStep");
      // A missing attribute reads as false, so each flag defaults to "not set" if the server omits
      // it.
      _choicesAreAssets = jsonNodeParser.getBoolean("choicesAreAssets",false);
      _singleAssetFound = jsonNodeParser.getBoolean("isSingleAssetFound",false);
      _isFinal = jsonNodeParser.getBoolean("isFinal",false);
   }

   public boolean isChoicesAreAssets()
   {
      return _choicesAreAssets;
   }

   public boolean isFinal()
   {
      return _isFinal;
   }

   public boolean isSingleAssetFound()
   {
      return _singleAssetFound;
   }
}
