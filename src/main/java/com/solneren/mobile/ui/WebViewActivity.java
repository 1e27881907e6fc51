/*
 * Base for screens that show a page in a WebView. createIntent packs the URL under "extra_data",
 * and onCreate reads it, loads search history, counts an ad action and sets up the views.
 * Subclasses then set their layout, call initWebView and load url. The options menu offers
 * refresh, which calls onRefresh; that method is empty here and overridden to reload.
 */
package com.solneren.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solneren.mobile.R;
import com.solneren.mobile.storage.RecentSearchStore;

import async.task.core.LoadError;

public abstract class WebViewActivity extends BaseAdActivity {

    public static Intent createIntent(Context context, String url, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("extra_data", url);
        return intent;
    }

    protected String url;
    protected WebView webView;
    protected RecentSearchStore searchHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("extra_data");
        // A null or empty URL shows an error and finishes the screen; the early return skips
        // history, ad and view setup.
        if(TextUtils.isEmpty(url)) {
            showError(new LoadError("Oops"));
            finish();
            return;
        }
        searchHistory = RecentSearchStore.getInstance(this);
        showInterstitialAd();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.web_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is always reported as handled; other items report whatever the superclass
        // returns.
        boolean isRefresh = true;
        switch(item.getItemId()) {
            case R.id.menu_refresh:
                onRefresh();
                break;
            default:
                isRefresh = super.onOptionsItemSelected(item);
                break;
        }
        return isRefresh;
    }

    protected void initWebView() {
        webView = (WebView)findViewById(R.id.webview);

        // Call this after setContentView so R.id.webview exists.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Called only from the refresh menu item; subclasses override it to refresh their content.
     */
    protected void onRefresh() {
    }
}
