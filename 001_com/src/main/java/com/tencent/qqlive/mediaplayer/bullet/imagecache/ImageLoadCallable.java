/*
 * Background job that fills one BitmapRequest with a bitmap, trying the memory cache, then cached
 * bytes on disk, then a file: path or an HTTP download through the loader. It works on the
 * loader's caches array at the request's cache index and checks the request's cancelled flag
 * between steps. Once past the first cancel check, the finally block always reports onResult(0)
 * with a bitmap or onResult(2) without one.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.bullet.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

class ImageLoadCallable implements Callable<BitmapRequest> {
	
	private ImageLoader owner;
	private BitmapRequest request;
	
	ImageLoadCallable(ImageLoader loader, BitmapRequest request) {
		this.owner = loader;
		this.request = request;
	}
	
	@Override
	public BitmapRequest call() throws Exception {
		return this.loadImage();
	}
	
	// memory cache first, then disk cache, then a local file or the network
	public BitmapRequest loadImage(){
		ByteArrayOutputStream os = null;
		int retcode = -1;
		// waitTime is the time spent queued, from creation until a pool thread picks the request
		// up.
		request.waitTime = (int) (System.currentTimeMillis() - request.createTime);
		String key_identifier = this.owner.caches[request.getCacheIndex()].getKey(request.getUrl());
		// Cancelled before any lookup: this return precedes the try, so no onResult is reported.
		if (request.cancelled) {return request;}
		Bitmap bitmap = null;
		try {
			bitmap = this.owner.caches[request.getCacheIndex()].getBitmap(request.getUrl());
			if (bitmap == null || bitmap.isRecycled()) {
				
				if (request.cancelled) { return request; }
				// Stored full bytes under the cache key are decoded; on success the bitmap is put
				// into the memory cache below.
				bitmap = BitmapUtils.decodeByteArray(this.owner.caches[request.getCacheIndex()].getBytes(key_identifier));
				if (bitmap == null) {
					
					if (request.cancelled) { return request; }
					// Non-HTTP URLs never reach the network; only a file: prefix is decoded, and
					// any other scheme ends with no bitmap and result 2.
					if (!request.getUrl().startsWith("http") && !request.getUrl().startsWith("https")) {
						if (request.getUrl().startsWith("file:")) {
							bitmap = BitmapUtils.decodeFile(request.getUrl().substring("file:".length()));
							if (bitmap != null) {
								this.owner.caches[request.getCacheIndex()].putBitmap(request.getUrl(), bitmap);
							}
						}
						// Returning inside the try still runs the finally block, which reports the
						// outcome.
						return request;
					}
					os = new ByteArrayOutputStream();
					retcode = this.owner.download(request, request.getUrl(), request.getUrl(), request.getCacheIndex(), os);

					// Code 0 is a complete download that was stored; 114 is complete but marked
					// no-cache by the server, so it is decoded but kept out of the memory cache.
					if ((retcode == 0 
						|| (114 == retcode && os.size()>0))) {

						bitmap = BitmapUtils.decodeByteArray(os.toByteArray());
						if (bitmap != null && retcode != 114) {
							this.owner.caches[request.getCacheIndex()].putBitmap(request.getUrl(), bitmap);
						}
					}
				} else {
					this.owner.caches[request.getCacheIndex()].putBitmap(request.getUrl(), bitmap);
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the loader's memory cache is cleared so later loads have room.
			this.owner.releaseCaches();

			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bitmap != null) {
				// loadTime leaves out queue time: elapsed time since creation minus waitTime.
				request.loadTime = (int) (System.currentTimeMillis() - request.createTime) - request.waitTime;
				request.bitmap = bitmap;
				request.onResult(0);
			} else {
				if (!request.cancelled) {
					// With no bitmap, the full bytes stored under the key are dropped, unless the
					// request was cancelled.
					this.owner.caches[request.getCacheIndex()].remove(key_identifier);
				}
				String identifier = this.owner.caches[request.getCacheIndex()].getTempKey(request.getUrl());
				// 112 and 113 keep the partial download under the temp key, for the next request to resume
				if (!request.cancelled && retcode != 112 && retcode != 113) {
					this.owner.caches[request.getCacheIndex()].remove(identifier);
				}
				request.onResult(2);
			}
		}
		
		return request;
	}
}
