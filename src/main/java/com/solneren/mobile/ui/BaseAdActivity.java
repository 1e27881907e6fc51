package com.solneren.mobile.ui;

import android.content.SharedPreferences;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.solneren.mobile.activity.LoadingActivity;

public class BaseAdActivity extends LoadingActivity {

    /**
     * Every call increments a counter in the "Cache" preferences, and the count survives restarts.
     * An ad is requested only when the count is divisible by 4, e.g. on calls 4, 8 and 12.
     */
    protected void showInterstitialAd() {
        SharedPreferences preferences = getSharedPreferences("Cache", MODE_PRIVATE);
        int actionCount = preferences.getInt("action_count", 0);
        actionCount += 1;
        preferences.edit().putInt("action_count", actionCount).apply();
        if (actionCount % 4 == 0) {
            final h interstitial = new h(this);
            interstitial.a("ca-app-pub-0000000000000000/0000000000");
            c_2 adRequest = new c_2.a_2().a();
            interstitial.a(adRequest);

            interstitial.a(new a_2() {
                @Override
                public void a() {
                    super.a();
                    interstitial.a();
                }
            });
        }
    }
}
