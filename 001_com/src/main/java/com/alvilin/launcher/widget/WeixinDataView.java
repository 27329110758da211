/*
 * A launcher tile view that shows a background image loaded through the metro image fetcher, plus
 * a "new" badge driven by a notification. It listens for the new-picture notification while
 * attached or once given data, and stops listening on detach. onReceived stores the bundle's
 * boolean "state" in a static field, and refreshIcon then shows or hides the badge from that
 * field. Before each draw, onDraw checks the background; if it is missing or its bitmap is gone,
 * retryDrawBackground sets a placeholder and reloads the image from the stored data.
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

public class WeixinDataView extends ScaleLayoutParamsRelativeLayout implements NotificationListener {
    private static final String TAG = "WeixinDataView";
    private ItemData mData;
    private ImageView mNewIcon;
    /**
     * Static, so every instance shares one badge state, and a newly created view starts from the
     * last value received by any instance.
     */
    private static boolean mNewIconState = false;
    
    public WeixinDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeixinDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeixinDataView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // refreshIcon dereferences mNewIcon, so it relies on this lookup having run after
        // inflation.
        mNewIcon = (ImageView) findViewById(R.id.icon_new);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening is tied to window attachment; onDetachedFromWindow removes the same listener
        // under the same action string.
        createNotification();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyNotification();
    }
    
    public void setData(ItemData data) {
        // Null data is ignored, so the previous mData, background and badge stay as they were.
        if(data != null) {
            mData = data;
            // The view itself is the load target, with R.drawable.launcher_bg_blue passed as the
            // resource fallback.
            ImageFetcher.getMetroFetcher(getContext()).loadImage(
                            data.background, data.defBackground,
                            this, R.drawable.launcher_bg_blue, true, false, false);
            refreshIcon();
            createNotification();
        }
    }
    private void createNotification() {
        NotificationDispatcher.addListener(
                "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION", this);
    }
    
    private void destroyNotification() {
        NotificationDispatcher.removeListener(
                "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION", this);
    }

    @Override
    public void onReceived(String eventName, Bundle bundle) {
        // A null bundle is swapped for an empty one so getBoolean yields its default false, which
        // hides the badge.
        if (bundle == null) {
            bundle = new Bundle();
        }
        boolean weixinPicState = bundle.getBoolean("state", false);
        LogUtil.v(TAG, "&&&&&&&&&&& onNotify: " + eventName + "  " + weixinPicState);
        // Only this instance redraws now; other instances pick up the shared value on their next
        // refreshIcon.
        mNewIconState = weixinPicState;
        refreshIcon();
    }

    public void refreshIcon() {
        if(mNewIconState){
            mNewIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so nothing shifts
            // when it toggles.
            mNewIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable background = getBackground();
        if (background == null) {
            retryDrawBackground();
        } else {
            if (background instanceof SafeBitmapDrawable
                    || background instanceof BitmapDrawable) {
                // Both accepted types are read through BitmapDrawable; a null or recycled bitmap
                // cannot be drawn, so this frame skips super.onDraw and reloads instead.
                Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    retryDrawBackground();
                } else {
                    super.onDraw(canvas);
                }
            } else {
                super.onDraw(canvas);
            }
        }
    }
    
    private void retryDrawBackground() {
        // The placeholder goes in first so later draws find a usable background; if setData never
        // received non-null data, only the placeholder remains.
        setBackgroundResource(R.drawable.metro_page_background);
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext()).loadImage(
                            mData.background, mData.defBackground,
                            this, R.drawable.launcher_bg_blue, true, false, false);
        }
    }
}
