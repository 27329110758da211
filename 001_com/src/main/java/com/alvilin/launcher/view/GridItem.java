/*
 * Grid cell that shows an app's icon and title, filled in whenever an AppInfo is set as its tag.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.model.AppInfo;
import com.alvilin.livevideo.R;

public class GridItem extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public GridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.grid_item_icon);
        label = (TextView) findViewById(R.id.grid_item_label);

        // Failing here at inflation keeps setTag from dereferencing a missing icon or label later.
        if (icon == null || label == null)
            throw new InflateException("do you miss some widget in GridItem?");
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Other tags, null included, are stored but leave the icon and text as they were.
        if (tag instanceof AppInfo) {
            AppInfo app = (AppInfo) tag;
            icon.setImageDrawable(app.icon);
            label.setText(app.title);
        }
    }

}
