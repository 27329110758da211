/*
 * Decodes bitmaps from app assets, resources and files. Resource and file images are shrunk by a
 * two-pass BitmapFactory decode: a bounds-only pass reads the raw size, calculateInSampleSize
 * turns that size and the requested size into an integer sample factor, and a second pass decodes
 * at that factor. The width and height given to the constructors are kept in fields for
 * subclasses, while each decode method takes its own requested size. Failures, including
 * OutOfMemoryError, are caught and come back as a null bitmap.
 */
package com.alvilin.common.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvilin.base.util.FileUtil;

import java.io.File;
import java.io.InputStream;

public class ImageResizer {
    
    /**
     * Assets are opened under this folder, so a name such as a.png resolves to image/a.png.
     */
    private static final String DEF_IMAGE_PATH = "image";
    
    protected Context mContext;
    protected int mImageWidth;
    protected int mImageHeight;
    
    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        setImageSize(imageWidth, imageHeight);
    }
    
    public ImageResizer(Context context, int imageSize) {
        mContext = context;
        setImageSize(imageSize);
    }
    
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }
    
    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    
    /**
     * Decodes the asset at full size with no sampling. It returns null on any exception or
     * OutOfMemoryError, and the latter also requests a garbage collection. The stream is handed to
     * FileUtil.closeIO in every case.
     */
    public Bitmap decodeSampledBitmapFromAsset(String name) {
    	Bitmap bmp = null;
    	InputStream is = null;
        try {
            AssetManager manager = mContext.getAssets();
            is = manager.open(DEF_IMAGE_PATH + File.separator + name);
            bmp = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        	e.printStackTrace();
        } catch (OutOfMemoryError e){
        	System.gc();
        } finally {
        	FileUtil.closeIO(is);
        }
        return bmp;
    }
    
    
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight) {
    	Bitmap bmp = null;
    	try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeResource(res, resId, options);
    	} catch (OutOfMemoryError e) {
    		System.gc();
    		bmp = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    		bmp = null;
    	}
        return bmp;
    }

    
    public Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
    	Bitmap bmp = null;
    	try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            bmp = BitmapFactory.decodeFile(filename, options);
            // A null or zero-sized result means the file could not be decoded, so the file is
            // deleted and null is returned. If the delete throws, execution falls through and the
            // bitmap is returned as it is.
            if(bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <=0){
            	try{
            		new File(filename).delete();
            		return null;
            	}catch(Exception e){}
            }
    	} catch(OutOfMemoryError e){
            System.gc();
            bmp = null;
    	} catch(Exception e){
    		e.printStackTrace();
    	}
        return bmp;
    }

    
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in both dimensions keeps a factor of 1, so nothing
        // is ever scaled up.
        if (height > reqHeight || width > reqWidth) {

            // Start from the ratio of the shorter side to its requested size.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // Example: a 1000x500 image with a 100x100 request starts at round(500/100) = 5. Then
            // 500000 pixels / 25 = 20000, which does not exceed the cap of 100*100*2 = 20000, so 5
            // is returned.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down more
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // The factor grows by one, not by doubling, until the sampled pixel count is at most
            // twice the requested pixel count.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }

        }
        return inSampleSize;
    }
}
