/*
 * Tile view showing a background image, an optional label and a corner badge. setData stores the
 * item, loads the background, parses the item's label setting and picks a badge. The LabelListener
 * callback showLabel switches the label's visibility, marquee selection and background by its
 * flag. onDraw shows a placeholder and reloads the stored background when the current one is
 * missing or its bitmap is gone.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.common.widget.SafeBitmapDrawable;
import app.display.scale.ScaleUtil;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.model.ImageData;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class ImageDataView extends ScaleLayoutParamsRelativeLayout implements ItemData.LabelListener {


    private static final String TAG = "ImageDataView";

    private MarqueeTextView mLabel;

    private ImageView mCorner;
    
    // -1: no label, 0: shown only when focused, 1: always shown
    private int mLabelState = -1;

    private ItemData mData;

    public ImageDataView(Context context) {
        this(context, null);
    }

    public ImageDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (MarqueeTextView) findViewById(R.id.label);
        mLabel.setIsRefreshRootView(true);
        mCorner = (ImageView) findViewById(R.id.corner);
    }

    public void setData(ImageData t) {
        if (t != null) {
            mData = t;
            // set image
            ImageFetcher.getMetroFetcher(getContext()).loadImage(t.background, t.defBackground,
                    this, R.drawable.launcher_bg_blue, true, false, false);
            initLabel(t.label, t.showLabel);
            initCorner(t.cornerType);
        }
    }

    private void initLabel(String label, String showLabel) {
        // An empty showLabel keeps the previous mLabelState, so a reused view carries over the
        // last item's setting; a non-numeric value gives -1.
        if (!StringUtil.isEmptyString(showLabel)) {
            try {
                mLabelState = Integer.parseInt(showLabel);
            } catch (Exception e) {
                e.printStackTrace();
                mLabelState = -1;
            }
        }

        // Any state other than 0 or 1, or an empty label, collapses to -1. For example, "2" with
        // the text "News" gives -1 and a hidden label.
        if ((mLabelState == 1 || mLabelState == 0)
                && !StringUtil.isEmptyString(label)) {
            mLabel.setText(label);
        } else {
            mLabelState = -1;
        }

        // State 0 starts hidden and waits for showLabel(true); only state 1 is visible from the
        // start.
        switch (mLabelState) {
            case -1:
            case 0:
                mLabel.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mLabel.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initCorner(String cornerType) {
        // Corner type "1" or "2" picks one of two badge drawables; any other value, including
        // null, hides the corner.
        if (String.valueOf(1).equals(cornerType)) {
            mCorner.setImageResource(R.drawable.corner_qeyy);
        } else if (String.valueOf(2).equals(cornerType)){
            mCorner.setImageResource(R.drawable.corner_djjc);
        } else {
            mCorner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLabel(boolean b) {
        // Only state 0 toggles visibility and marquee selection; a state-1 label stays visible.
        if (mLabelState == 0) {
            mLabel.setSelected(b);
            mLabel.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
        
        // Any shown label switches background by the flag, then padding is set again to 9 left and
        // 6 bottom, scaled by ScaleUtil, because a new background drawable can replace the
        // padding.
        if (mLabelState != -1) {
            mLabel.setBackgroundResource(b ? R.drawable.metro_label_bg_focus : R.drawable.metro_label_bg);
            mLabel.setPadding(ScaleUtil.scale(9), 0, 0, ScaleUtil.scale(6));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing and requests a reload when the background is null or its bitmap is null or
        // recycled.
        Drawable d = getBackground();
        if (d != null) {
            if ((d instanceof SafeBitmapDrawable) || d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    retryDrawBackground();
                    return;
                }
            }
            super.onDraw(canvas);
        } else {
            retryDrawBackground();
        }
    }

    private void retryDrawBackground() {
        // The placeholder gives later draws a usable background until the fetcher replaces it;
        // without stored data, no reload is requested.
        setBackgroundResource(R.drawable.metro_page_background);
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext()).loadImage(mData.background, mData.defBackground,
                    this, R.drawable.launcher_bg_blue, true, false, false);
        }
    }
}
