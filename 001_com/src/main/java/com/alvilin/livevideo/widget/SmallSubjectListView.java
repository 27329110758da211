/*
 * Extends the list to draw one vertical divider at a scaled left offset, but only while the
 * adapter has items. It also negates the index in the offset hook.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

public class SmallSubjectListView extends HotListView {

    public SmallSubjectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    Paint mPaint;
    int mPaddingTop;
    int mLineX;
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        // The paint and scaled sizes are built once, after inflation, using screen-scaled resource
        // dimensions.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.small_subject_line_color));
        int pixel  = getResources().getDimensionPixelSize(R.dimen.small_subject_item_listview_margin_left);
        mLineX = ScaleUtil.scaleWidth(pixel);
        pixel = getResources().getDimensionPixelSize(R.dimen.small_subject_item_padding_top);
        mPaddingTop = ScaleUtil.scaleHeight(pixel);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the list content paints over the line.
        drawLine(canvas);
        super.onDraw(canvas);
    }
    
    private void drawLine(Canvas canvas) {
        ListAdapter adapter = getAdapter();
        // A missing or empty adapter draws no line.
        if (adapter != null && adapter.getCount() > 0) {
            canvas.drawLine(mLineX, 0, mLineX, getHeight(), mPaint);
        }
    }
    
    @Override
    protected int getOffset(int index) {
        // For example, index 3 gives an offset of -3.
        return -index;
    }
}
