/*
 * Counts ad-eligible actions in the private "Cache" preferences and shows an interstitial ad on
 * every fourth one.
 */
package com.solneren.mobile.ui;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solneren.mobile.activity.LoadingActivity;

public class BaseAdActivity extends LoadingActivity {

    protected void showInterstitialAd() {
        SharedPreferences preferences = getSharedPreferences("Cache", MODE_PRIVATE);
        int actionCount = preferences.getInt("action_count", 0);
        actionCount += 1;
        // The count persists across launches; with calls numbered 1, 2, 3 and so on, ads are
        // requested on calls 4, 8 and 12.
        preferences.edit().putInt("action_count", actionCount).apply();
        if (actionCount % 4 == 0) {
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Show runs only once loading finishes, so a load that fails shows nothing.
                    interstitial.show();
                }
            });
        }
    }
}
