package com.alvilin.wawa.widget.tvrecycleview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list item of the wawa lists: binds its data; once initView has run, it takes focus and
 * reports selection (focus) and clicks.
 */
public abstract class RVHolder<T> extends RecyclerView.ViewHolder {

    public RVHolder(View itemView, String nextFocusUp, boolean chooseStyle, boolean doubleClickStyle) {
        super(itemView);
    }

    protected void initView(View layout, String nextFocusUp, boolean chooseStyle, boolean doubleClickStyle) {
        layout.setFocusable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        });
        layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onItemSelect(v);
                }
            }
        });
    }

    public abstract void bindData(T data, int position);

    public abstract void onItemSelect(View v);

    public abstract void onItemClick(View v);

    public abstract void destory();
}
