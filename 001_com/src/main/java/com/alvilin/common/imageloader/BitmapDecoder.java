/*
 * Decodes a drawable resource at reduced size in two passes: a bounds-only decode fills the
 * options with the image's dimensions, calculateInSampleSize turns them into a subsampling factor
 * against a fixed 1280x720 target, and a second decode with the same options returns the scaled
 * bitmap.
 */
package com.alvilin.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


public final class BitmapDecoder {
    public static Bitmap decodeSampledResource(Resources res, int resId) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // The factor must be computed after the bounds pass, because it reads outWidth and
        // outHeight from these options.
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(
            BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int reqHeight = 720;
        int reqWidth = 1280;
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2.0f;
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            // Raise the factor until the subsampled pixel count fits within twice 1280x720. For
            // 3840x2160, round(2160/720)=3 and 8294400/9=921600 is under 1843200, so the factor
            // stays 3. A rounded 0 (600x1000: round(600/1280)=0) divides to infinity here and is
            // lifted to 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

}
