/*
 * Routes browser-level WebView events. JavaScript console output goes to the debug log, new-window
 * requests are folded back into the existing WebView, and file-chooser requests are delegated to
 * the owning WebViewActivity's picture chooser. setTargetActivity can swap the activity reference,
 * and later callbacks reach whichever activity was set last.
 */
package com.mibetro.customerportal.ui.webview;

import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibetro.common.Log;

public class CustomWebChromeClient extends WebChromeClient {
    private static final String TAG = CustomWebChromeClient.class.getSimpleName();
    private static final String IMAGES_TYPES = "image/*";
    private static final String ALL_TYPES = "*/*";

    private WebViewActivity _activity;

    public CustomWebChromeClient(WebViewActivity activity) {
        _activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage jsConsoleMessage) {
        Log.d(TAG + ":JSConsole", " -- From line "
                + jsConsoleMessage.lineNumber() + " of "
                + jsConsoleMessage.sourceId() + "\n'" + jsConsoleMessage.message() + "'");
        // Returning true marks the console message as handled.
        return true;
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // Invoked for window.open(...) and target="_blank" links;
        // the target is opened in the same WebView

        final WebView popupView = new WebView(view.getContext());
        // The popup is a throwaway: the first URL it tries to load is sent to the original view,
        // the popup is destroyed, and true stops the popup from loading it itself.
        popupView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView popup, String url) {
                view.loadUrl(url);
                popupView.destroy();
                return true;
            }
        });
        // The popup must be set on the transport before sendToTarget, because sending the message
        // is what hands the new view back to WebView.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupView);
        resultMsg.sendToTarget();
        // True tells WebView that a window was supplied; its target URL is loaded in this view.
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String mediaType = null;
        if (acceptTypes != null && acceptTypes.length != 0) {
            mediaType = acceptTypes.length == 1 ? acceptTypes[0] : ALL_TYPES;
        }
        _activity.onShowAttachPictureChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // A picked Uri is wrapped in a one-element array. A null Uri passes null on, which
                // WebView treats as a cancelled selection.
                Uri[] results = uri != null ? new Uri[]{uri} : null;
                filePathCallback.onReceiveValue(results);
            }
        }, mediaType);
        return true;
    }

    public void setTargetActivity(WebViewActivity activity) {
        _activity = activity;
    }
}
