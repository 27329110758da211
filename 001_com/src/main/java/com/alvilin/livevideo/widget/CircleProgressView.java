/*
 * Draws a clamped 0 to 100 progress value as a filled pie. onSizeChanged sizes an outer oval to
 * the whole view and an inner oval inset by 2 pixels, which onDraw fills as a ring edge and a
 * background disc. It then draws the progress wedge on top, starting at 12 o'clock. setProgress
 * stores the value and invalidates, so each change triggers a redraw.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.livevideo.R;

/**
 * A ProgressBar-like UI component that draws a circle.
 */
public class CircleProgressView extends View {

    private RectF outerBounds = new RectF(0, 0, 0, 0);
    private RectF innerBounds = new RectF(0, 0, 0, 0);

    private Paint edgePaint = new Paint();
    private Paint bottomPaint;
    private Paint topPaint;

    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        edgePaint.setAntiAlias(true);
        edgePaint.setStyle(Paint.Style.FILL);
        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStyle(Paint.Style.FILL);
        // topPaint starts as a copy of edgePaint, but its color is replaced below.
        topPaint = new Paint(edgePaint);
        topPaint.setAntiAlias(true);
        topPaint.setStyle(Paint.Style.FILL);

        edgePaint.setColor(context.getResources().getColor(R.color.circle_progress_edge));
        bottomPaint.setColor(context.getResources().getColor(R.color.circle_progress_bottom));
        topPaint.setColor(context.getResources().getColor(R.color.circle_progress_top));
    }

    public final void setProgress(int inProgress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        if (inProgress < 0) {
            inProgress = 0;
        } else if (inProgress > 100) {
            inProgress = 100;
        }

        progress = inProgress;

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outerBounds.set(0, 0, w, h);
        // The 2-pixel inset leaves a 2-pixel band of edgePaint around the inner ovals; a
        // non-square view draws ellipses instead of circles.
        innerBounds.set(2, 2, w - 2, h - 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(outerBounds, 0, 360, true, edgePaint);
        canvas.drawArc(innerBounds, 0, 360, true, bottomPaint);

        // Float division keeps fractions, e.g. progress 25 gives 90 degrees, a quarter wedge.
        float angle = 360 * (progress / 100f);
        // Starting at -90 puts the wedge's origin at the top, and it sweeps clockwise; useCenter
        // true closes it into a pie slice.
        canvas.drawArc(innerBounds, -90, angle, true, topPaint);
    }
}
