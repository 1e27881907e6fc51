/*
 * Loads a page in a given WebView and reports its rendered HTML through a callback once the
 * profile content is present. A JavaScript bridge named HtmlViewer receives page HTML by two
 * paths. The WebView client injects a showHTML call after each page load, and a background thread
 * requests loadHTML every 3 seconds through a Handler. Both paths share loadCount, and whichever
 * sets it to 11 first delivers the single result, success or error. scrape must run on a thread
 * with a Looper, normally the UI thread, because the Handler and the WebView calls are bound to
 * it.
 */
package com.solneren.mobile.scraper;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solneren.mobile.network.NetworkConfig;

import async.task.core.LoadError;
import async.task.core.ResultCallback;
import async.task.core.TaskRunner;

import java.util.concurrent.atomic.AtomicInteger;

public final class WebPageScraper implements Scraper {
    private final TaskRunner taskManager;

    public final TaskRunner getTaskManager() {
        return this.taskManager;
    }

    @Override
    public void scrape(final WebView webView, final ResultCallback<String> callback, String source) {
        // The bridge is registered before loadUrl so the page's injected scripts can find
        // window.HtmlViewer.
        webView.addJavascriptInterface(new ScriptBridge(callback), "HtmlViewer");
        webView.setWebViewClient(new ScraperWebViewClient(webView));
        final Handler handler = new Handler();
        webView.loadUrl(source);
        // loadCount is the poll counter; 11 marks a delivered result and also ends the loop below.
        // The loop may still add one after that, so any count from 11 up means delivered.
        this.loadCount.set(0);
        // Re-reads the page every 3 seconds until the profile is found or ten attempts have passed
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (getLoadCount().get() < 10) {
                        Thread.sleep(3000L);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:window.HtmlViewer.loadHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            }
                        });
                        getLoadCount().incrementAndGet();
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }


    /**
     * One counter per scraper, shared by the poll thread and the bridge calls, which run off the
     * UI thread; hence the atomic type. A new scrape resets it, which also affects any earlier
     * poll still running.
     */
    private AtomicInteger loadCount;

    public final AtomicInteger getLoadCount() {
        return this.loadCount;
    }

    public WebPageScraper(TaskRunner taskManager) {
        this.taskManager = taskManager;
        this.loadCount = new AtomicInteger(0);
    }

    protected final class ScriptBridge {
        private ResultCallback<String> callback;

        /**
         * Poll target: it delivers only HTML that contains the profile-info marker and no longer
         * shows the unfilled PlayerName template, so a page whose scripts have not rendered yet is
         * skipped.
         */
        @JavascriptInterface
        public final void loadHTML(String html) {
            if (WebPageScraper.this.getLoadCount().get() < 11 && !TextUtils.isEmpty(html)) {
                if (html.contains("profile-info") && !html.contains("{{ playerData.PlayerName }}")) {
                    WebPageScraper.this.getTaskManager().post(this.callback, html);
                    WebPageScraper.this.getLoadCount().set(11);
                }
            }
        }

        /**
         * Called on each finished page load; delivers the HTML if it has at least 100 characters,
         * otherwise reports an error, unless a result was already delivered; either one is the last.
         */
        @JavascriptInterface
        public final void showHTML(String html) {
            if (WebPageScraper.this.getLoadCount().get() < 11) {
                WebPageScraper.this.getLoadCount().set(11);
                if (!TextUtils.isEmpty(html) && html.length() >= 100) {
                    WebPageScraper.this.getTaskManager().post(this.callback, html);
                    return;
                }
                WebPageScraper.this.getTaskManager().post(this.callback, new LoadError("Oops"));
            }
        }

        public ScriptBridge(ResultCallback<String> callback) {
            this.callback = callback;
        }
    }

    public static final class ScraperWebViewClient extends WebViewClient {
        final WebView webView;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading any url outside NetworkConfig.siteUrl;
            // links within the site load normally.
            return !url.startsWith(NetworkConfig.siteUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            this.webView.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        ScraperWebViewClient(WebView webView) {
            this.webView = webView;
        }
    }
}
