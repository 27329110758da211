package com.alvilin.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.base.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.widget.RecycleSafeBitmapDrawable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads bitmaps into views through a memory cache and an optional disk directory. Subclasses
 * supply the download, save and delete steps. Every memory-cache call checks mMemoryCache for
 * null, because the path-only constructor never creates it.
 */
public abstract class ImageCacheWorker {

	public final static String TAG = "ImageCacheWorker";

	private static final String TYPE_LOAD_IMAGE_URL = "type_url";

	private static final String TYPE_LOAD_IMAGE_PATH = "type_path";
	
	private static final String TYPE_JUST_DOWNLOAD = "type_download";
	
	//预防加载内存过大发生异常.
	private static final int MAX_IMAGE_LENGHT = 2000;

	/**
	 * The Memory Cache
	 */
	protected LruCache<String, Bitmap> mMemoryCache;

	/**
	 * The Disk Cache Path
	 */
	private String mDiskPath = null;

	private File mDiskFile = null;

	protected final Object mDiskCacheLock = new Object();

	public ImageCacheWorker() {
		mMemoryCache = new LruCache<String, Bitmap>(50, 5 * 1024 * 1024);
	}

	public ImageCacheWorker(long maxsize) {
		mMemoryCache = new LruCache<String, Bitmap>(100, maxsize);
	}

	/**
	 * This constructor leaves mMemoryCache null, so lookups always miss and nothing is kept in
	 * memory.
	 */
	public ImageCacheWorker(String pathName) {
		mDiskPath = pathName;
		mDiskFile = new File(mDiskPath);
		initDiskCache();
	}

	public ImageCacheWorker(long maxsize, String pathName) {
		mDiskPath = pathName;
		mDiskFile = new File(mDiskPath);
		mMemoryCache = new LruCache<String, Bitmap>(100, maxsize);
		initDiskCache();
	}

	public void initDiskCache() {
		if (mDiskPath != null) {
			synchronized (mDiskCacheLock) {
				File cacheDir = new File(mDiskPath);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			}
		}
	}

	public void loadImageByUrl(String data, View imageView) {
		loadImageByUrl(data, imageView, data == null ? null : hashKeyForDisk(data));
	}
	
	/**
	 * The memory cache is looked up by the MD5 key, not by the URL itself.
	 */
	private void loadImageByUrl(String data, View imageView, String key) {
		if (data == null) {
			return;
		}

		Bitmap bitmap = getBitmapFromMemCache(key);

		if (bitmap != null) {
			// bitmap already in cache (Memory or Local)
			setImageBitmap(bitmap, imageView);
		} else if (cancelPotentialWork(data, imageView)) {
			try{
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
				// The placeholder must be on the view before execute, so that a later
				// cancelPotentialWork on this view finds this task.
				setImageDrawable(asyncDrawable, imageView);
				task.execute(TYPE_LOAD_IMAGE_URL, data, key);
			} catch(Exception e){
				e.printStackTrace();	
			}
		}
	}
	
