/*
 * Loads a source into a WebView and reports a string result through a callback.
 */
package com.solneren.mobile.scraper;

import android.webkit.WebView;

import async.task.core.ResultCallback;

public interface Scraper {
    void scrape(WebView webView, ResultCallback<String> callback, String source);
}
