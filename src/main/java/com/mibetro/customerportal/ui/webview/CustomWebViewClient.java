/*
 * Watches navigation in the portal WebView and turns certain URLs into native actions. A redirect
 * to the login page runs a background re-login and returns to Home, and download links go to the
 * activity's downloader. The Home path navigates Home, and a work-order-created URL fetches the
 * work order number and returns Home with an alert. Links outside the portal base URL open in the
 * browser. handleUrl picks the case. onPageStarted calls it for page loads and stops the page when
 * it returns true, while shouldInterceptRequest calls it for sub-resources with continueHandling
 * false. Each native action is posted through a Handler, and page start and finish show and hide a
 * progress dialog.
 */
package com.mibetro.customerportal.ui.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.ui.helpers.ActionViewHelper;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.HttpClient;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.network.messages.WoDetailsMessage;
import com.mibetro.customerportal.ui.HomeActivity;

public class CustomWebViewClient extends WebViewClient {

    private static final String TAG = CustomWebViewClient.class.getSimpleName();

    public static final String DOWNLOAD_QUERY_PARAM_NAME = "CPMobileDocumentToLoad";

    /**
     * Bound to the Looper of the thread that builds this client. shouldInterceptRequest runs off
     * the UI thread, so every activity call is posted through this handler.
     */
    private final Handler _uiThreadHandler = new Handler();

    private WebViewActivity _activity;

    public CustomWebViewClient(WebViewActivity activity) {
        _activity = activity;
    }

