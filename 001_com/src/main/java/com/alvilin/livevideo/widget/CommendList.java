/*
 * Wraps a titled scrolling program list and shows or hides a down-arrow icon according to overflow
 * callbacks from that list. onFinishInflate looks up the logo text, scroll view and icon by id and
 * registers this view as the scroll view's ScrollStateListener. Setters then forward data and
 * click handling to those children, so they must only be called after inflation.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.CommendData;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

public class CommendList extends ScaleLayoutParamsLinearLayout implements
        ProgramListScrollView.ScrollStateListener {

    private TextView logoText;
    private ProgramListScrollView scrollView;
    private ImageView downIcon;

    @SuppressWarnings("unused")
    public CommendList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public CommendList(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoText = (TextView) this.findViewById(R.id.logo_text);
        scrollView = (ProgramListScrollView) this.findViewById(R.id.scroll);
        downIcon = (ImageView) this.findViewById(R.id.drown_icon);
        // The layout must contain all three ids; a missing scroll view would make this line throw
        // NullPointerException.
        scrollView.setScrollListener(this);
    }

    public final void setCommendData(CommendData data) {
        scrollView.setCategories(data);
    }

    public final void setLogoText(String text) {
        logoText.setText(text);
    }
    
    public final void setScrollClickListener(OnClickListener listener) {
        scrollView.setItemClickListener(listener);
    }

    @Override
    public final void onMeasureOverflowChanged(boolean isOverflow) {
        // Only ever shows the icon; a false report leaves its current visibility unchanged.
        if (isOverflow) {
            downIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onScrollOverflowChanged(boolean isOverflow) {
        if (isOverflow) {
            // When the scroll state reports overflow the icon is made INVISIBLE, which keeps its
            // layout space; otherwise it is shown again.
            downIcon.setVisibility(View.INVISIBLE);
        } else {
            downIcon.setVisibility(View.VISIBLE);
        }
    }

}
