/*
 * Activity base that overlays a loading panel and an optional empty-state panel on the window's
 * content frame, creating each one lazily. Both show methods first reuse a view with id loading
 * from the activity's layout. If there is none, they inflate one and add it to the content root.
 * hideLoading fades the panel out. The empty view exists only once setEmptyClickListener has run,
 * and tapping it swaps back to the loading panel before the caller's listener runs.
 */
package com.solneren.mobile.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solneren.mobile.R;
import com.solneren.mobile.loading.LoadingView;

public class LoadingActivity extends BaseActivity implements LoadingView {
    /**
     * Found or created on the first show and then kept, so every later show and hide acts on the
     * same view.
     */
    protected View loadingView;
    private View       emptyView;

    public void setEmptyClickListener(final View.OnClickListener listener) {
        // Inflated only once; later calls just replace the click handler on the existing view.
        if (emptyView == null) {
            final ViewGroup root = findViewById(android.R.id.content);
            emptyView = LayoutInflater.from(LoadingActivity.this).inflate(R.layout.empty_layout, root, false);
            root.addView(emptyView);
        }
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap becomes a retry: the loading panel shows, the empty view hides, and
                    // then the caller's listener runs.
                    showLoadingView();
                    emptyView.setVisibility(View.GONE);
                    listener.onClick(v);
                }
            });
        }
    }

    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
        }

        if (loadingView == null) {
            ViewGroup root = findViewById(android.R.id.content);
            loadingView = LayoutInflater.from(LoadingActivity.this)
                    .inflate(R.layout.loading_layout, root, false);

            // Pushes the panel down by the theme's action bar height so it sits below the bar, or
            // by 0 if the theme defines none; e.g. a size of 56dp at density 3 gives a 168 px top
            // margin.
            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, getResources().getDisplayMetrics());
            }

            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) loadingView.getLayoutParams();
            layoutParams.setMargins(0, actionBarHeight, 0, 0);

            root.addView(loadingView);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // Alpha is reset because a finished fade from hideLoading leaves it at 0.
            loadingView.setAlpha(1f);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            // Fades to transparent over 300 ms; the view only goes GONE once the fade ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(loadingView, "alpha", 0f).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingView.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    @Override
    public void showLoading() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
        }

        if (loadingView == null) {
            ViewGroup root = findViewById(android.R.id.content);
            loadingView = LayoutInflater.from(LoadingActivity.this)
                    .inflate(R.layout.loading_layout, root, false);
            root.addView(loadingView);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setAlpha(1f);
        }
    }

    public void showEmptyView() {
        // Does nothing until setEmptyClickListener has created the view.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
