/*
 * Draws circular rings around the poster image of a recommendation item. A thin white ring is
 * always drawn, and when the item has focus, a semi-transparent black ring and a green ring are
 * drawn outside it. The base class calls drawBorder after the children are drawn, so the rings sit
 * on top of the poster.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.alvilin.livevideo.R;

public class ProgramRecommendActorItem extends ProgramRecommendBaseItem {

    public ProgramRecommendActorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawBorder(Canvas canvas) {

        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(WHITE_BORDER_WIDTH);
        mPaint.setColor(getResources().getColor(R.color.white));
        // A stroke is centred on its circle path. For a poster 100 px wide the white ring has
        // radius 49, pulled in by 1 px so that it stays inside the poster edge.
        canvas.drawCircle((mPoster.getLeft() + mPoster.getRight()) * 0.5f,
                (mPoster.getTop() + mPoster.getBottom()) * 0.5f, mPoster.getWidth() * 0.5f - 1, mPaint);

        if (isFocused()) {
            mPaint.setColor(getResources().getColor(R.color.black_alpha30));
            mPaint.setStrokeWidth(FOCUS_BLACK_BORDER_WIDTH);
            // The focused black ring is centred on radius width/2 + FOCUS_BLACK_BORDER_WIDTH. The
            // green ring is pushed out by a further FOCUS_GREEN_BORDER_WIDTH, so the two rings
            // stack outward rather than overlapping.
            canvas.drawCircle((mPoster.getLeft() + mPoster.getRight()) * 0.5f,
                    (mPoster.getTop() + mPoster.getBottom()) * 0.5f, mPoster.getWidth() * 0.5f
                    + FOCUS_BLACK_BORDER_WIDTH, mPaint);

            mPaint.setColor(getResources().getColor(R.color.color3fbf1b));
            mPaint.setStrokeWidth(FOCUS_GREEN_BORDER_WIDTH);
            canvas.drawCircle((mPoster.getLeft() + mPoster.getRight()) * 0.5f,
                    (mPoster.getTop() + mPoster.getBottom()) * 0.5f, mPoster.getWidth() * 0.5f
                    + FOCUS_BLACK_BORDER_WIDTH + FOCUS_GREEN_BORDER_WIDTH, mPaint);
        }
    }
}
