/*
 * Tile view with a background image and a badge driven by a notification key. It subscribes to
 * NotificationDispatcher on attach and in setData, and unsubscribes on detach. Each notification
 * reads the boolean "state" into a flag shared by every instance and shows or hides the badge to
 * match. onDraw swaps in a placeholder and reloads the stored item's background when the current
 * background is missing or its bitmap is gone.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.notification.NotificationListener;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class FavDataView extends ScaleLayoutParamsRelativeLayout implements NotificationListener {

    private static final String TAG = "FavDataView";
    /**
     * Static, so one notification sets the state for every FavDataView, and any instance shows the
     * last known state as soon as refreshIcon runs.
     */
    private static boolean mNewIconState = false;
    private ImageView mNewIcon;
    private ItemData mData;

    public FavDataView(Context context) {
        super(context);
    }

    public FavDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FavDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNewIcon = (ImageView) findViewById(R.id.icon_new);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createNotification();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyNotification();
    }

    public void setData(ItemData t) {
        if (t != null) {
            mData = t;
            ImageFetcher.getMetroFetcher(getContext()).loadImage(t.background, t.defBackground,
                    this, R.drawable.launcher_bg_blue, true, false, false);
            // refreshIcon needs mNewIcon from onFinishInflate, so setData has to come after
            // inflation.
            refreshIcon();
            createNotification();
        }
    }

    private void createNotification() {
        NotificationDispatcher.addListener("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", this);
    }

    private void destroyNotification() {
        NotificationDispatcher.removeListener("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", this);
    }

    @Override
    public void onReceived(String key, Bundle data) {
        // A null bundle is treated as empty, so the state reads false and the badge is hidden.
        if (null == data) {
            data = new Bundle();
        }

        boolean b = data.getBoolean("state", false);
        LogUtil.v(TAG, "&&&&&&&&&&& onNotify: " + key + "  " + b);
        // Refreshes when the state changes, or when this view's badge disagrees with the shared
        // flag. For example, a flag of true with this badge INVISIBLE triggers a refresh even if
        // the incoming state equals the flag.
        if (b != mNewIconState || null == mNewIcon
                || (mNewIcon.getVisibility() == View.VISIBLE) != mNewIconState) {
            mNewIconState = b;
            refreshIcon();
        }
    }

    public void refreshIcon() {
        // INVISIBLE keeps the badge's space, so the tile layout does not shift when it toggles.
        if (mNewIconState) {
            mNewIcon.setVisibility(View.VISIBLE);
        } else {
            mNewIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing and requests a reload when the background is null or its bitmap is null or
        // recycled.
        Drawable d = getBackground();
        if (d != null) {
            if ((d instanceof SafeBitmapDrawable) || d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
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
