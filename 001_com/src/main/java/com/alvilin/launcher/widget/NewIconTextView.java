/*
 * Text view that draws an update badge drawable in its top-right corner after its normal text,
 * once setShowIcon(true) has been called. The drawable and its size are static: the first
 * constructed instance loads and sizes them once, and all later instances share them.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.alvilin.launcher.Launcher;
import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

public class NewIconTextView extends ScaleTextView {

    private boolean showIcon;
    private static Drawable icon;
    private static int iconWidth;
    private static int iconHeight;

    public final void setShowIcon(boolean visible) {
        showIcon = visible;
    }

    public NewIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The branch compares the screen's ratios against a 1280x720 base. When the width ratio is
        // at least the height ratio, ViewScaler scales the height and the width follows the
        // drawable's aspect ratio; otherwise the width is scaled and the height follows. Example:
        // a 1280x800 screen gives 1.0 against 1.11, so the width is scaled.
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.update_icon);

            float widthMultiplier = Launcher.screenWidth / 1280.0F;
            float heightMultiplier = Launcher.screenHeight / 720.0F;
            if (widthMultiplier >= heightMultiplier) {
                iconHeight = ViewScaler
                        .scaleHeight(icon.getIntrinsicHeight());
                iconWidth = Math.round(icon.getIntrinsicWidth()
                        * iconHeight * 1.0f
                        / icon.getIntrinsicHeight());
            } else {
                iconWidth = ViewScaler.scaleWidth(icon
                        .getIntrinsicWidth());
                iconHeight = Math.round(icon.getIntrinsicHeight()
                        * iconWidth * 1.0f / icon.getIntrinsicWidth());
            }
        }
    }

    public NewIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewIconTextView(Context context) {
        this(context, null, 0);
    }

    /* (non-Javadoc)
     * @see android.widget.TextView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // setShowIcon does not call invalidate, so a change to showIcon only shows on the next
        // draw.
        if (showIcon) {
            final int width = getWidth();
            icon.setBounds(width - iconWidth, 0, width, iconHeight);
            icon.draw(canvas);
        }
    }
}
