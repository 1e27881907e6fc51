/*
 * Lists recent search strings, each with a colored round badge holding a two-letter abbreviation.
 * The badge color comes from one of ten drawables, chosen by the string's hash, so a given search
 * always gets the same color. The row tag carries the search text for the shared click listener.
 */
package com.solneren.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solneren.mobile.R;

import java.util.ArrayList;

public class RecentSearchAdapter extends ClickableAdapter<RecentSearchAdapter.RecentSearchHolder> {
    private int[] round_backgrounds = new int[]{
            R.drawable.round_1,
            R.drawable.round_2,
            R.drawable.round_3,
            R.drawable.round_4,
            R.drawable.round_5,
            R.drawable.round_6,
            R.drawable.round_7,
            R.drawable.round_8,
            R.drawable.round_9,
            R.drawable.round_10
    };

    private ArrayList<String> searches;

    public RecentSearchAdapter(ArrayList<String> searches) {
        this.searches = searches;
    }

    /**
     * Builds the badge text. Strings under 3 characters come back whole. Otherwise it takes the
     * first letters of the first two space-separated words, e.g. "hello world" gives "hw". Failing
     * that, it takes the first two characters equal to their upper-case form, e.g. "BigData" gives
     * "BD". If neither works, it uses the first two characters, e.g. "alpha" gives "al". Any
     * exception in these scans is swallowed and also ends in that last case.
     */
    private String abbreviate(String name) {
        try {
            if (name.length() < 3) return name;

            StringBuilder builder = new StringBuilder();

            String[] strings = name.trim().split(" ");
            for (String string : strings) {
                builder.append(string.charAt(0));
                if (builder.length() > 1) {
                    return builder.toString();
                }
            }

            if (builder.length() >= 2) return builder.toString();

            builder = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                String str = name.substring(i, i + 1);
                if (str.equals(str.toUpperCase())) {
                    builder.append(str);
                    if (builder.length() > 1) {
                        return builder.toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Fall back to the first two characters
        return name.substring(0, 2);
    }

    @Override
    public int getItemCount() {
        return searches != null ? searches.size() : 0;
    }

    @Override
    public RecentSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecentSearchHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(RecentSearchHolder holder, int position) {
        String search = searches.get(position);

        holder.itemView.setTag(search);
        // Java's % keeps the sign, so the remainder is -9..9 and abs maps it to an index 0..9;
        // e.g. a hash of -23 gives index 3.
        holder.shortNameView.setBackgroundResource(round_backgrounds[Math.abs(search.hashCode() % 10)]);
        holder.shortNameView.setText(abbreviate(search));
        holder.nameView.setText(search);
    }

    public RecentSearchAdapter.RecentSearchHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.item_recent_search, parent, false);
        view.setOnClickListener(clickListener);
        return new RecentSearchAdapter.RecentSearchHolder(view);
    }


    /**
     * Returns the same list the adapter shows, so edits to it change the displayed rows once the
     * adapter is notified.
     */
    public ArrayList<String> getSearches() {
        return searches;
    }


    static class RecentSearchHolder extends RecyclerView.ViewHolder {
        TextView shortNameView;
        TextView nameView;

        public RecentSearchHolder(View itemView) {
            super(itemView);
            shortNameView = (TextView) itemView.findViewById(R.id.short_name);
            nameView = (TextView) itemView.findViewById(R.id.name);

        }
    }
}
