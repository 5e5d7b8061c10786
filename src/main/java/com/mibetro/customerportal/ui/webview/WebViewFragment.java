/*
 * Owns the single WebView that shows the portal and keeps it alive across activity recreation by
 * retaining the fragment. onCreateView creates and configures the WebView only on first use, loads
 * the start URL from the arguments, and re-attaches the same view to each new layout.
 * onDestroyView detaches it again, and onResume points both web clients at the current activity.
 * Downloads the page starts go to the activity's onDownloadFile.
 */
package com.mibetro.customerportal.ui.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.mibetro.customerportal.R;

public class WebViewFragment extends Fragment {
    private static final String START_URL_ARG = "startUrl";
    private WebView _webView;
    private CustomWebViewClient _webViewClient;
    private CustomWebChromeClient _webChromeClient;

    public WebViewFragment() {
        // A retained instance keeps _webView and its loaded page when the activity is recreated.
        setRetainInstance(true);
    }

    public static WebViewFragment create(String startUrl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString(START_URL_ARG, startUrl);
        fragment.setArguments(argumentsBundle);
        return fragment;
    }

    private void setupWebView() {
        final WebViewActivity activity = (WebViewActivity)getActivity();
        _webChromeClient = new CustomWebChromeClient(activity);
        _webViewClient = new CustomWebViewClient(activity);
        _webView.setWebViewClient(_webViewClient);
        _webView.setWebChromeClient(_webChromeClient);
        // Cache and history are cleared before the first load, so the start page is fetched fresh
        // and back history starts empty.
        _webView.clearCache(true);
        _webView.clearHistory();
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setSupportMultipleWindows(true);
        // The activity is looked up at each download rather than captured at setup, so a recreated
        // activity receives it.
        _webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ((WebViewActivity) getActivity()).onDownloadFile(url, contentDisposition, mimetype);
            }
        });
        String startUrl = getArguments().getString(START_URL_ARG);
        _webView.loadUrl(startUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_web_view, container, false);
        RelativeLayout webViewContainer = view.findViewById(R.id.web_view_container);
        // Only the first call creates and loads the view; later calls reuse the retained one.
        if(_webView == null) {
            _webView = new WebView(getActivity());
            setupWebView();
        }
        webViewContainer.removeAllViews();
        // -1 is MATCH_PARENT in both directions, so the web view fills the container.
        webViewContainer.addView(_webView, new LinearLayout.LayoutParams(-1, -1));
        return view;
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent, so it is detached here to let the next onCreateView add
        // it without an IllegalStateException.
        if(getRetainInstance() && _webView.getParent() instanceof ViewGroup){
            ((ViewGroup)_webView.getParent()).removeView(_webView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        final WebViewActivity activity = (WebViewActivity) getActivity();
        // After recreation the clients still refer to the old activity until they are updated
        // here.
        _webChromeClient.setTargetActivity(activity);
        _webViewClient.setTargetActivity(activity);
    }
}
