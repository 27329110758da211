package com.alvilin.livevideo;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recommend subject's program row. It reports clicks on an item and the item that takes the
 * focus (with its holder and adapter position), and keeps a focused item at least scrollSpace
 * pixels away from the row's ends.
 */
public class RecommendListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView.ViewHolder holder, int position);
    }

    private OnItemClickListener itemClickListener;
    private OnItemSelectedListener itemSelectedListener;
    private int scrollSpace;

    private final View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = findContainingViewHolder(v);
            if (itemClickListener != null && holder != null) {
                itemClickListener.onItemClick(holder, holder.getAdapterPosition());
            }
        }
    };

    public RecommendListView(Context context) {
        this(context, null);
    }

    public RecommendListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(childClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setScrollSpace(int space) {
        scrollSpace = space;
    }

    /** Gives the focus to the row's selected item, else to its first item. */
    public void focusChild() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                getChildAt(i).requestFocus();
                return;
            }
        }
        if (getChildCount() > 0) {
            getChildAt(0).requestFocus();
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        ViewHolder holder = findContainingViewHolder(child);
        if (itemSelectedListener != null && holder != null) {
            itemSelectedListener.onItemSelected(holder, holder.getAdapterPosition());
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        Rect spaced = new Rect(rect);
        spaced.left -= scrollSpace;
        spaced.right += scrollSpace;
        return super.requestChildRectangleOnScreen(child, spaced, immediate);
    }
}