	public void loadImageByPath(String data, View imageView, String key) {
		if(StringUtil.isEmpty(data)){
			return;
		}
		// if memory cache already contains the data and just use key to storage.
		Bitmap bitmap = getBitmapFromMemCache(data);

		if (bitmap != null) {
			// bitmap already in cache (Memory or Local)
			setImageBitmap(bitmap, imageView);
		} else if (cancelPotentialWork(data, imageView)) {
			try{
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
				setImageDrawable(asyncDrawable, imageView);
				task.execute(TYPE_LOAD_IMAGE_PATH, data, key);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void proloadImage(String resString){
		if(StringUtil.isEmpty(resString)){
			return;
		}
		// only load when the bitmap is not in memory cache.
		Bitmap bitmap = getBitmapFromMemCache(resString);
		
		if(bitmap == null){
			try{
				new BitmapWorkerTask(null).execute(TYPE_LOAD_IMAGE_PATH, resString, resString);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void preloadImageByUrl(String url, String key){
		if(StringUtil.isEmpty(url)){
			return;
		}
		Bitmap bitmap = getBitmapFromMemCache(getDiskPath(key));
		
		if(bitmap == null){
			try{
				new BitmapWorkerTask(null).execute(TYPE_LOAD_IMAGE_URL, url, key);
			}catch(Exception e){
				e.printStackTrace();				
			}
		}
	}
	
	public void preloadImageByPath(String path, String key){
		if(StringUtil.isEmpty(path)){
			return;
		}
		// only load when the bitmap is not in memory cache.
		Bitmap bitmap = getBitmapFromMemCache(path);
		
		if(bitmap == null){
			try{
				new BitmapWorkerTask(null).execute(TYPE_LOAD_IMAGE_PATH, path, key);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only writes the file to disk. No view is updated, and the task returns a null bitmap.
	 */
	public void downloadImage(String url, String key){
		if(StringUtil.isEmpty(key)){
			return;
		}
		try{
			new BitmapWorkerTask(null).execute(TYPE_JUST_DOWNLOAD, url, key);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Runs on the caller's thread for cache hits, and on the main thread when called from
	 * onPostExecute. onLoadFinish follows in both cases.
	 */
	private void setImageBitmap(Bitmap bitmap, View imageView) {
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageBitmap(bitmap);
		} else {
			// if *imageView* is not ImageView then set the bitmap as its
			// background.
			imageView.setBackgroundDrawable(new RecycleSafeBitmapDrawable(bitmap));
		}
		onLoadFinish(bitmap);
	}

	private void setImageDrawable(Drawable drawable, View imageView) {

		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageDrawable(drawable);
		} else {
			imageView.setBackgroundDrawable(drawable);
		}
	}

	
	// Call on main thread finished image action.
	protected abstract void onLoadFinish(Bitmap bitmap);
	
	// ====================================> Convenience methods.
	public static boolean cancelPotentialWork(Object data, View object) {
		// Returns false when a task for equal data is already bound to the view, so the caller
		// starts nothing. A task for other data is cancelled, and the method returns true.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(object);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Retrieve the currently active work task (if any) associated with this
	 * ImageView object. If a task was associated with the ImageView object and
	 * finished, then null is returned
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(View imageObject) {
		if (imageObject != null) {
			final Drawable drawable;
			if (imageObject instanceof ImageView) {
				drawable = ((ImageView) imageObject).getDrawable();
			} else {
				drawable = imageObject.getBackground();
			}

			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Adds a a bitmap into specified key location memory cache.
	 * 
	 * @param key
	 *            Unique identifier for which cache entry to use
	 * @param bitmap
	 *            The bitmap to cache
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		// Add to memory cache
		if(key != null && bitmap != null && !bitmap.isRecycled()){
			// An existing entry is never replaced, so the first bitmap stored under a key stays.
			if (mMemoryCache != null && mMemoryCache.get(key) == null) {
				mMemoryCache.put(key, bitmap);
			}else{
				Log.d("RecycleListener", "mMemoryCache.get(data) == null~~~~~~~");
			}
		}
	}
	
	/**
	 * The removed bitmap is recycled, so it must no longer be shown by any view.
	 */
	public synchronized void removeBitmapFromCache(String key){
		if(StringUtil.isEmpty(key)){
			return;
		}
		if(mMemoryCache != null){
			Bitmap bitmap = mMemoryCache.remove(key);
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

	/**
	 * Get from memory cache.
	 * 
	 * @param data
	 *            Unique identifier for which item to get
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String data) {
		// A recycled bitmap still in the cache counts as a miss.
		if (mMemoryCache != null) {
			Bitmap bitmap =  mMemoryCache.get(data);
			if(bitmap != null && !bitmap.isRecycled()){
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * Gets a storage path in the disk cache for a given unique key
	 * @param key
	 *            A unique identifier for a bitmap
	 * @return A path in disk cache
	 */
	public String getDiskPath(String key) {
		// Returns null when there is no disk directory. The directory is created again if it was
		// deleted after construction.
		if (StringUtil.isEmpty(mDiskPath)) {
			return null;
		} else {
			if(mDiskFile == null){
				mDiskFile = new File(mDiskPath);
				if(!mDiskFile.exists()){
					mDiskFile.mkdirs();
				}		
			}else if(mDiskFile != null && !mDiskFile.exists()){
				mDiskFile.mkdirs();
			}
			return mDiskPath + "/" + key;
		}
	}

	/**
	 * Decodes a bitmap from the given file, downsampling large images.
	 * 
	 * @param filePath
	 *            Path of the image file.
	 */
	public Bitmap getBitmapFromDisk(String filePath) {
		Bitmap bitmap = null;
		if (!StringUtil.isEmpty(filePath)) {
			synchronized (mDiskCacheLock) {
				try {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// This pass reads only the size. outWidth and outHeight stay -1 if the file
					// cannot be decoded, and then no sampling is applied.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, options);
					
					int width = options.outWidth;
					int height = options.outHeight;
					// Halves both sides until width plus height drops below the limit. For
					// example, 3000x2000 gives 1500+1000=2500, then 750+500=1250, so the sample is
					// 4. A sum of exactly 2000 is not sampled.
					if((width + height) > MAX_IMAGE_LENGHT){
						int sample = 1;
						while(width + height >= MAX_IMAGE_LENGHT){
							width /= 2;
							height /= 2;
							sample *= 2;
						}
						options.inSampleSize = sample;
					}
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					Bitmap bm = BitmapFactory.decodeFile(filePath, options);
					bitmap = ImageUtils.getBitmapByExit(filePath, bm);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public void cleanMemoryCache(){
		if(mMemoryCache != null){
			mMemoryCache.evictAll();
		}
	}
	
	
	// ==============================================> Operation sub process
	protected abstract Bitmap processBitmap(String data, String filePath);
	
	protected abstract boolean saveData(String filterId, String fileName);
	
	protected abstract boolean delectData(String fileName);
	
	protected abstract boolean downloadData(String mRequestUrl, String fileName);

	/**
	 * The actual AsyncTask that will asynchronously process the image.
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private String data;
		private String type;
		private String key;

		private final WeakReference<View> viewReference;

		public BitmapWorkerTask(View imageView) {
			viewReference = new WeakReference<View>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			type = params[0];
			data = params[1];
			key = params[2];
			// The type is compared by reference, so callers must pass these constants, not equal
			// strings.
			if(type == TYPE_LOAD_IMAGE_PATH){
				// load the bitmap directly from the given file path.
				bitmap = getBitmapFromDisk(data);
				if(bitmap != null && !bitmap.isRecycled()){
					addBitmapToCache(key, bitmap);
				}else{
					// unvalidate bitmap to removed it because memcache and diskcache not has the data.
					delectData(key);
				}
				
			}else if(type == TYPE_LOAD_IMAGE_URL){
				String filePath = getDiskPath(key);
				bitmap = getBitmapFromDisk(filePath);
				// On a disk miss, the subclass fetches the image, usually into filePath.
				if (bitmap == null) {
					bitmap = processBitmap(data, filePath);
				}
				
				if (bitmap != null && !bitmap.isRecycled()) {
					addBitmapToCache(key, bitmap);
					saveData(filePath, key);
				}
				
			}else if(type == TYPE_JUST_DOWNLOAD){
				// just download image and cache file.
				String filePath = getDiskPath(key);
				if(!StringUtil.isEmpty(filePath)){
					File file = new File(filePath);
					// An existing file counts as already cached, and saveData is not called again.
					if(!file.exists()){
						if(downloadData(data, filePath)){
							saveData(filePath, key);
						}
					} else {
						LogUtil.d(TAG, "already exist:" + filePath + " not need to download and notify have a new photo.");
					}
				}
			}
			// A null result means no view update.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap != null){
				// A cancelled task's bitmap stays in the memory cache but is not shown.
				if (isCancelled()) {
					bitmap = null;
				}

				if (viewReference != null){
					final View imageView = getAttachedImageView();
					if (bitmap != null && !bitmap.isRecycled() && imageView != null) {
						setImageBitmap(bitmap, imageView);
					}
				}
			}
		}
 		
		private View getAttachedImageView() {
			final View view = viewReference != null ? viewReference.get() : null;
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(view);

			// Only the task that the view's current AsyncDrawable points to may bind, so a slower,
			// older load cannot overwrite a newer one.
			if (this == bitmapWorkerTask) {
				return view;
			}

			return null;
		}
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work is in progress. Contains a
	 * reference to the actual worker task, so that it can be stopped if a new binding is required, and
	 * makes sure that only the last started worker task can bind its result.
	 */
	public class AsyncDrawable extends BitmapDrawable {
		/**
		 * The view's drawable does not keep the task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
	// Convenience method
	public static Bitmap decodeBitmapFromFile(String pathName){
		Bitmap bitmap = null;
		int sample = 1;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		
		int width = options.outWidth;
		int height = options.outHeight;
		// Same sampling rule as getBitmapFromDisk. A decode exception yields null.
		if((width + height) > MAX_IMAGE_LENGHT){
			while(width + height >= MAX_IMAGE_LENGHT){
				width /= 2;
				height /= 2;
				sample *= 2;
			}
			options.inSampleSize = sample;
		}
		
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try{
			bitmap = BitmapFactory.decodeFile(pathName,options);
		}catch(Exception e){
		}
		return bitmap;
	}
	
	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * @param key The key used to store the file
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			// MD5 gives 16 bytes, which becomes a 32-character hex name.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = byteToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// The fallback name is the decimal String.hashCode, which may be negative.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String byteToHexString(byte[] digest) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// Masking turns negative bytes into 0..255. A single digit is padded, so 0x0a becomes
			// "0a".
			String hex = Integer.toHexString(0xFF & digest[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
