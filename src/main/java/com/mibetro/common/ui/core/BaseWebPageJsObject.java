/*
 * Builds JavaScript calls of the form pageName.funcName(arg, ...) and runs them in the given
 * WebView, writing each argument as a JavaScript string or integer literal.
 */
package com.mibetro.common.ui.core;

import android.webkit.WebView;

import com.mibetro.common.utils.tools.StringTools;

public abstract class BaseWebPageJsObject {
    private final String _pageName;
    private final WebView _webView;

    public BaseWebPageJsObject(String pageName, WebView webView) {
        this._pageName = pageName;
        this._webView = webView;
    }

    private String formatJsFuncArg(Object arg) {
        String argValue;
        if (arg instanceof String) {
            argValue = StringTools.toJavaScriptString((String) arg);
        } else if (arg instanceof Integer) {
            argValue = Integer.toString((Integer) arg);
        } else {
            // Only String and Integer are accepted; null, Long or any other type throws before
            // anything is evaluated.
            throw new IllegalArgumentException("Unsupported type");
        }
        return argValue;
    }

    public void evaluateJsFunc(String funcName, Object... funcArgs) {
        StringBuilder javaScriptCall = new StringBuilder();
        // Example: page "app", function "show" and arguments ("a", 5) give app.show(, 5); with the
        // first argument formatted by StringTools; with no arguments the result is app.show();.
        javaScriptCall.append(_pageName).append(".").append(funcName).append("(");

        boolean isFirst = true;
        for (Object funcArg : funcArgs) {
            if (!isFirst) {
                javaScriptCall.append(", ");
            }
            javaScriptCall.append(formatJsFuncArg(funcArg));

            isFirst = false;
        }

        javaScriptCall.append(");");

        // The result callback is null, so the function's return value is discarded.
        _webView.evaluateJavascript(javaScriptCall.toString(), null);
    }
}
