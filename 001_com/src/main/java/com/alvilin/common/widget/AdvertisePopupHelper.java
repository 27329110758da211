/*
 * Shows a bitmap in a popup anchored at the bottom-right of a view, building on PopupViewHelper.
 * The caller runs attach so that this bindAnchor supplies an image view before the base class
 * creates the window, then passes bitmaps to showAdvertBitmap. A copy made by scaling is kept in a
 * field so that dismiss can recycle it, while the caller's own bitmap is left to its owner.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.alvilin.common.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.ui.DisplayConstants;
import com.alvilin.ui.ViewScaler;

public final class AdvertisePopupHelper extends PopupViewHelper {

    /**
     * Set only when scaling produced a new bitmap; dismiss recycles it and clears it to null.
     */
    private Bitmap scaledBitmap = null;

    private final Context context;

    public AdvertisePopupHelper(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void bindAnchor(View anchor) {
        if (this.contentView == null) {
            this.contentView = new RecycleSafeImageView(context);
        }
        bindAnchorAndContent(anchor, contentView);
        // Replaces the base default of right-top with a 20-pixel y offset; offsets here are zero.
        setPosition(Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
            // This recycles the bitmap the view shows only when it is the scaled copy made here;
            // the caller's own bitmap is left alone.
            Drawable drawable = ((RecycleSafeImageView) contentView).getDrawable();
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && bitmap == scaledBitmap) {
                    bitmap.recycle();
                }
            }
            ((RecycleSafeImageView) contentView).setImageDrawable(null);
            // This second check covers a scaled bitmap that the view no longer shows, and
            // isRecycled stops a bitmap already recycled above from being recycled again.
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示广告
     */
    public final void showAdvertBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            LogUtil.d("OnVideoPlayPopupAdvertiseView", "get bitmap size:" + width + "x"
                    + height);
            width = ViewScaler.toBaseDensityPixels(width);
            // Height is rescaled against a 1080-pixel-tall reference screen: a 200-pixel image on
            // a 720-pixel screen gives 200 * 720 / 1080 = 133.3, rounded to 133.
            height = Math.round(
                    (height * DisplayConstants.screenHeight / 1080.0F));
            LogUtil.d("OnVideoPlayPopupAdvertiseView", "get scale size:" + width + "x"
                    + height);
            Matrix matrix = new Matrix();
            matrix.postScale(width, height);
            Bitmap scaledBitmap = ImageUtils.scaleImageTo(bitmap, width, height);
            if (scaledBitmap != null) {
                ((RecycleSafeImageView) contentView).setImageBitmap(scaledBitmap);
                // If the scaler returned the input itself, the field stays unset, so dismiss does
                // not recycle the caller's bitmap.
                if (scaledBitmap != bitmap) {
                    // 不回收原图
                    this.scaledBitmap = scaledBitmap;
                }
                // Throws IllegalStateException if attach was never called; the catch below
                // swallows it, so nothing appears.
                super.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
