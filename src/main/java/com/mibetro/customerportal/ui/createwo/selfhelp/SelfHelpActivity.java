/*
 * Shows the self-help content for a wizard step and keeps the user there until a countdown ends,
 * after which a Next item opens the feedback screen. show packs the step and SelfHelpData into the
 * intent, createDataSource unpacks them, and loadDataImpl adds the company's delay setting.
 * onFillUI dispatches on the content type: HTML is pushed into a server page once that page calls
 * back, while hyperlinks and YouTube videos open in another app on tap. The remaining time lives
 * in _timerLeftTimeMsec, which drives the action bar and survives onStop and saved state.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseWebPageJsObject;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.createwo.steps.SelfHelpStep;


public class SelfHelpActivity extends ActivityWithDataSource<SelfHelpActivity.DataSource, SelfHelpActivity.DataHolder> {

    /**
     * These extra keys are shared by show and createDataSource, so both must use the same names.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";
    private static final String INTENT_SELF_HELP_DATA = "selfHelpData";

    /**
     * Holds what the data source produces: the self-help entry plus the delay in seconds read from
     * company settings.
     */
    public static class DataHolder extends AbstractDataHolder {

        private SelfHelpData _selfHelpData;
        private int _selfHelpDelaySec;

        public DataHolder(SelfHelpData selfHelpData, int selfHelpDelaySec) {
            _selfHelpData = selfHelpData;
            _selfHelpDelaySec = selfHelpDelaySec;
        }

        public DataHolder(ParcelReader parcel) {
            super(parcel);
            _selfHelpData = parcel.readMibetroParcelable();
            _selfHelpDelaySec = parcel.readInt();
        }

        public DataHolder() {}

        public SelfHelpData getSelfHelpData() { return _selfHelpData; }
        public int getSelfHelpDelaySec() { return _selfHelpDelaySec; }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeMibetroParcelable(_selfHelpData);
            parcel.writeInt(_selfHelpDelaySec);
        }
    }

    /**
     * Calls JavaScript in the loaded page under the object name SelfHelpPage. setHtmlContent
     * passes the content string to the page function of the same name.
     */
    public static class WebPageJsObject extends BaseWebPageJsObject {

        public WebPageJsObject(WebView webView) { super("SelfHelpPage", webView); }

        public void setHtmlContent(String htmlContent) { evaluateJsFunc("setHtmlContent", htmlContent); }
    }

    /**
     * Exposed to the page as MobileApp, so the page can report that it is ready and the HTML flow
     * can continue.
     */
    public static class MobileAppJsObject {

        private SelfHelpActivity _activity;

        public MobileAppJsObject(SelfHelpActivity activity) { _activity = activity; }

        @JavascriptInterface
        public void onPageLoaded() { _activity.onPageLoaded(); }
    }

    /**
     * Does no network work, since the SelfHelpData arrives through the intent; a load only pairs
     * it with the current delay setting.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {

        private SelfHelpStep _selfHelpStep;
        private SelfHelpData _selfHelpData;

        public DataSource(SelfHelpStep selfHelpStep, SelfHelpData selfHelpData) {
            super(PersistIsLoadedState.PersistState);
            _selfHelpStep = selfHelpStep;
            _selfHelpData = selfHelpData;
        }

        public DataSource(ParcelReader parcel) {
            super(parcel);
            _selfHelpStep = parcel.readMibetroParcelable();
            _selfHelpData = parcel.readMibetroParcelable();
        }

        @Override
        public DataHolder createEmptyDataHolder() { return new DataHolder(); }

        public SelfHelpStep getSelfHelpStep() { return _selfHelpStep; }

        @Override
        public DataHolder loadDataImpl(DataHolder oldDataHolder, boolean force, DataSourceLoadingContext loadingMonitor) {
            int selfHelpDelaySec = loadingMonitor.getContext().getCompanySettings().getSelfHelpDelaySeconds();
            return new DataHolder(_selfHelpData, selfHelpDelaySec);
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeMibetroParcelable(_selfHelpStep);
            parcel.writeMibetroParcelable(_selfHelpData);
        }
    }

    /**
     * -1 means the countdown has never started, 0 means it has finished, and any positive value is
     * the milliseconds still to wait.
     */
    private static final long TIMER_LEFT_TIME_NOT_INITIALIZED = -1L;
    private static final String STATE_TIMER_LEFT_TIME_MSEC = "timerLeftTimeMsec";

    private TextView _selfHelpLinkText;
    private ImageView _selfHelpVideoPlaceholder;
    private WebView _webView;
    private ProgressBar _progress;
    private TextView _timerTextView;
    private MenuItem _timerMenuItem;
    private MenuItem _nextMenuItem;
    private CountDownTimer _timer;
    /**
     * Kept across onStop and saved state, so a resumed or recreated screen continues from the
     * remaining time instead of the full delay.
     */
    private long _timerLeftTimeMsec = TIMER_LEFT_TIME_NOT_INITIALIZED;

    /**
     * Example: if rounding by DateTools and division by 1000 give 62 seconds, this prints 1:02; 9
     * seconds prints 0:09. The context's format locale is used.
     */
    private String getTimerText() {
        long totalSec = DateTools.roundCeilingMillisecondsToSeconds(_timerLeftTimeMsec) / 1000L;
        return String.format(getContext().getFormatLocale(), "%d:%02d", totalSec / 60L, totalSec % 60L);
    }

    private static Uri getYouTubeVideoUrl(String videoId) { return Uri.parse("https://www.youtube.com/watch?v=" + videoId); }

    /**
     * Shows the progress bar and loads the server page; the content is only injected in
     * onPageLoaded. The JS interface must be registered before loadUrl so the page's callback
     * reaches this activity, and clearing cache and history makes each visit fetch the page anew.
     */
    private void handleHtml() {
        _progress.setVisibility(View.VISIBLE);
        String url = getContext().getHttpClient().getCurrentServerUrl("../../CP30/self-help-mobile");
        _webView.addJavascriptInterface(new MobileAppJsObject(this), "MobileApp");
        _webView.clearCache(true);
        _webView.clearHistory();
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new WebViewClient());
        _webView.loadUrl(url);
    }

    /**
     * For links the countdown starts as soon as the link is shown, not when it is tapped.
     */
    private void handleHyperlink() {
        DataHolder dataHolder = getDataHolder();
        String selfHelpUrlString = dataHolder.getSelfHelpData().getSelfHelpContent();
        _selfHelpLinkText.setVisibility(View.VISIBLE);
        _selfHelpLinkText.setText(getString(LS.fromResId(R.string.SelfHelp_Instruction_ExternalContent)));
        _selfHelpLinkText.setOnClickListener(new SafeClickListener() { @Override public void handle() {
            Uri selfHelpUrl = toSelfHelpUrl(selfHelpUrlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, selfHelpUrl);
            // If no installed app can handle the URL, the exception is swallowed and the tap does
            // nothing.
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                // No applications can perform this action.
            }
        }});
        startTimerIfRequired(dataHolder.getSelfHelpDelaySec());
    }

    /**
     * Here the content is a YouTube video id, and tapping the placeholder opens the watch URL
     * built from it. As with links, the timer starts on display.
     */
    private void handleYouTube() {
        DataHolder dataHolder = getDataHolder();
        String selfHelpVideoId = dataHolder.getSelfHelpData().getSelfHelpContent();
        _selfHelpVideoPlaceholder.setVisibility(View.VISIBLE);
        _selfHelpVideoPlaceholder.setOnClickListener(new SafeClickListener() { @Override public void handle() {
            Uri selfHelpVideoUrl = getYouTubeVideoUrl(selfHelpVideoId);
            Intent intent = new Intent(Intent.ACTION_VIEW, selfHelpVideoUrl);
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                // No applications can perform this action.
            }
        }});
        startTimerIfRequired(dataHolder.getSelfHelpDelaySec());
    }

    /**
     * The page calls this through MobileAppJsObject on a WebView background thread, so the UI work
     * is posted to the main thread. The HTML path starts its countdown only here, after the
     * content is in place.
     */
    private void onPageLoaded() {
        runOnUiThread(() -> {
            DataHolder dataHolder = (DataHolder) getDataHolder();
            _progress.setVisibility(View.GONE);
            WebPageJsObject webPageJsObject = new WebPageJsObject(_webView);
            webPageJsObject.setHtmlContent(dataHolder.getSelfHelpData().getSelfHelpContent());
            _webView.setVisibility(View.VISIBLE);
            startTimerIfRequired(dataHolder.getSelfHelpDelaySec());
        });
    }

    public static void show(BaseActivity activity, SelfHelpStep wizardStep, SelfHelpData selfHelpData) {
        Intent intent = new Intent(activity, SelfHelpActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
        IntentHelper.putExtra(intent, INTENT_SELF_HELP_DATA, selfHelpData);
        activity.startActivity(intent);
    }

    /**
     * Does nothing while a timer runs or after it has finished (value 0). On first use it converts
     * the delay with DateTools.MILLISECONDS_IN_SECOND and refreshes the menu; after a restore it
     * resumes from the saved remainder instead. A delay of 0 sets the value to 0 at once and the
     * timer then finishes immediately. Each 500 ms tick refreshes the menu text, and onFinish sets
     * 0 and clears _timer so later calls do nothing.
     */
    private void startTimerIfRequired(int selfHelpDelaySec) {
        if (_timer == null && _timerLeftTimeMsec != 0L) {
            if (_timerLeftTimeMsec == TIMER_LEFT_TIME_NOT_INITIALIZED) {
                _timerLeftTimeMsec = selfHelpDelaySec * DateTools.MILLISECONDS_IN_SECOND;
                getActionBarHelper().invalidate();
            }
            _timer = new CountDownTimer(_timerLeftTimeMsec, 500L) {

                @Override
                public void onFinish() {
                    _timerLeftTimeMsec = 0;
                    getActionBarHelper().invalidate();
                    _timer = null;
                }

                @Override
                public void onTick(long millisecondsUntilFinished) {
                    _timerLeftTimeMsec = millisecondsUntilFinished;
                    getActionBarHelper().invalidate();
                }
            };
            _timer.start();
        }
    }

    private static Uri toSelfHelpUrl(String selfHelpUrlString) {
        Uri result = Uri.parse(selfHelpUrlString);
        if (result.getScheme() == null) {
            result = Uri.parse("https://" + selfHelpUrlString);
        }
        return result;
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        // The casts assume show wrote these extras with these types.
        SelfHelpStep selfHelpStep = (SelfHelpStep) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
        SelfHelpData selfHelpData = (SelfHelpData) IntentHelper.getParcelableExtra(intent, INTENT_SELF_HELP_DATA);
        return new DataSource(selfHelpStep, selfHelpData);
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_self_help);
        _selfHelpVideoPlaceholder = (ImageView) findViewById(R.id.self_help_video_placeholder);
        _selfHelpLinkText = (TextView) findViewById(R.id.self_help_link_text);
        _webView = (WebView) findViewById(R.id.self_help_web_view);
        _progress = (ProgressBar) findViewById(R.id.self_help_progress);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() { return BackButtonStyle.BACK_CLOSE; }

    @Override
    public StaticTitleProvider getTitleProvider() { return StaticTitleProvider.fromResId(R.string.SelfHelp_ScrTitle_Content); }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menu) {
        super.onCreateOptionsMenu(menu);
        _timerMenuItem = menu.add(LS.EMPTY_STRING, R.drawable.ic_menu_clock, true, null);
        View timerView = getLayoutInflater().inflate(R.layout.self_help_timer, null);
        _timerTextView = (TextView) timerView.findViewById(R.id.self_help_timer_text);
        _timerMenuItem.setActionView(timerView);
        _nextMenuItem = menu.add(R.string.Cmn_Btn_Next, R.drawable.ic_arrow, true, (activity) -> {
            SelfHelpFeedbackActivity.show(activity, getDataSource().getSelfHelpStep());
        });
    }

    @Override
    public void onFillUI(DataHolder data) {
        super.onFillUI(data);
        switch (data.getSelfHelpData().getSelfHelpType()) {
            case HTML:
                handleHtml();
                break;
            case HYPERLINK:
                handleHyperlink();
                break;
            case YOUTUBE:
                handleYouTube();
                break;
            default:
                throw new RuntimeException("SelfHelpActivity.onFillUI: The \"selfHelpType\" variable has an incorrect value.");
        }
    }

    @Override
    public void onPrepareOptionsMenu(DataHolder data) {
        super.onPrepareOptionsMenu(data);
        if (_timerLeftTimeMsec != TIMER_LEFT_TIME_NOT_INITIALIZED && _timerLeftTimeMsec != 0L) {
            _timerMenuItem.setVisible(true);
            _timerTextView.setText(getTimerText());
        }
        else {
            _timerMenuItem.setVisible(false);
            _timerTextView.setText("");
        }
        _nextMenuItem.setVisible(_timerLeftTimeMsec == 0L);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    @Override
    public void restoreDataState(BundleReader bundle) {
        super.restoreDataState(bundle);
        _timerLeftTimeMsec = bundle.getLong(STATE_TIMER_LEFT_TIME_MSEC);
    }

    @Override
    public void saveDataState(BundleWriter bundle) {
        super.saveDataState(bundle);
        bundle.putLong(STATE_TIMER_LEFT_TIME_MSEC, _timerLeftTimeMsec);
    }
}
