package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;

/**
 * A poster tile that mirrors its focus into the title's selected state and paints outlines around
 * the poster on top of its children.
 */
public class ProgramRecommendMovieItem extends ProgramRecommendBaseItem{

    public ProgramRecommendMovieItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation and captured by the listener below, so the layout must
        // contain this id.
        final TextView title = (TextView) findViewById(R.id.title);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Selection follows focus, so any selection-driven title styling or scrolling runs
                // only on the focused tile.
                title.setSelected(hasFocus);
            }
        });
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Painting after super places the outlines over the poster and other children.
        super.dispatchDraw(canvas);
        //Draw first level border.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(WHITE_BORDER_WIDTH);
        mPaint.setColor(getResources().getColor(R.color.white_50));
        // The one-pixel inset pulls the white outline just inside the poster's edges.
        canvas.drawRect(mPoster.getLeft() + 1, mPoster.getTop() + 1, mPoster.getRight() - 1, mPoster.getBottom() - 1, mPaint);

        if (isFocused()) {
            //Draw second level border.
            mPaint.setColor(getResources().getColor(R.color.black_80));
            mPaint.setStrokeWidth(FOCUS_BLACK_BORDER_WIDTH);
            // Expanded by its own stroke width, the black rectangle lies outside the white
            // outline.
            canvas.drawRect(mPoster.getLeft() - FOCUS_BLACK_BORDER_WIDTH, mPoster.getTop() - FOCUS_BLACK_BORDER_WIDTH,
                    mPoster.getRight() + FOCUS_BLACK_BORDER_WIDTH, mPoster.getBottom() + FOCUS_BLACK_BORDER_WIDTH, mPaint);
            //Draw first green border.
            mPaint.setColor(getResources().getColor(R.color.program_info_green));
            mPaint.setStrokeWidth(FOCUS_GREEN_BORDER_WIDTH);
            // The green rectangle sits beyond the black one; with widths 2 and 3 it is drawn 5
            // pixels out from each poster edge.
            float gOffset = FOCUS_BLACK_BORDER_WIDTH + FOCUS_GREEN_BORDER_WIDTH;
            canvas.drawRect(mPoster.getLeft() - gOffset, mPoster.getTop() - gOffset,
                    mPoster.getRight() + gOffset, mPoster.getBottom() + gOffset, mPaint);
        }
    }
}
