/*
 * Static helpers for Android bitmaps that fetch and decode an image over HTTP, pick a decode
 * sample size for a target box, and undo EXIF orientation by chaining mirror and rotate. They also
 * write a bitmap to a file in a chosen format, test whether a file decodes, and box-blur a copy.
 * The helpers keep no shared state; failures mostly end in a null or false result rather than an
 * exception.
 */
package com.alvilin.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {


	/**
	 * get bitmap from url
	 * @param url
	 * @return
	 */
	
	public static Bitmap getBitmapFromUrl(String url, int timeOut) {
		// Stays null when the connection, the read or the decode fails, including an out-of-memory
		// error during decoding.
		Bitmap mBitmap = null;
		InputStream is = null;
		try {
			is = getInputStreamFromUrl(url, timeOut);
			try {
				// The whole body is buffered first so that the decoder gets a byte array of known
				// length.
				byte[] _data = toByteArray(is);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inPurgeable = true;
				mBitmap = BitmapFactory.decodeByteArray(_data, 0, _data.length, opts);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here because toByteArray does not close it.
			closeInputStream(is);
		}
		return mBitmap;
	}

	public static InputStream getInputStreamFromUrl(String urlString,
			int timeOut) {
		InputStream is = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The timeout is in milliseconds and covers both connecting and each read; zero or
			// less keeps the connection's defaults.
			if (timeOut > 0) {
				conn.setConnectTimeout(timeOut);
				conn.setReadTimeout(timeOut);
			}
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			closeInputStream(is);
			throw new RuntimeException("MalformedURLException occurred. ", e);
		} catch (IOException e) {
			closeInputStream(is);
			throw new RuntimeException("IOException occurred. ", e);
		} catch(Exception e) {
			
		}
		return is;
	}

	private static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// A failed close is rethrown unchecked, so a caller inside a finally block sees
				// it.
				throw new RuntimeException("IOException occurred. ", e);
			}
		}
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1; the stream is left open for the caller.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (true) {
			int len = is.read(buf);			
			if (-1 == len) {
				break;
			}
			out.write(buf, 0, len);
		}
		byte[] result = out.toByteArray();
		return result;
	}
	
	/**
	 * calculate InSample Size for bitmap
	 * @param dstWidth  为最大可显示宽度
	 * @param dstHeight 为最大可显示高度
	 * @return  采样率
	 */
	public static int calculateInSampleSize( BitmapFactory.Options options, int dstWidth, int dstHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    // The result is 1 when the image already fits within the target box.
	    int inSampleSize = 1;

	    if (height > dstHeight || width > dstWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) dstHeight);
	        final int widthRatio = Math.round((float) width / (float) dstWidth);

	        // Use the ratio of the shorter side, then grow it until the pixel
	        // count is no more than twice the requested area.
	        inSampleSize = width > height ? heightRatio : widthRatio;
	        float totalPixels = width * height;
			float totalReqPixelsCap = dstWidth * dstHeight * 2;
			while((totalPixels/(inSampleSize * inSampleSize)) > totalReqPixelsCap)
				inSampleSize++;
	    } 
	    return inSampleSize;
	}
	
	public static Bitmap getBitmapByExit(String filePath, Bitmap bitmap) {
		String oritation = getPictureOritation(filePath);
		if(oritation != null) {
			// The EXIF tag is a numeric string, and it is parsed to match the ExifInterface
			// constants.
			switch (Integer.valueOf(oritation)) {
			//水平翻转
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: 
				bitmap = mirror(bitmap, 1, true);
				break;
			//旋转180度
			case ExifInterface.ORIENTATION_ROTATE_180:  
				bitmap = rotate(bitmap, 180, true);
				break;
			//垂直翻转
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:  
				bitmap = mirror(bitmap, 2, true);
				break;
			//旋转90度后水平翻转
			case ExifInterface.ORIENTATION_TRANSPOSE: 
				// Each step passes true, so every intermediate bitmap is recycled, including the
				// original; a null from either step carries through as null.
				bitmap = mirror(rotate(bitmap, 90, true), 1, true);
				break;
			//顺时针90度
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = rotate(bitmap, 90, true);
				break;
			//水平翻转后旋转90度
			case ExifInterface.ORIENTATION_TRANSVERSE:
				bitmap = rotate(mirror(bitmap, 1, true), 90, true);
				break;
			///顺时针270度
			case ExifInterface.ORIENTATION_ROTATE_270: 
				bitmap = rotate(bitmap, 270, true);
				break;
			// Normal orientation and unknown values return the input bitmap untouched.
			default:
				break;
			}
		}
		return bitmap;
	}
	
	public static Bitmap mirror(Bitmap img, int mode, boolean isRecyle) {
		if(img == null || img.isRecycled()) { 
            return null; 
        }
        Bitmap mirror = null; 
        
        try { 
            Matrix matrix = new Matrix(); 

            switch(mode) { 
            case 1: // 水平翻转
            	matrix.setScale(-1, 1); 
            	break; 
            case 2:// 垂直翻转 
            	matrix.setScale(1, -1); 
            	break; 
            default: 
            	// Any other mode returns null and leaves img unrecycled.
            	return null;
            }
            mirror = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(),  
                            matrix, true); 
            // The source is recycled only after the copy succeeded; on an exception the source
            // survives and null is returned.
            if(isRecyle) { 
                img.recycle(); 
            }
            
        } catch(Exception e) { 
            e.printStackTrace();
        } catch(OutOfMemoryError err) { 
            err.printStackTrace();
        }
        return mirror;
    }
	
	/** 
     * 图片旋转  
     * @param tobeRotate bitmap对象
     * @param degrees 角度
     * @param isRecyle 是否回收
     * @return Bitmap 新的bitmap对象
     */  
    public static Bitmap rotate(Bitmap tobeRotate, float degrees, boolean isRecyle) {  
    	if(tobeRotate == null || tobeRotate.isRecycled()) { 
            return null; 
        }
    	// A full or zero turn returns the same instance, and it is not recycled even when isRecyle
    	// is true.
    	if(degrees == 0 || degrees == 360)
    		return tobeRotate;
        Bitmap bitmap = null; 
        try { 
        	// 定义矩阵对象         
        	Matrix matrix = new Matrix();         
        	// 设置旋转角度         
        	matrix.preRotate(degrees);         
        	// 重新构建新的的图         
        	bitmap = Bitmap.createBitmap(tobeRotate, 0, 0, tobeRotate.getWidth(),  tobeRotate.getHeight(), matrix, true);         
        	if(isRecyle) { 
        		tobeRotate.recycle(); 
        	}
        } catch(Exception e) { 
         e.printStackTrace();
        } catch(OutOfMemoryError err) { 
         err.printStackTrace();
        }
        return bitmap; 
    }  
	
	public static String getPictureOritation(String filePath) {
		ExifInterface exif = null;
		String oritition = null;
		try {
			exif = new ExifInterface(filePath); 
			// This is null if the file has no orientation tag or if ExifInterface cannot read the
			// file.
			oritition =exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			
		} catch (IOException e) {
			e.printStackTrace();
		}  
		return oritition;
	}

	/**
	 * Quality codes: 0 is JPEG 85, 1 is PNG, 2 is JPEG 75 and 3 is JPEG 100. The result is false
	 * when the bitmap is unusable or the file cannot be opened.
	 */
	public static boolean saveBitmap2SD(File file, Bitmap bitmap, int quality) {
		boolean result = true;
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				// Opening the stream creates or truncates the file before the format is chosen. A
				// quality code outside 0 to 3 writes nothing, so the file is left empty and the
				// result is still true.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				if (quality == 0)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
				else if (quality == 1)
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				else if (quality == 2)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
				else if (quality == 3)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// Flush and close failures are only logged and do not change the result.
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}
	
	public static boolean isValidBitmapFile(String filePath) {
		boolean result = false;
		if(!StringUtil.isEmptyString(filePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding at 1/4 width and height is enough to prove the file is readable and keeps
			// memory low; the test bitmap is recycled right away.
			options.inSampleSize = 4;
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				if(bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
					result = true;
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * A copy of the image blurred by a box of the given radius, run once across and once down;
     * null for a null image.
     */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of zero or less returns an unblurred ARGB_8888 copy.
        if (radius > 0) {
            // First pass: each of the h rows holds w adjacent pixels. Second pass: each of the w
            // columns holds h pixels, which are w apart in the array.
            boxBlur(pixels, w, h, radius, 1, w);
            boxBlur(pixels, h, w, radius, w, 1);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    // Averages each line of count pixels (step apart) over the window [i - radius, i + radius].
    private static void boxBlur(int[] pixels, int count, int lines, int radius, int step, int lineStep) {
        // Each line is copied out first so that every average uses the pass's input values and not
        // neighbours already blurred in this pass.
        int[] line = new int[count];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < count; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the ends the window is clipped, so n shrinks. For example, with radius 1
                // and red values 0, 90, 30, the results are 90/2=45, 120/3=40 and 120/2=60.
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha values of 128 and above from turning
                    // negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division rounds each channel down, and each channel stays in 0 to 255,
                // so the packing cannot overflow into the next channel.
                pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
