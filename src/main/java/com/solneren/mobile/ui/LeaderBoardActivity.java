/*
 * Opens the intent's page in the common web view layout, set up by initWebView before loading.
 */
package com.solneren.mobile.ui;

import android.os.Bundle;

import com.solneren.mobile.R;

public class LeaderBoardActivity extends ViewCacheActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        initWebView();
        webView.loadUrl(url);
    }
}
