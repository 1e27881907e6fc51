/*
 * Persists the recent-search list in a private preferences file as one comma-joined string. It
 * works through a single process-wide instance built from the first context passed in.
 */
package com.solneren.mobile.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class RecentSearchStore {
    private static final String RECENT_SEARCHES = "a";
    private static RecentSearchStore instance;
    private SharedPreferences preferences;

    private RecentSearchStore(Context context) {
        preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static synchronized RecentSearchStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentSearchStore(context);
        }
        return instance;
    }

    public ArrayList<String> loadSearches() {
        String string = preferences.getString(RECENT_SEARCHES, "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(string)) {
            // Entries cannot contain commas; one that did would come back split into several
            // entries.
            for (String entry : string.split(",")) {
                list.add(entry);
            }
        }
        return list;
    }

    public void saveSearches(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String s : list) {
            builder.append(s).append(",");
        }

        // Drops the trailing comma, so ["a","b"] is stored as "a,b"; an empty list stores an empty
        // string, which loads back as an empty list.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }

        preferences.edit().putString(RECENT_SEARCHES, builder.toString()).apply();
    }
}
