/*
 * Draws a two-layer focus frame around a variety-program recommendation tile, on top of whatever
 * the base class draws. Only while the view has focus does it stroke a black rectangle just
 * outside the view's bounds, then a green one further out.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.alvilin.livevideo.R;

/**
 * video recommend for variety program.
 */
public class ProgramRecommendVarietyItem extends ProgramRecommendBaseItem {

    public ProgramRecommendVarietyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The parent content is drawn first so the frame lands on top of it.
        super.dispatchDraw(canvas);
        // mPaint comes from the base class, so its style is set here before each use.
        mPaint.setStyle(Paint.Style.STROKE);
        if (isFocused()) {
            mPaint.setColor(getResources().getColor(R.color.black_80));
            mPaint.setStrokeWidth(FOCUS_BLACK_BORDER_WIDTH);
            // The rectangle is offset outward by the black width on every side, so it lies outside
            // the view's own bounds.
            canvas.drawRect(-FOCUS_BLACK_BORDER_WIDTH, -FOCUS_BLACK_BORDER_WIDTH,
                    getWidth() + FOCUS_BLACK_BORDER_WIDTH, getHeight()
                            + FOCUS_BLACK_BORDER_WIDTH, mPaint);

            mPaint.setColor(getResources().getColor(R.color.program_info_green));
            mPaint.setStrokeWidth(FOCUS_GREEN_BORDER_WIDTH);
            // The offset is the sum of both widths, which places the green frame outside the black
            // one.
            canvas.drawRect(-(FOCUS_BLACK_BORDER_WIDTH + FOCUS_GREEN_BORDER_WIDTH),
                    -(FOCUS_BLACK_BORDER_WIDTH + FOCUS_GREEN_BORDER_WIDTH),
                    getWidth() + (FOCUS_BLACK_BORDER_WIDTH + FOCUS_GREEN_BORDER_WIDTH),
                    getHeight() + (FOCUS_BLACK_BORDER_WIDTH + FOCUS_GREEN_BORDER_WIDTH),
                    mPaint);
        }
    }

}
