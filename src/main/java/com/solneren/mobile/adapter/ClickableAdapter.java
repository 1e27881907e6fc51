/*
 * Base RecyclerView adapter holding one click listener shared by every row; subclasses attach it
 * when they create row views.
 */
package com.solneren.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
