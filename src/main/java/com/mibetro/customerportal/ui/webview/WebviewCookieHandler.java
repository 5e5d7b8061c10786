/*
 * Backs the OkHttp client's cookie store with the WebView's CookieManager, so HTTP calls and the
 * web view share one portal session. Requests read the web view's cookies and responses write into
 * them. In both directions a CP_IsMobileApp=1 cookie is added for the request host. clear wipes
 * every web view cookie and flushes the store.
 */
package com.mibetro.customerportal.ui.webview;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebviewCookieHandler implements CookieJar {
	private CookieManager _webviewCookieManager = CookieManager.getInstance();

	/**
	 * Adds a cookie marking requests as coming from the mobile app.
	 */
	private static void addMobileClientDetectionCookie(HttpUrl url, List<Cookie> cookies){
		// Host-only cookie for the URL's host on path "/", so it applies to every path on that
		// host.
		cookies.add(new Cookie.Builder()
				.domain(url.host())
				.path("/")
				.name("CP_IsMobileApp")
				.value("1")
				.build());
	}

	public static void clear(){
		// The null callback means the removal result is not reported; flush then persists the
		// empty store.
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url){
		String urlString = url.toString();
		String cookie = _webviewCookieManager.getCookie(urlString);
		List<Cookie> cookies = new ArrayList<>();
		// Added first, so every request carries it even when the web view holds no cookies.
		addMobileClientDetectionCookie(url, cookies);
		if(cookie!= null && !cookie.isEmpty()){
			// getCookie returns "name=value" pairs joined by semicolons; each pair is parsed
			// against the URL, and unparseable pairs are skipped.
			String[] cookieHeaders = cookie.split(";");
			for(String cookieHeader : cookieHeaders){
				Cookie parsed = Cookie.parse(url, cookieHeader);
				if(parsed != null){
					cookies.add(parsed);
				}
			}
		}
		return cookies;
	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies){
		String urlString = url.toString();
		// Works on a copy, so the caller's list is not changed by the added cookie.
		List<Cookie> processedCookies = new ArrayList<>(cookies);
		addMobileClientDetectionCookie(url, processedCookies);
		for(Cookie cookie : processedCookies){
			// Each cookie is stored in its Set-Cookie form against the full request URL, so its
			// domain and path attributes apply.
			_webviewCookieManager.setCookie(urlString, cookie.toString());
		}
		// Flushed after every response so the cookies are persisted.
		_webviewCookieManager.flush();
	}
}
