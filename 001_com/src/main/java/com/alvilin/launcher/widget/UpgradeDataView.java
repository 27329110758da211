/*
 * A tile that shows a background image and a "new" badge driven by upgrade notifications. It
 * listens on one notification key while attached, and each notification it receives stores its
 * state flag and updates the badge. The flag is static, so every instance shows the last state any
 * of them received, including instances inflated later. onDraw restores a placeholder and reloads
 * the background when its bitmap is missing or recycled.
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
import com.alvilin.common.notification.NotificationListener;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class UpgradeDataView extends ScaleLayoutParamsRelativeLayout implements NotificationListener  {
    private static final String TAG = "UpgradeDataView";
    /**
     * Shared by all instances; it starts false, so the badge stays hidden until a notification
     * says otherwise.
     */
    private static boolean mNewIconState = false;
    
    private ImageView mNewIcon;
    private ItemData mData;
    
    public UpgradeDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpgradeDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpgradeDataView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNewIcon = (ImageView) findViewById(R.id.icon_new);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the dispatcher whenever the view is attached; setData registers as well.
        createNotification();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching unregisters, so notifications sent while detached are not seen here; the
        // static flag still holds the last state delivered.
        destroyNotification();
    }

    public void setData(ItemData data) {
        if (data == null) {
            return;
        }
        mData = data;

        ImageFetcher.getMetroFetcher(getContext()).loadImage(data.background, data.defBackground, this, R.drawable.launcher_bg_blue, true, false, false);
        // The badge reflects the static flag at once, before any new notification arrives.
        refreshIcon();
        createNotification();
    }
    
    private void createNotification() {
        // notification of upgrade
        NotificationDispatcher.addListener("alvilin.intent.action.UPGRADE_NOTIFICATION", this);
    }
    
    private void destroyNotification() {
        // notification of upgrade
        NotificationDispatcher.removeListener("alvilin.intent.action.UPGRADE_NOTIFICATION", this);
    }
    
    @Override
    public void onReceived(String key, Bundle data) {
        // A null bundle reads as state false, which hides the badge.
        if (data == null) {
            data = new Bundle();
        }
        boolean state = data.getBoolean("state", false);
        LogUtil.v(TAG, "&&&&&&&&&&& onNotify: " + key + "  " + state);
        mNewIconState = state;
        refreshIcon();
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space in the layout.
     */
    public void refreshIcon() {
        if (mNewIconState) {
            mNewIcon.setVisibility(View.VISIBLE);
        } else {
            mNewIcon.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getBackground();
        if (d != null) {
            // A bitmap background draws only while its bitmap exists and is not recycled.
            if (d instanceof SafeBitmapDrawable || d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    super.onDraw(canvas);
                } else {
                    retryDrawBackground();
                }
            } else {
                super.onDraw(canvas);
            }
        } else {
            retryDrawBackground();
        }
    }
    
    private void retryDrawBackground() {
        // The placeholder goes first, then the item's background is reloaded if data has been set.
        setBackgroundResource(R.drawable.metro_page_background);
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext()).loadImage(mData.background, mData.defBackground, this, R.drawable.launcher_bg_blue, true, false, false);
        }
    }

}
