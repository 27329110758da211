/*
 * Popup that shows a scaled advert image at the bottom right of an anchor view. attachTo binds the
 * anchor and a reusable RecycleSafeImageView, and showBitmap scales the input to the screen and
 * shows it. dismiss hides the popup and recycles the scaled copy it kept.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;

import com.alvilin.common.util.ImageUtils;
import com.alvilin.base.util.LogUtil;

/**
 * 功能: 在右下角弹出显示一张缩放后的广告图片
 */
public class VideoPlayAdvertisePopup extends BasePopup {
    private final Context context;
    /**
     * Holds the scaled copy only when scaleImageTo returned a new bitmap, so that dismiss can
     * recycle it.
     */
    private Bitmap bitmap = null;

    public VideoPlayAdvertisePopup(Context context) {
        this.context = context;
    }

    /**
     * Null or recycled input is ignored. This must follow attachTo; otherwise using contentView or
     * calling show fails, and that error, like any other Throwable here, is caught and printed.
     */
    public void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (bitmap.isRecycled()) {
            return;
        }

        try {
            int wid = bitmap.getWidth();
            int hig = bitmap.getHeight();
            LogUtil.d("OnVideoPlayPopupAdvertiseView", "get bitmap size:" + wid + "x" + hig);
            wid = ScaleUtil.scaleHorizontal(wid);
            // Height is scaled by screenHeight / 1080: 200 px on a screen 720 px high gives
            // round(133.3) = 133.
            hig = Math.round(bitmap.getHeight() * DisplayConstants.screenHeight / 1080.0F);

            LogUtil.d("OnVideoPlayPopupAdvertiseView", "get scale size:" + wid + "x" + hig);

            Matrix matrix = new Matrix();
            matrix.postScale(wid, hig);

            Bitmap scaled = ImageUtils.scaleImageTo(bitmap, wid, hig);
            if (scaled == null) {
                return;
            }

            ((RecycleSafeImageView) contentView).setImageBitmap(scaled);

            // 比较引用，不比较值
            if (scaled != bitmap) {
                this.bitmap = scaled;
            }

            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBind(View parent) {
        // The image view is created once and reused on later attachTo calls.
        if (contentView == null) {
            contentView = (View) new RecycleSafeImageView(context);
        }

        if (parent == null || contentView == null) {
            throw new IllegalArgumentException();
        }

        anchorView = parent;
        parent.getHandler();

        contentView = this.contentView;
        // Replaces the base default with the bottom right and no offsets.
        setPosition(Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // If scaleImageTo returned the input, the caller's bitmap is the one displayed; only the
        // scaled copy is recycled.
        try {
            super.dismiss();
            BitmapDrawable bd = (BitmapDrawable) ((RecycleSafeImageView) contentView).getDrawable();
            if (bd != null && bd.getBitmap() != null && bd.getBitmap() == this.bitmap) {
                bd.getBitmap().recycle();
            }

            ((RecycleSafeImageView) contentView).setImageDrawable(null);

            // Recycles the kept copy if the displayed-bitmap check above did not already do so,
            // then forgets it.
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
