/*
 * Sets up app-wide services at startup: it initializes the mobile ads SDK and the image loader,
 * then replaces NetworkConfig.userAgent with the WebView default.
 */
package com.solneren.mobile.ui;

import android.app.Application;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.solneren.mobile.image.ImageLoader;
import com.solneren.mobile.network.NetworkConfig;

public class PubgStatsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        ImageLoader.init(this);

        // Use the WebView's default user agent for all http requests in the app
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // This runs at launch, so PageFetcher's later requests send this string rather than the
        // built-in fallback.
        NetworkConfig.userAgent = settings.getUserAgentString();
    }
}
