/*
 * Plays a stream page full screen: it hides the system bars, loads the URL passed under
 * "extra_data" into a JavaScript-enabled web view, and keeps the loading indicator up until a page
 * finishes.
 */
package com.solneren.mobile.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solneren.mobile.R;

public class LiveStreamActivity extends BaseAdActivity {

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();

        int    deviceVersion    = Build.VERSION.SDK_INT;
        int uiOptions = decorView.getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // XOR flips each flag from its current state; fullscreen is added only from API 16 and
        // sticky immersive only from API 18, so older devices get fewer flags.
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (deviceVersion >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (deviceVersion >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.layout_profile);

        Intent intent = getIntent();
        final String data = intent.getStringExtra("extra_data");

        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The indicator goes up before the client is set, so the wait covers the whole load, and
        // onPageFinished takes it down.
        showLoading();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });
        webView.loadUrl(data);
    }
}
