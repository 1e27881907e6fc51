/*
 * Binds a list of StreamInfo items to rows that show a title, a description and a remotely loaded
 * image. Each holder keeps its own ImageOptions, and every bind replaces its url before asking the
 * image loader for it.
 */
package com.solneren.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.mobile.R;
import com.solneren.mobile.stream.StreamInfo;
import com.solneren.mobile.image.ImageLoader;

import java.util.ArrayList;

/**
 * Shows live streams; each row's tag holds the stream url so the shared click listener can tell
 * rows apart.
 */
public class LiveStreamAdapter extends ClickableAdapter<LiveStreamAdapter.LiveStreamHolder> {
    /**
     * Held by reference, not copied, so changes to the caller's list appear here once the adapter
     * is notified.
     */
    private ArrayList<StreamInfo> items;

    public LiveStreamAdapter(ArrayList<StreamInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LiveStreamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(LiveStreamHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(LiveStreamHolder holder, int position) {
        StreamInfo entry = items.get(position);

        holder.titleView.setText(entry.getTitle());
        holder.descriptionView.setText(entry.getInfo());
        holder.itemView.setTag(entry.getUrl());

        holder.imageView.setImageResource(R.drawable.trans);
        // A recycled holder may still have a load running for its previous row. Cancelling it and
        // showing the transparent placeholder first keeps an old image from landing on this row.
        ImageLoader.getInstance().cancel(holder.imageView);
        holder.imageOptions.url = entry.getImageUrl();
        ImageLoader.getInstance().load(holder.imageView, holder.imageOptions);
    }

    public LiveStreamAdapter.LiveStreamHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.item_live_stream, parent, false);
        // The listener is read when the row is created, so setClickListener must be called before
        // rows are built; holders that already exist keep the listener they were given.
        view.setOnClickListener(clickListener);
        return new LiveStreamAdapter.LiveStreamHolder(view);
    }


    public static class LiveStreamHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView descriptionView;

        ImageLoader.ImageOptions imageOptions;

        public LiveStreamHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            descriptionView = (TextView) itemView.findViewById(R.id.description);

            imageOptions = new ImageLoader.ImageOptions();
            // Requested image width is 180dp converted to pixels, e.g. 360 at density 2.0.
            imageOptions.width = (int) (180 * itemView.getResources().getDisplayMetrics().density);
        }
    }
}
