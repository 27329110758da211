/*
 * Image helpers: conversions between Bitmap, Drawable and byte arrays, downloads through
 * HttpDnsURL, EXIF-based orientation fixes, and mirroring, rotating, scaling and saving bitmaps.
 * Downloads start in getInputStreamFromUrl, which turns connection failures into RuntimeException;
 * the bitmap loaders catch these and return null, while getDrawableFromUrl lets them reach its
 * caller. Mirror and rotate return new bitmaps and recycle their input when asked, which lets
 * getBitmapByExit chain them, so a caller must stop using the original once a different bitmap
 * comes back. An OutOfMemoryError while decoding a download is absorbed with a System.gc() request
 * and a null result.
 */
package com.alvilin.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.util.dnscache.HttpDnsURL;
import com.alvilin.util.dnscache.HttpDnsURLConnection;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class ImageUtils {

    /**
     * Bitmap → byte[]
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        // PNG is lossless, so the quality value of 100 has no effect and the bytes decode back to
        // the same pixels.
        if (bitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return os.toByteArray();
        }
    }

    /**
     * Bitmap → Drawable
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapDrawable(bitmap);
        }
    }

    /**
     * byte[] → Bitmap
     */
    public static Bitmap byteToBitmap(byte[] bytes) {
        // Null or zero-length input returns null without calling the decoder; bytes the decoder
        // cannot read also give null.
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * byte[] → Drawable
     */
    public static Drawable byteToDrawable(byte[] bytes) {
        // Null passes through both steps, so empty input gives a null Drawable.
        return bitmapToDrawable(byteToBitmap(bytes));
    }

    /**
     * 计算适合的inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Expects outWidth and outHeight from a bounds-only decode, as done in getBitmapFromUrl.
        // Example: a 4000×3000 image with limits 750×1000 exceeds the height limit, the ratio uses
        // height, round(3000 / 1000) = 3, and 12,000,000 pixels over 9 is about 1,333,333, under
        // the cap of 1,500,000, so 3 is returned.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                // Rounding can give 0: a 2000×400 image against 750×1000 gives round(0.4) = 0; the
                // loop below then divides by zero, gets infinity and raises the value to 1, and
                // 800,000 pixels fit under the cap, so 1 is returned.
                inSampleSize = Math.round((float) height / (float) maxHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) maxWidth);
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = maxWidth * maxHeight * 2;

            // Each increment shrinks the decoded pixel count by the square of the sample size,
            // until at most twice the requested area remains.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Null is ignored, and a failed close is rethrown unchecked, so the finally blocks that call
     * this can still throw.
     */
    private static void closeInputStream(InputStream isTemp) {
        if (isTemp == null) {
            return;
        }
        try {
            isTemp.close();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    /**
     * Drawable → Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            // Returns the drawable's own bitmap, not a copy; any Drawable that is not a
            // BitmapDrawable fails the cast with ClassCastException.
            return ((BitmapDrawable) drawable).getBitmap();
        }
    }

    /**
     * Drawable → byte[]
     */
    public static byte[] drawableToByte(Drawable drawable) {
        return bitmapToByte(drawableToBitmap(drawable));
    }

    /**
     * Returns originBitmap unchanged when the file has no readable orientation tag or the value is
     * not one of the cases below. Each case recycles its input, so once a different bitmap is
     * returned originBitmap can no longer be drawn, and a failed transform yields null.
     */
    public static Bitmap getBitmapByExit(String path, Bitmap originBitmap) {
        Bitmap adjustedBitmap = originBitmap;
        String degree = getPictureOritation(path);
        if (degree != null) {
            switch (Integer.valueOf(degree)) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:  // 2
                    adjustedBitmap = mirror(originBitmap, 1, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: // 3
                    adjustedBitmap = rotate(originBitmap, 180, true);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:  // 4
                    adjustedBitmap = mirror(originBitmap, 2, true);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE: // 5
                    // Transpose: rotate by 90 and then mirror left to right; the rotated
                    // intermediate is recycled by mirror.
                    adjustedBitmap = mirror(rotate(originBitmap, 90, true), 1, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90: // 6
                    adjustedBitmap = rotate(originBitmap, 90, true);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE: // 7
                    // Transverse: mirror left to right first, then rotate by 90.
                    adjustedBitmap = rotate(mirror(originBitmap, 1, true), 90, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:  // 8
                    adjustedBitmap = rotate(originBitmap, 270, true);
                    break;
            }
        }
        return adjustedBitmap;
    }

    /**
     * 获取url对应的bitmap
     */
    public static Bitmap getBitmapFromUrl(String imageUrl, int timeout) {

        InputStream is = null;
        try {
            is = getInputStreamFromUrl(imageUrl, timeout);
            // decodeStream returns null when the data is not an image it can read.
            return BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError e) {
            // The error is absorbed: the collector is asked to run and the method returns null.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeInputStream(is);
        }

        return null;
    }

    /**
     * 获取url对应的bitmap
     */
    public static Bitmap getBitmapFromUrl(String imageUrl, int timeout, int maxHeight) {
        // The width limit is three quarters of the height limit with integer division, e.g. 1000
        // gives 750 and 999 gives 749.
        int maxWidth = maxHeight * 3 / 4;

        InputStream is = null;
        try {
            is = getInputStreamFromUrl(imageUrl, timeout);

            // The whole body is buffered so the same data can be decoded twice, once for bounds
            // and once for pixels, which a single network stream cannot provide.
            byte[] stream = toByteArray(is);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the size fields of options are filled and no
            // pixels are allocated.
            BitmapFactory.decodeByteArray(stream, 0, stream.length, options);

            // The size found in the first pass sets the sample size before the real decode clears
            // the bounds-only flag.
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            return BitmapFactory.decodeByteArray(stream, 0, stream.length, options);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeInputStream(is);
        }

        return null;
    }

    /**
     * 获取url对应的drawable
     */
    public static Drawable getDrawableFromUrl(String imageUrl, int timeout) {
        InputStream is = null;
        try {
            is = getInputStreamFromUrl(imageUrl, timeout);
            // Only OutOfMemoryError is caught here, so a RuntimeException from opening the stream
            // reaches the caller; "src" is the source name given to createFromStream.
            return Drawable.createFromStream(is, "src");
        } catch (OutOfMemoryError e) {
            System.gc();
        } finally {
            closeInputStream(is);
        }
        return null;
    }

    /**
     * Pairs the opened response stream with the length the connection reports; the caller owns the
     * stream and must close it.
     */
    public static final class InputStreamAndLength {

        public InputStream stream;
        public int length;

    }

    /**
     * 获取url对应的InputStream
     */
    public static InputStreamAndLength getInputStreamAndLengthFromUrl(String imageUrl, int timeout) {
        final InputStreamAndLength isl = new InputStreamAndLength();

        HttpDnsURLConnection con;
        try {
            con = new HttpDnsURL(imageUrl).openConnection();
            // Only the read timeout is set here; the connect timeout keeps the connection's
            // default, and a timeout of zero or less leaves both alone.
            if (timeout > 0) {
                con.setReadTimeout(timeout);
            }
            isl.stream = con.getInputStream();
            isl.length = con.getContentLength();

            LogUtil.t("ImageUtils", "download bitmap from: " + imageUrl);
        } catch (MalformedURLException e) {
            // On failure the stream is closed if it was opened, and the error is rethrown
            // unchecked instead of returning a half-filled holder.
            closeInputStream(isl.stream);
            throw new RuntimeException("MalformedURLException occurred. ", e);
        } catch (IOException e) {
            closeInputStream(isl.stream);
            throw new RuntimeException("IOException occurred. ", e);
        }
        return isl;
    }

    /**
     * Returns the response body stream, which the caller must close; a malformed URL or an I/O
     * failure becomes a RuntimeException.
     */
    public static InputStream getInputStreamFromUrl(String imageUrl, int timeout) {
        InputStream is = null;
        try {
            HttpDnsURLConnection con = new HttpDnsURL(imageUrl).openConnection();
            if (timeout > 0) {
                // A positive timeout applies to both connecting and reading.
                con.setConnectTimeout(timeout);
                con.setReadTimeout(timeout);
            }
            is = con.getInputStream();
        } catch (MalformedURLException e) {
            closeInputStream(is);
            throw new RuntimeException("MalformedURLException occurred. ", e);
        } catch (IOException e) {
            closeInputStream(is);
            throw new RuntimeException("IOException occurred. ", e);
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * 读取图片EXIF中的方向属性
     * <p>
     * filePath 路径参数
     *
     * @return 方向属性值，读取失败时为null
     */
    public static String getPictureOritation(String filePath) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
            // Returns the tag's raw text, such as "6" for ORIENTATION_ROTATE_90, or null when the
            // tag is absent; getBitmapByExit parses it as an integer.
            return exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断文本是否是有效bitmap文件
     */
    public static boolean isValidBitmapFile(String filePath) {
        boolean isValid = false;
        if (!StringUtil.isEmpty(filePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 quarters each side, so about one sixteenth of the pixels are
            // decoded just to test that the file is readable.
            options.inSampleSize = 4;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    // The test bitmap is recycled at once, since only the success of decoding
                    // matters.
                    bitmap.recycle();
                    isValid = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isValid;
    }

    /**
     * 镜像，new对象，生命周期需要调用者管理
     */
    public static Bitmap mirror(Bitmap srcBitmap, int mirrorType, boolean isRecycle) {
        // A null or recycled source, an unknown mirrorType or a failure gives null; type 1 flips
        // left to right and type 2 flips top to bottom.
        Bitmap dstBitmap = null;
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            try {
                Matrix matrix = new Matrix();
                switch (mirrorType) {
                    case 1:
                        matrix.setScale(-1, 1); // 左右互换，上下不变
                        break;
                    case 2:
                        matrix.setScale(1, -1); // 上下互换，左右不变
                        break;
                    default:
                        // An unknown type returns before anything is allocated, and the source is
                        // not recycled.
                        return null;
                }
                dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
                // The source is recycled only after the mirrored copy exists, so a failure while
                // building it leaves the source usable.
                if (isRecycle) {
                    srcBitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return dstBitmap;
    }

    /**
     * 旋转，new对象，生命周期需要调用者管理
     */
    public static Bitmap rotate(Bitmap srcBitmap, float degrees, boolean isRecycle) {
        Bitmap dstBitmap = null;
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // 0 and 360 degrees return the source object itself, not recycled even when isRecycle
            // is set, so the result can be the very bitmap passed in.
            if (degrees != 0 && degrees != 360) {
                try {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(degrees);
                    dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
                    if (isRecycle) {
                        srcBitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else dstBitmap = srcBitmap;
        }
        return dstBitmap;
    }

    public static boolean saveBitmap2SD(File cur, Bitmap bmp, int quality) {
        boolean isSaved = false;
        if (bmp != null && !bmp.isRecycled()) {
            // Set up front and only cleared when the file cannot be opened; the result of compress
            // and errors while closing do not change it.
            isSaved = true;
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cur));
                // quality picks the format: 0 is JPEG at 85, 1 is PNG, 2 is JPEG at 75, 3 is JPEG
                // at 100; any other value writes no image data.
                if (quality == 0)// 高质量
                {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                } else if (quality == 1) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                } else if (quality == 2) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                } else if (quality == 3) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }

                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                isSaved = false;
                e.printStackTrace();
            }
        }
        return isSaved;
    }

    /**
     * 按比例缩放图片
     */
    public static Bitmap scaleImage(Bitmap bitmap, float scaleW, float scaleH) {
        if (bitmap == null) {
            return null;
        }
        // 缩放图片的尺寸
        Matrix matrix = new Matrix();
        // The factors multiply each side, e.g. 0.5 and 0.5 halve both; the filter flag in
        // createBitmap smooths the result.
        matrix.postScale(scaleW, scaleH);
        // 产生缩放后的Bitmap对象
        Bitmap resizeBitmap = Bitmap
                .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return resizeBitmap;
    }

    /**
     * 缩放图片
     */
    public static Bitmap scaleImageTo(Bitmap bitmap, int newW, int newH) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Float division gives factors that land on the target size, e.g. 200×100 to 100×100 gives
        // 0.5 and 1.0.
        float scaleW = (float) newW / w;
        float scaleH = (float) newH / h;
        return scaleImage(bitmap, scaleW, scaleH);
    }

    /**
     * 将InputStream转换成byte数组
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        // Copies in 1 KB chunks until read returns -1; the stream is left open for the caller to
        // close.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }

        return outstream.toByteArray();
    }

}
