/*
 * Hosts a web page for entering special instructions while creating a work order, and bridges it
 * to native code in both directions. show passes the wizard step and init data through the intent,
 * init reads them back, and createUI loads the page with MobileAppJsObject exposed as "MobileApp".
 * When the page reports it has loaded, onPageLoaded pushes the init JSON into it through
 * WebPageJsObject and lets the Next item appear. Next asks the page to validate, and a valid
 * answer arriving through onValidateAndGetFormDataResult is handed to the wizard step.
 * Autocomplete requests from the page go to the server in the background, and the raw reply is
 * passed back to the page.
 */
package com.mibetro.customerportal.ui.createwo.specialinstructions;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseWebPageJsObject;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.tools.JCServiceTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.createwo.steps.InstructionsStep;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SpecialInstructionsActivity extends ActivityWithEmptyDataSource {

    /**
     * Intent extra keys; show writes them and init reads them, so both must use the same names.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";
    private static final String INTENT_WIZARD_DATA = "wizardData";

    private ProgressBar _progress;
    private WebView _webView;
    private MenuItem _nextMenuItem;
    private InstructionsStep _instructionsStep;
    private SpecialInstructionsInitData _initData;
    /**
     * Set when Next asks the page to validate and cleared when the answer arrives, so repeated
     * taps do not start overlapping requests.
     */
    private boolean _isValidateAndGetFormDataInProgress;

    private WebPageJsObject _webPageJsObject;
    /**
     * False until the page calls onPageLoaded; it gates both the visibility and the action of the
     * Next item.
     */
    private boolean _isPageLoaded;

    public static void show(BaseActivity context, InstructionsStep instructionsStep, SpecialInstructionsInitData specialInstructionsInitData) {
        Intent intent = new Intent(context, SpecialInstructionsActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, instructionsStep);
        IntentHelper.putExtra(intent, INTENT_WIZARD_DATA, specialInstructionsInitData);
        context.startActivity(intent);
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_special_instructions);
        _progress = (ProgressBar) findViewById(R.id.special_instructions_progress);

        String instructionsUrl = getContext().getHttpClient().getCurrentServerUrl("../../CP30/special-instructions-mobile");

        _webView = (WebView) findViewById(R.id.special_instructions_webview);
        _webPageJsObject = new WebPageJsObject(_webView);
        // Registered before loadUrl so the bridge object exists by the time the page's scripts
        // run.
        _webView.addJavascriptInterface(new MobileAppJsObject(this), "MobileApp");
        // Clearing cache and history makes each visit fetch the page afresh instead of reusing a
        // stored copy.
        _webView.clearCache(true);
        _webView.clearHistory();
        _webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app.
        _webView.setWebViewClient(new WebViewClient());
        _webView.loadUrl(instructionsUrl);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.SpecialInstructions_ScrTitle_SpecialInstructions);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _instructionsStep = (InstructionsStep) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
        _initData = (SpecialInstructionsInitData) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_DATA);
    }

    /**
     * Reached from the page through MobileAppJsObject. cfId is not sent to the server but carried
     * through to the reply, so the page can tell which custom field the list belongs to.
     */
    public void loadAutocompleteListAsync(final int cfId, JsonNode data) {
        final GetCfAutoCompleteMessage autoCompleteListMessage = new GetCfAutoCompleteMessage(data);
        // handleResult only forwards the list when it is delivered to the same activity instance
        // that started the request; a replies delivered to a different instance, such as a
        // recreated one, are dropped.
        final WeakReference<SpecialInstructionsActivity> originalActivityRef = new WeakReference<>(this);
        executeTask(new MibetroAsyncTask<SpecialInstructionsActivity, String>(AsyncTaskKind.LOAD, false) {
            @Override
            public String makeBackgroundJob() {
                getContext().getHttpClient().sendMessage(autoCompleteListMessage);
                // Runs off the UI thread and returns the reply as a raw JSON string, which the
                // page parses itself.
                return autoCompleteListMessage.getResponse().getRawJson();
            }

            @Override
            public void handleResult(String autoCompleteList, SpecialInstructionsActivity uiContext) {
                if (uiContext == originalActivityRef.get()) {
                    uiContext._webPageJsObject.onLoadAutocompleteListResult(cfId, autoCompleteList);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menu) {
        super.onCreateOptionsMenu(menu);

        _nextMenuItem = menu.add(R.string.Cmn_Btn_Next, R.drawable.ic_arrow, true, item -> {
            // Taps are ignored before the page has loaded and while a validation is outstanding.
            if (_isPageLoaded && !_isValidateAndGetFormDataInProgress) {
                _isValidateAndGetFormDataInProgress = true;
                _webPageJsObject.validateAndGetFormDataAsync();
            }
        });
    }

    public void onPageLoaded() {
        // Bridge calls arrive on a WebView background thread, so the view and menu work is posted
        // to the UI thread.
        runOnUiThread(() -> {
            // The page receives its init JSON before it is made visible, replacing the progress
            // bar.
            _webPageJsObject.initialize(_initData.getSpecialInstructionsJson());
            _isPageLoaded = true;
            getActionBarHelper().invalidate();
            _progress.setVisibility(View.GONE);
            _webView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onPrepareOptionsMenu(IDataHolder menuDataHolder) {
        super.onPrepareOptionsMenu(menuDataHolder);
        // Hides Next until the page has loaded.
        _nextMenuItem.setVisible(_isPageLoaded);
    }

    public void onValidateAndGetFormDataResult(final SpecialInstructionsResult response) {
        runOnUiThread(() -> {
            // Cleared for valid and invalid answers alike, so after an invalid form the user can
            // tap Next again.
            _isValidateAndGetFormDataInProgress = false;
            // Only a valid result is passed on; for an invalid one nothing further happens here.
            if (response.isValid()) {
                executeTask(new DelegatedUIActionAsyncTask() {
                    @Override
                    public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                        // The wizard step processes the result in the background and returns the
                        // UI action the task runs afterwards.
                        return _instructionsStep.handleResult(loadingContext, response, true);
                    }
                });
            }
        });
    }

    /**
     * Each method calls the like-named function on the page through evaluateJsFunc, with
     * "SpecialInstructionsPage" given to the base class as its name.
     */
    public static class WebPageJsObject extends BaseWebPageJsObject {

        public WebPageJsObject(WebView webView) {
            super("SpecialInstructionsPage", webView);
        }

        public void initialize(String specialInstructionsJson) {
            evaluateJsFunc("initialize", specialInstructionsJson);
        }

        public void onLoadAutocompleteListResult(int cfId, String autoCompleteList) {
            evaluateJsFunc("onLoadAutocompleteListResult", cfId, autoCompleteList);
        }

        public void validateAndGetFormDataAsync() {
            evaluateJsFunc("validateAndGetFormDataAsync");
        }
    }

    public static class MobileAppJsObject {

        private SpecialInstructionsActivity _activity;

        public MobileAppJsObject(SpecialInstructionsActivity activity) {
            super();
            _activity = activity;
        }

        @JavascriptInterface
        public void loadAutocompleteListAsync(int cfId, String requestParams) {
            // If the page sends malformed request JSON, the failure surfaces as a RuntimeException
            // rather than being ignored.
            ObjectMapper parser = new ObjectMapper();
            try {
                JsonNode requestData = parser.readTree(requestParams);
                _activity.loadAutocompleteListAsync(cfId, requestData);
            } catch (IOException e) {
                throw new RuntimeException("Failed to convert JSON", e);
            }
        }

        @JavascriptInterface
        public void onPageLoaded() {
            _activity.onPageLoaded();
        }

        @JavascriptInterface
        public void onValidateAndGetFormDataResult(String jsonData) {
            // The page's JSON string is parsed and wrapped in a JsonNodeParser so
            // SpecialInstructionsResult can read it with the same accessors used for server
            // replies.
            JsonNode node = JCServiceTools.getJsonNodeFromString(jsonData);
            SpecialInstructionsResult result = new SpecialInstructionsResult(new JsonNodeParser(node));
            _activity.onValidateAndGetFormDataResult(result);
        }
    }
}
