package com.solneren.mobile.scraper;

import android.webkit.WebView;

import async.task.core.TaskCallback;

/**
 * Loads a page into a WebView and reports its HTML through the callback.
 */
public interface Scraper {
    void scrape(WebView webView, TaskCallback<String> callback, String source);
}
