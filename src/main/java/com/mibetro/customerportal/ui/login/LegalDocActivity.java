/*
 * Base screen that shows one legal document in a WebView. Subclasses supply the URL, and back
 * steps through the page history before the screen handles it.
 */
package com.mibetro.customerportal.ui.login;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.customerportal.R;

public abstract class LegalDocActivity extends ActivityWithEmptyDataSource {
	private WebView _webView;

	public abstract String getLegalDocUrl();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void createUI() {
		setContentView(R.layout.activity_legal_doc);

		_webView = findViewById(R.id.legal_doc_webview);
		_webView.setWebViewClient(new WebViewClient());
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.clearHistory();
		// Clearing the cache, including disk files, together with the history makes each opening
		// load the document anew.
		_webView.clearCache(true);

		_webView.loadUrl(getLegalDocUrl());
	}

	@Override
	public boolean isPreLoginActivity() {
		return true;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onBackPressedImpl() {
		if (_webView.canGoBack()) {
			_webView.goBack();
			return true;
		}
		// False reports that the back press was not consumed here.
		return false;
	}
}
