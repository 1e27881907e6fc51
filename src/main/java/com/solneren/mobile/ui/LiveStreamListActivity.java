/*
 * Lists live streams by downloading the stream directory page, picking out preview cards with
 * jsoup and showing each one as a StreamInfo row. loadStreams hands the download and parse to the
 * TaskRunner, which posts either the matching elements or a LoadError to callback. callback fills
 * the shared streams list that the adapter was built on and then refreshes the adapter. Tapping a
 * row opens LiveStreamActivity with that row's URL, and tapping the empty view retries the load.
 */
package com.solneren.mobile.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solneren.mobile.R;
import com.solneren.mobile.activity.LoadingActivity;
import com.solneren.mobile.adapter.LiveStreamAdapter;
import com.solneren.mobile.network.NetworkConfig;
import com.solneren.mobile.network.PageFetcher;
import com.solneren.mobile.stream.StreamInfo;

import async.task.core.LoadError;
import async.task.core.ResultCallback;
import async.task.core.TaskRunner;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LiveStreamListActivity extends LoadingActivity {
    private RecyclerView recyclerView;
    private LiveStreamAdapter adapter;
    private ArrayList<StreamInfo> streams = new ArrayList<>();

    private void loadStreams() {
        showLoadingView();
        final TaskRunner runner = TaskRunner.getInstance(this);
        runner.execute(new Runnable() {
            @Override
            public void run() {
                String data = PageFetcher.fetchPage(NetworkConfig.streamsUrl);
                // A null page and an empty page both count as failure, which matches PageFetcher
                // returning null on errors.
                if (TextUtils.isEmpty(data)) {
                    runner.post(callback, new LoadError("Oops"));
                } else {
                    try {
                        Elements elem = Jsoup.parse(data).getElementsByClass("qa-stream-preview");
                        runner.post(callback, elem);
                    } catch (Exception e) {
                        Log.e("webview parse html", "" + e.getMessage());
                        runner.post(callback, new LoadError("Oops"));
                    }
                }
            }
        });
    }


    /**
     * The field is set when the instance is built, so it exists before onCreate starts the first
     * load.
     */
    private ResultCallback callback = new ResultCallback<Elements>() {
        @Override
        public void onResult(Elements data) {
            hideLoading();
            for (Element el : data) {
                // Rows are appended, and the adapter sees them because it holds this same list.
                streams.add(new StreamInfo(el));
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(LoadError error) {
            hideLoading();
            showError(error);
            // A retry is reached through the empty view, whose listener onCreate sets to call
            // loadStreams again.
            showEmptyView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livestream_list);
        initViews();


        recyclerView = (RecyclerView) findViewById(R.id.live_stream_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new LiveStreamAdapter(streams);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag must be a String URL; it travels under "extra_data", which
                // LiveStreamActivity reads.
                startActivity(WebViewActivity.createIntent(LiveStreamListActivity.this,
                        (String) v.getTag(), LiveStreamActivity.class));
            }
        });
        recyclerView.setAdapter(adapter);

        setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStreams();
            }
        });

        loadStreams();
    }
}
