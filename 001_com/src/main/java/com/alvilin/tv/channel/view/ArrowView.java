package com.alvilin.tv.channel.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The option menus' arrow view under the names they call: common.widget.ArrowView, whose items
 * are set with setData and whose chosen item is told at once to an OnItemSelectedLinstener.
 */
public class ArrowView extends com.alvilin.common.widget.ArrowView {

    public interface OnItemSelectedLinstener {
        void onItemSelected(ArrowView parent, int position);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> items, int position) {
        setItems(items, position);
    }

    public int getCount() {
        return getItemCount();
    }

    public void setOnItemSelectedLinstener(final OnItemSelectedLinstener listener) {
        setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(com.alvilin.common.widget.ArrowView view, int index) {
                listener.onItemSelected(ArrowView.this, index);
            }
        });
    }
}