    /**
     * The order of the checks sets the priority: login redirect, download, Home,
     * work-order-created, external. For example, a URL carrying CPMobileDocumentToLoad=x starts a
     * download when continueHandling is true. As a sub-resource (false) the same URL skips the
     * download and external checks and falls through to the path checks. True means the URL was
     * taken over natively.
     */
    private boolean handleUrl(String url, boolean continueHandling) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no hierarchical path or query, and
        // Uri.getQueryParameter throws on them, so they are left to WebView.
        if (uri.isOpaque()) {
            return false;
        }
        if (isLoginPageUrl(uri)) {
            Log.d(TAG, "Server session expired. WebView got redirected to login: " + url);
            uiReLogin();
            return true;
        }
        if (continueHandling && isDownloadDocumentUrl(uri)) {
            uiDownloadFile(url);
            return true;
        }
        if (isHomePageUrl(uri)) {
            uiNavigateHome();
            return true;
        }
        // The work-order case posts its navigation but still returns false, so the page load
        // continues and the progress dialog is shown.
        if (isRequestCreatedUrl(uri)) {
            uiNavigateHomeWithAction(uri);
        } else if (continueHandling && isExternalUrl(uri)) {
            uiOpenExternal(url);
            return true;
        }
        return false;
    }

    private boolean isDownloadDocumentUrl(Uri uri) {
        // Any non-empty value of this query parameter marks a download, whatever the path.
        String docName = uri.getQueryParameter(DOWNLOAD_QUERY_PARAM_NAME);
        return !Tools.isEmpty(docName);
    }

    private boolean isExternalUrl(Uri uri) {
        // The portal URL with an empty path serves as a plain string prefix. Any URL not starting
        // with it, including a different scheme or host spelling, counts as external.
        String customerPortalMobileAppStartPage = _activity.getContext().getHttpClient().getCustomerPortalUrl("");
        boolean isExternal = !uri.toString().startsWith(customerPortalMobileAppStartPage);
        if (isExternal) {
            Log.d(TAG, "External url found: " + uri + " while base url is: " + customerPortalMobileAppStartPage);
        }
        return isExternal;
    }

    private boolean isHomePageUrl(Uri uri) {
        // Only the exact path is compared; host and query are ignored.
        return HttpClient.getCustomerPortalSlug("/MobileAppNativeScreens/Home").equals(uri.getPath());
    }

    private boolean isLoginPageUrl(Uri uri) {
        return HttpClient.getCustomerPortalSlug("/Login.aspx").equals(uri.getPath());
    }

    private boolean isRequestCreatedUrl(Uri uri) {
        // Both woid and attn must be present and non-empty, or the URL is treated as an ordinary
        // page.
        return HttpClient.getCustomerPortalSlug("/MobileAppNativeScreens/WorkOrder").equals(uri.getPath()) &&
                !Tools.isEmpty(uri.getQueryParameter("woid")) &&
                !Tools.isEmpty(uri.getQueryParameter("attn"));
    }

    private void uiDownloadFile(final String url) {
        Log.e(TAG, "WebView triggered file download: " + url);
        _uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                _activity.onDownloadFile(url, null, null);
            }
        });
    }

    private void uiHideProgressDialog() {
        _uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                _activity.onHideProgress();
            }
        });
    }

    private void uiNavigateHome() {
        Log.e(TAG, "WebView triggered navigation to Home");
        _uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                _activity.applyCompoundNavigation(new SimpleBackTargetNavigation(HomeActivity.class));
            }
        });
    }

    private void uiNavigateHomeWithAction(final Uri uri) {
        Log.e(TAG, "WebView triggered navigation to Home with WO info: " + uri);
        _uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The values are parsed on the UI thread when the runnable runs. Non-empty but
                // non-numeric values make Integer.parseInt throw here.
                final int woId = Integer.parseInt(uri.getQueryParameter("woid"));
                final int attentionFlag = Integer.parseInt(uri.getQueryParameter("attn"));
                _activity.executeTask(new MibetroAsyncTask<WebViewActivity, String>(AsyncTaskKind.LOAD) {

                    @Override
                    public String makeBackgroundJob() {
                        BaseContext context = _activity.getContext();
                        WoDetailsMessage woMsg = new WoDetailsMessage(woId);
                        context.getHttpClient().sendMessage(woMsg);
                        return woMsg.getWoNumber();
                    }

                    @Override
                    public void handleResult(String woNumber, WebViewActivity activity) {
                        // The attn value decides which alert GoHomeWithWoCreatedAlert shows on
                        // arrival at Home.
                        activity.applyCompoundNavigation(new GoHomeWithWoCreatedAlert(woNumber, attentionFlag));
                    }
                });
            }
        });
    }

    private void uiOpenExternal(final String url) {
        Log.e(TAG, "WebView triggered external url: " + url);
        _uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ActionViewHelper.showUrlInBrowser(_activity, url);
            }
        });
    }

    private void uiReLogin() {
        Log.e(TAG, "WebView triggered re-login");
        _uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                _activity.executeTask(new MibetroAsyncTask<WebViewActivity, UserData>(AsyncTaskKind.LOAD) {

                    @Override
                    public void handleResult(UserData object, WebViewActivity activity) {
                        activity.applyCompoundNavigation(new SimpleBackTargetNavigation(HomeActivity.class));
                    }

                    @Override
                    public UserData makeBackgroundJob() throws LoginException {
                        // The user data returned after reLogin is not used by handleResult, which
                        // only navigates Home.
                        MibetroContext context = _activity.getContext();
                        context.reLogin();
                        return context.getUserData();
                    }
                });
            }
        });
    }

    private void uiShowProgressDialog() {
        _uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Generic progress text, since the kind of page being loaded is not known.
                String message = _activity.getString(R.string.Enum_TaskKnownKind_Unknown);
                _activity.onShowOrUpdateProgress(message, true);
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs for every finished page, which hides the dialog shown in onPageStarted.
        uiHideProgressDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(TAG, "URL started: " + url);
        // The URL arrives here for page loads; sub-resources are handled in
        // shouldInterceptRequest.
        if (handleUrl(url, true)) {
            // the URL is handled natively, so the page itself is not loaded
            view.stopLoading();
        } else {
            uiShowProgressDialog();
        }
    }

    /**
     * The posted runnables read _activity when they run, not when they are posted, so a swap also
     * affects actions already queued.
     */
    public void setTargetActivity(WebViewActivity activity) {
        _activity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
        Log.d(TAG, "URL intercepted: " + webResourceRequest.getUrl().toString());
        // Main-frame loads are handled once, in onPageStarted.
        if (!webResourceRequest.isForMainFrame() && handleUrl(webResourceRequest.getUrl().toString(), false)) {
            // A text/html response whose body is Tools.getNullInputStream() replaces the
            // sub-resource, so it is not fetched from the network.
            return new WebResourceResponse("text/html", "UTF-8", Tools.getNullInputStream());
        }
        return super.shouldInterceptRequest(view, webResourceRequest);
    }

}
