/*
 * Grid cell that shows an icon and a label. It looks up both child views once inflation finishes
 * and fills them whenever an IconLabelItem is set as its tag.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.model.IconLabelItem;
import com.alvilin.livevideo.R;

public class GridItem extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public GridItem(Context context) {
        super(context);
    }

    public GridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.grid_item_icon);
        label = (TextView) findViewById(R.id.grid_item_label);
        // Both children must exist in the inflated layout, and an IconLabelItem tag must be set
        // after this runs, because setTag writes to these two views.
        if (icon == null || label == null) {
            throw new InflateException("do you miss some widget in GridItem?");
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Tags of any other type are stored without changing the views.
        if (tag instanceof IconLabelItem) {
            IconLabelItem item = (IconLabelItem) tag;
            icon.setImageDrawable(item.icon);
            label.setText(item.label);
        }
    }
}
