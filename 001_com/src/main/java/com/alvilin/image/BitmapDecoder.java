/*
 * Decodes bitmaps from a url, a file path, a file descriptor, an asset or a fixed drawable, each
 * in two passes. A bounds-only decode reads the image dimensions, calculateSampleSize turns them
 * and the requested size into an integer downscale factor, and a second decode produces the
 * reduced bitmap. getViewWidth and getViewHeight estimate an ImageView's target size for callers
 * that have no explicit size.
 */
package com.alvilin.image;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvilin.livevideo.R;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public final class BitmapDecoder {

    /**
     * The whole response is read into memory because the two-pass decode needs the data twice and
     * a network stream cannot be rewound. If openUrlStream returns null, the read throws, the
     * catch leaves bytes null and the method returns null.
     */
    public static Bitmap decodeUrl(String url, int width, int height) {
        byte[] bytes;
        int count = 0;
        byte[] buf = new byte[1024];
        InputStream is = DiskCacheUtil.openUrlStream(url);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (-1 != (count = is.read(buf))) {
                bos.write(buf, 0, count);
            }
            bytes = bos.toByteArray();
        } catch (Exception e) {
            bytes = null;
        } finally {
            DiskCacheUtil.closeQuietly(is);
        }
        // The load task treats a null result as a failed attempt and retries or reports failure.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static Bitmap decodeFile(String filepath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filepath, options);
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * The bounds pass consumes the asset stream, so it is closed and reopened before the real
     * decode; a missing asset returns null.
     */
    public static Bitmap decodeAsset(AssetManager assets, String filename, int width, int height) {
        InputStream is = null;
        try {
            is = assets.open(filename);
        } catch (IOException ignored) {
        }
        if (is == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException ignored) {
        }
        try {
            is = assets.open(filename);
        } catch (IOException ignored) {
        }
        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            DiskCacheUtil.closeQuietly(is);
        }
    }

    /**
     * Always decodes the same drawable, bounded by 1280x720 like the loader's default size.
     */
    public static Bitmap decodeDefaultResource(Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, R.drawable.definition_back, options);
        options.inSampleSize = calculateSampleSize(options, 1280, 720);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, R.drawable.definition_back, options);
    }

    /**
     * Returns 1 when the requested width times height is 0. Otherwise, if the image exceeds the
     * request on either side, it starts from the image's shorter side divided by the matching
     * requested side. It then raises the factor until the decoded pixel count is at most twice the
     * requested count. Example: 4000x3000 asked as 1280x720 gives round(3000/720)=4, and
     * 12,000,000/16=750,000 is not above 1,843,200, so the result is 4.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth * reqHeight == 0) {
            return 1;
        }
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // horizontal bitmap, small edge is height
                sampleSize = Math.round((float)height / reqHeight);
            } else {
                // vertical bitmap, small edge is width
                sampleSize = Math.round((float)width / reqWidth);
            }
            // since inSampleSize may not large enough, we reckon more
            float length = height * width;
            float required = 2 * reqWidth * reqHeight;
            // If the rounded ratio was 0, the first division gives infinity, so the factor is
            // raised to at least 1.
            while ((length / (sampleSize * sampleSize)) > required) {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /**
     * Tries the measured width unless the layout uses WRAP_CONTENT, then the layout width, then
     * the ImageView max width read by reflection, and returns 0 if none is positive. MATCH_PARENT
     * is negative, so a match-parent view that has not been measured falls through to the max
     * width.
     */
    public static int getViewWidth(ImageView imageView) {
        int width = 0;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = imageView.getWidth(); // Get actual image width
            }
            if (width <= 0) {
                width = params.width; // Get layout width parameter
            }
        }
        if (width <= 0) {
            width = getImageViewField(imageView, "mMaxWidth");
        }
        return width;
    }

    /**
     * Follows the same order as getViewWidth, applied to height.
     */
    public static int getViewHeight(ImageView imageView) {
        int height = 0;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = imageView.getHeight(); // Get actual image height
            }
            if (height <= 0) {
                height = params.height; // Get layout height parameter
            }
        }
        if (height <= 0) {
            height = getImageViewField(imageView, "mMaxHeight");
        }
        return height;
    }

    /**
     * Returns 0 when the field cannot be read or holds a non-positive or Integer.MAX_VALUE value,
     * so an unset maximum never becomes a size.
     */
    private static int getImageViewField(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer)field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception ignored) {
        }
        return value;
    }

}
