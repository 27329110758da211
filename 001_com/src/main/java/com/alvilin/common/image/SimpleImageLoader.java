/*
 * Supplies the network and callback steps that ImageCacheWorker leaves abstract. A URL is streamed
 * through an HttpDnsURL connection into the disk-cache file and then decoded with the parent's
 * downsampling decode. When there is no disk path, the image is fetched straight into memory.
 * Writes to the cache directory take mDiskCacheLock, the same lock the parent holds while decoding
 * from disk. Each finished load is forwarded to an optional listener, while saving and deleting
 * cache records do nothing and report false.
 */
package com.alvilin.common.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.alvilin.base.util.ImageUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.util.dnscache.HttpDnsURL;
import com.alvilin.util.dnscache.HttpDnsURLConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载图片：
 * 1，下载大图片并缓存同时使用
 * 2，图片加载缓存
 *
 */
public class SimpleImageLoader extends ImageCacheWorker {

	private static final String TAG = "DownloadBmpCache";
	private static final int IO_BUFFER_SIZE = 10 * 1024;
	
	public interface OnLoadFinishListener {
		public void onLoadFinish(Bitmap bitmap);
	}

	private OnLoadFinishListener mListener;

	public SimpleImageLoader() {
		super();
	}

	public SimpleImageLoader(long maxSize) {
		super(maxSize);
	}

	public SimpleImageLoader(String pathName) {
		super(pathName);
	}

	public SimpleImageLoader(long maxSize, String pathName) {
		super(maxSize, pathName);
	}

	public SimpleImageLoader(OnLoadFinishListener listener) {
		super();
		setLoadFinishListener(listener);
	}

	public void setLoadFinishListener(OnLoadFinishListener listener) {
		mListener = listener;
	}

	@Override
	protected Bitmap processBitmap(String data, String filePath) {
		Bitmap bitmap = null;
		if(!StringUtil.isEmpty(filePath)){
			//被线程安全锁保护住.
			synchronized(mDiskCacheLock){
				try{
					downloadUrlToFile(data, filePath);
				}catch (Exception e) {
					Log.e(TAG, "processBitmap - " + "Exception" + e);
				}
			}
			// Decoding runs outside the lock and whether or not the download succeeded, so a
			// missing or unreadable file yields null.
			bitmap = decodeBitmapFromFile(filePath);
		}else{
			// no disk cache, load the bitmap straight from the url.
			bitmap = ImageUtils.getBitmapFromUrl(data, 10000);
		}
		return bitmap;
	}

	@Override
	protected boolean saveData(String filterId, String fileName) {
		// Save anything here unimplemented
		return false;
	}

	@Override
	protected boolean delectData(String fileName) {
		// DO Anything unimplemented.
		return false;
	}
	
	@Override
	protected void onLoadFinish(Bitmap bitmap) {
		// Maybe call on UI thread.
		if (mListener != null) {
			mListener.onLoadFinish(bitmap);
		}
	}

	/**
	 * Copies the response body to outputFile in 1024-byte reads through 10 KB buffers and returns
	 * true only after the stream ends. An IOException is logged and gives false. The connection
	 * and both streams are released in every case.
	 */
	public static boolean downloadUrlToFile(String urlString, String outputFile) {
		HttpDnsURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in =null;
		try {
			urlConnection = new HttpDnsURL(urlString).openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(),
					IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(outputFile),IO_BUFFER_SIZE);
			byte[] buff = new byte[1024];
			int byteCode = 0;
			while ((byteCode = in.read(buff)) != -1) {
				out.write(buff, 0, byteCode);
			}
			return true;
		} catch (final IOException e) {
			Log.e(TAG, "Error in downloadBitmap - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if(in != null){
					in.close();
				}
			} catch (final IOException e) {
			}
		}
		return false;
	}

	@Override
	protected boolean downloadData(String data, String fileName) {
		// Holding the same lock as processBitmap and the parent's disk decode keeps a file from
		// being read while it is being written here.
		synchronized(mDiskCacheLock){
			try{
				return downloadUrlToFile(data, fileName);
			}catch (Exception e) {
				Log.e(TAG, "downloadData - " + "Exception" + e);
			}
		}
		return false;
	}
	
}
