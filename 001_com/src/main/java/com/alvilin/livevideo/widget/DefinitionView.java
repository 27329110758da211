/*
 * One entry in the definition row. It shows a title, a size label, an icon visible only while the
 * entry is selected, and an optional upper-right mark. Its child views are looked up in
 * onFinishInflate, so every setter depends on inflation having finished.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class DefinitionView extends ScaleLayoutParamsRelativeLayout {

    private TextView mDefinitionTitle, mDefinitionSize;
    private ImageView mIcon, mFootMarkUpperRight;

    public DefinitionView(
            Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefinitionView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DefinitionView(Context context) {
        super(context);
    }

    /**
     * The cast to String assumes the label holds plain text set through setDefinitionInfo.
     */
    public String getDefinitionSize() {
        return (String) mDefinitionSize.getText();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ImageView) findViewById(R.id.icon);
        mDefinitionTitle = (TextView) findViewById(R.id.definition_title);
        mDefinitionSize = (TextView) findViewById(R.id.definition_size);
        mFootMarkUpperRight = (ImageView) findViewById(R.id.footmark_upper_right);
    }

    public void setDefinitionInfo(String title, String size) {
        mDefinitionTitle.setText(title);
        mDefinitionSize.setText(size);
    }

    /**
     * Any resId of -1 or below hides the mark instead of loading an image.
     */
    public void setFootMarkUpperRightResource(int resId) {
        if (resId > -1) {
            mFootMarkUpperRight.setVisibility(View.VISIBLE);
            mFootMarkUpperRight.setImageResource(resId);
        } else {
            mFootMarkUpperRight.setVisibility(View.GONE);
        }
    }

    /**
     * DefinitionLayout calls this whenever it moves its highlight, so the icon always marks the
     * current selection.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            mIcon.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(GONE);
        }
    }
}
