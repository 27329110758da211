/*
 * Shows a bitmap ad in a popup at the bottom-right of the anchor's window, using a
 * RecycleSafeImageView as its content. init(anchor) goes through the overridden bindAnchor, which
 * creates the image view and sets the position. showBitmap then scales the image with ScaleUtil
 * and ImageUtils and shows it. dismiss closes the popup and recycles only the scaled copy this
 * class made. If init was skipped, showPopup throws inside showBitmap, which catches and prints
 * the error.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;

import com.alvilin.common.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import app.display.scale.ScaleUtil;

public final class VideoPlayAdPopupView extends BasePopupWindow {

    private final Context context;
    /**
     * Set only when scaling returned a new bitmap. The caller's own bitmap is never kept here.
     */
    private Bitmap scaledBitmap = null;

    public VideoPlayAdPopupView(Context context){
        this.context = context;
    }

    @Override
    public final void bindAnchor(View anchor) {
        if(contentView == null){
            contentView = new RecycleSafeImageView(context);
        }
        super.bindAnchorAndContent(anchor,contentView);
        setPosition(Gravity.RIGHT|Gravity.BOTTOM,0,0);
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
            // When no scaled copy was made, the drawable holds the caller's bitmap, so only a
            // tracked scaled copy is recycled through the drawable.
            BitmapDrawable bitmapDrawable = ((BitmapDrawable)((RecycleSafeImageView)contentView).getDrawable());
            if(bitmapDrawable != null && bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap() == scaledBitmap){
                bitmapDrawable.getBitmap().recycle();
            }
            ((RecycleSafeImageView)contentView).setImageDrawable(null);
            // The drawable branch may already have recycled this bitmap, so the isRecycled check
            // avoids recycling it twice.
            if(scaledBitmap != null && !scaledBitmap.isRecycled()){
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showBitmap(Bitmap image) {
        // Null or recycled images are ignored and nothing is shown.
        if(image != null && !image.isRecycled()){
            try{
                LogUtil.d("OnVideoPlayPopupAdvertiseView","get bitmap size:" + image.getWidth() + "x" + image.getHeight());
                //适量缩放到比例
                int destWidth = ScaleUtil.scaleWidth(image.getWidth());
                int destHeight = ScaleUtil.scaleHeight(image.getHeight());
                LogUtil.d("OnVideoPlayPopupAdvertiseView","get scale size:" + destWidth + "x" + destHeight);

                Matrix matrix = new Matrix();
                matrix.postScale(destWidth,destHeight);

                // ImageUtils may return the input itself. That bitmap is shown but not tracked, so
                // the caller keeps ownership. A null result shows nothing.
                Bitmap bitmap = ImageUtils.scaleImageTo(image, destWidth,destHeight);
                if(bitmap != null){
                    ((RecycleSafeImageView)contentView).setImageBitmap(bitmap);
                    if(bitmap != image){
                        scaledBitmap = bitmap;
                    }
                    super.showPopup();
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

}
