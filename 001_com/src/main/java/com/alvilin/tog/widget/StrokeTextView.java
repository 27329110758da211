/*
 * Draws text with an outline by tracing it with a stroke-style paint in a fixed brown colour
 * before the superclass draws the normal text. A second TextView, built from the same attributes,
 * is kept in step with this view's text, measure specs, layout bounds and layout params through
 * the measure, layout and setLayoutParams overrides.
 */
package com.alvilin.tog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.ui.widget.ScaleTextView;

public class StrokeTextView extends ScaleTextView {
    private TextPaint strokePaint;
    private TextView outlineTextView = null;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new TextView(context, attrs, defStyle);
        init();
    }

    /**
     * Size, flags and alpha are copied from the view's own paint only at construction, so a later
     * text size change does not reach the stroke paint.
     */
    private void init() {
        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }
        TextPaint paint = getPaint();
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setAlpha(paint.getAlpha());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#5d3c0d"));
        strokePaint.setStrokeWidth(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = this.getText().toString();
        float stringWidth = strokePaint.measureText(text);
        int width = getWidth();
        // Centres the stroke using the stroke paint's measured width; for example, a 200px-wide
        // view with 120px of text starts at 40. It is drawn before super.onDraw so the fill lands
        // on top and the stroke's outer edge shows as the outline.
        canvas.drawText(text, (width - stringWidth) / 2f, getBaseline(), strokePaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence outlineText = outlineTextView.getText();
        // The text is copied and a redraw requested only when the two texts differ.
        if (outlineText == null || !outlineText.equals(this.getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    public void setStrokePaint(TextPaint strokePaint) {
        this.strokePaint = strokePaint;
    }
}
