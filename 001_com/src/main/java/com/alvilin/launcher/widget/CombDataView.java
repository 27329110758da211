/*
 * Tile view that places an icon, label and hint panel by the item's gravity. setData remembers the
 * item, asks ImageFetcher to load the background into the view itself and the icon into mIcon, and
 * shows the label and hint only when they have text. onDraw checks that the background still has a
 * usable bitmap. If it does not, the view swaps in a placeholder and asks for the remembered
 * item's background again. The page-state callback does nothing.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.model.CombData;
import com.alvilin.livevideo.R;

public class CombDataView extends ScaleLayoutParamsRelativeLayout implements PageView.PageStateListener {

    protected LinearLayout mPanel;

    protected ImageView  mIcon;

    protected TextView mLabel;

    protected TextView mHint;

    /**
     * Last non-null item passed to setData; retryDrawBackground reloads from it, and it is null
     * until then.
     */
    protected CombData mData;

    public CombDataView(Context context) {
        this(context, null);
    }

    public CombDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPanel = (LinearLayout) findViewById(R.id.panel);
        mIcon = (ImageView) findViewById(R.id.icon);
        mLabel = (TextView) findViewById(R.id.label);
        mHint = (TextView) findViewById(R.id.hint);
    }

    public void setData(CombData t) {
        // A null item is ignored and leaves the previous content and layout in place.
        if (t != null) {
            mData = t;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPanel.getLayoutParams();
            // Top and bottom give a full-width horizontal strip pinned to that edge, and only
            // bottom gets a backdrop. Left and right give a full-height vertical column. Any other
            // gravity fills the view and centres.
            switch (t.gravity) {
                case top:
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.WRAP_CONTENT;
                    mPanel.setLayoutParams(lp);
                    mPanel.setOrientation(LinearLayout.HORIZONTAL);
                    mPanel.setBackgroundDrawable(null);
                    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    break;
                case bottom:
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.WRAP_CONTENT;
                    mPanel.setLayoutParams(lp);
                    mPanel.setOrientation(LinearLayout.HORIZONTAL);
                    mPanel.setBackgroundResource(R.drawable.launcher_comb_view_bottom);
                    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    break;
                case left:
                    lp.width = LayoutParams.WRAP_CONTENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                    mPanel.setLayoutParams(lp);
                    mPanel.setOrientation(LinearLayout.VERTICAL);
                    mPanel.setBackgroundDrawable(null);
                    setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case right:
                    lp.width = LayoutParams.WRAP_CONTENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                    mPanel.setLayoutParams(lp);
                    mPanel.setOrientation(LinearLayout.VERTICAL);
                    mPanel.setBackgroundDrawable(null);
                    setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                default:
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                    mPanel.setLayoutParams(lp);
                    mPanel.setOrientation(LinearLayout.VERTICAL);
                    mPanel.setBackgroundDrawable(null);
                    setGravity(Gravity.CENTER);
            }

            // set image
            ImageFetcher.getMetroFetcher(getContext()).loadImage(t.background, t.defBackground,
                    this, R.drawable.launcher_bg_blue, true, false, false);
            // 2. set icon
            ImageFetcher.getMetroFetcher(getContext()).loadImage(t.icon, t.defIcon, mIcon, false);
            // Label and hint hide independently, so a tile with only a label lays out without the
            // hint's space.
            autoShow(mLabel, t.label);
            autoShow(mHint, t.hint);
        }
    }

    /**
     * Null or empty text hides the view with GONE, so it takes no space. It also clears the text
     * so a reused view does not keep the previous item's string.
     */
    private void autoShow(TextView view, String text) {
        if (text != null && text.length() != 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
            view.setText("");
        }
    }

    @Override
    public void onPageStateChanged(boolean enable) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn only when it exists and, for bitmap drawables, holds a bitmap
        // that is present and not recycled. Otherwise this frame skips super.onDraw and a reload
        // is requested.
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
        // The placeholder goes in first, so later draws have a usable background until the fetcher
        // puts a new one on the view.
        setBackgroundResource(R.drawable.metro_page_background);
        // With no remembered item, only the placeholder remains.
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext()).loadImage(mData.background, mData.defBackground,
                    this, R.drawable.launcher_bg_blue, true, false, false);
        }
    }
}
