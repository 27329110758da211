package com.alvilin.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs bitmaps with the RenderScript intrinsic blur from the support library.
 */
public class ImageBlur {

    private static final int DEFAULT_BLUR_RADIUS = 18;

    /**
     * 对bitmap进行模糊处理
     */
    public static Bitmap apply(Context context, Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // Returns the blurred image cut to its left 90% of width, or null on any failure. With
        // canReuseInBitmap true the input is recycled after a successful blur and must not be used
        // again.
        Bitmap bitmap, returnBitmap, scaleBitmap;
        try {
            bitmap = sentBitmap;
            // Example: width 1280 gives cropWidth 1152, so the right 128 pixels are dropped from
            // the result.
            int cropWidth = bitmap.getWidth() * 9 / 10;

            //Let's create an empty bitmap with the same size of the bitmap we want to blur
            returnBitmap = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            //Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(context);

            //Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());

            //Create an Intrinsic Blur Script using the Renderscript and set the radius of the blur
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The intrinsic blur accepts radii above 0 and up to 25; any other value throws and
            // the method returns null.
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);

            //Copy the final bitmap created by the out Allocation to the outBitmap
            output.copyTo(returnBitmap);

            if (returnBitmap == null || returnBitmap.isRecycled()) {
                return null;
            }

            //recycle the original bitmap
            if (canReuseInBitmap) {
                sentBitmap.recycle();
            }
            //After finishing everything, we destroy the Renderscript.
            rs.destroy();
            input.destroy();
            output.destroy();
            script.destroy();
            // The returned bitmap is this crop, a new bitmap taken from the full-size blurred
            // copy.
            scaleBitmap = Bitmap.createBitmap(returnBitmap, 0, 0, cropWidth, returnBitmap.getHeight());
            return scaleBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null input returns null without creating a RenderScript context. The radius is fixed at 18.
     */
    public static Bitmap apply(Context context, Bitmap sentBitmap, boolean canReuseInBitmap) {
        Bitmap maskBitmap = null;
        if (sentBitmap != null) {
            maskBitmap = apply(context, sentBitmap, DEFAULT_BLUR_RADIUS, canReuseInBitmap);
        }
        return maskBitmap;
    }
}
