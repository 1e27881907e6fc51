/*
 * Adds a lazily built cache from id to view and makes the refresh menu action reload the web view.
 */
package com.solneren.mobile.ui;

import android.view.View;

import java.util.HashMap;

public class ViewCacheActivity extends WebViewActivity {
    private HashMap viewCache;

    public View getCachedView(int resId) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(resId);
        // A null lookup, including an id that findViewById missed, is retried on the next call.
        if(view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    @Override
    protected void onRefresh() {
        webView.reload();
    }
}
