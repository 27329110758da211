/*
 * Loads bitmaps on a fixed thread pool through a FileCache with memory and disk sizes scaled by
 * screen density, and fetches missing images over HTTP with resumable range requests. submit wraps
 * each request in an ImageLoadCallable, which calls back into download; download asks for bytes
 * after any partial data kept under the cache's temp key, and readResponse appends the body, then
 * stores finished data under the normal key or partial data under the temp key. Outcomes are
 * integer codes: 0 success, 102 to 106 request failures, 111 to 114 response outcomes.
 */
package com.tencent.qqlive.mediaplayer.bullet.imagecache;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.bullet.BitmapUtils;
import com.tencent.qqlive.mediaplayer.bullet.BulletExecutor;
import com.tencent.qqlive.mediaplayer.bullet.protocol.HttpClientProvider;
import com.tencent.qqlive.mediaplayer.network.APN;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class ImageLoader {
	/**
	 * Each entry's index matches its FileCache in caches; its sizes are multiplied by density when
	 * the loader is built.
	 */
	private static final CacheConfig[] cacheConfigs = {
		new CacheConfig("middle", 200, 400),
	};
	
	/**
	 * Default pool size, kept when processors times the thread factor is 2 or less.
	 */
	private int threadCount = 2;
	FileCache[] caches;
	private ExecutorService executor;
	private HttpClientProvider httpProvider;
	
	public ImageLoader(){
		this.caches = new FileCache[1];
		this.httpProvider = new HttpClientProvider();
		float ratio = BitmapUtils.getDensity();
		for (int i = 0; i < cacheConfigs.length; i ++){
			// Sizes are scaled and truncated, e.g. 200 at density 1.5 gives 300.
			this.caches[i] = new FileCache(cacheConfigs[i].name, cacheConfigs[i].name, (int)((float)cacheConfigs[i].memoryCacheSize * ratio), (int)((float)cacheConfigs[i].diskCacheSize * ratio), false);
		}
		
		trimMemory();
		
		int threadnum = BitmapUtils.getThreadFactor();
		// E.g. 4 processors and a factor of 1 give 4 threads; 1 processor and a factor of 2 give
		// 2, so the default stays.
		if (2 < Runtime.getRuntime().availableProcessors() * threadnum) {
			this.threadCount = Runtime.getRuntime().availableProcessors() * threadnum;
		}
		this.executor = Executors.newFixedThreadPool(threadCount);
	}
	
	public Bitmap getBitmap(String identifier, int cmp){
		// Only looks in the cache at index cmp and never starts a load.
		Bitmap bitmap = this.caches[cmp].getBitmap(identifier);
		return bitmap;
	}
	
	protected void trimMemory() {
		// Queued on the shared BulletExecutor, so the constructor does not wait for trimming.
		BulletExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < cacheConfigs.length; i ++){
					if (cacheConfigs[i].diskCacheSize > 0) {
						caches[i].trimMemory();
					}
				}
			}
		});
	}
	
	public void trimDisk() {
		// Returns at once; only caches whose configured disk size is positive are trimmed.
		BulletExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < cacheConfigs.length; i ++){
					if (cacheConfigs[i].diskCacheSize > 0) {
						caches[i].trimDisk();
					}
				}
			}
		});
	}
	
	public int getThreadCount(){ return this.threadCount; }
	/**
	 * The Future yields the same request object after loadImage; results also arrive through the
	 * request's onResult.
	 */
	public Future<BitmapRequest> submit(BitmapRequest request){
		Callable<BitmapRequest> callable = new ImageLoadCallable(this, request);
		if (callable != null) {
			return this.executor.submit(callable);	
		} else {
			return null;
		}
	}
	int download(BitmapRequest req, String identifier, String link, int cmp, ByteArrayOutputStream bos){
		int retcode = 0;
		HttpClient httpClient = this.httpProvider.getHttpClient();
		HttpGet httpGet = new HttpGet(link);
		// The HttpGet is kept on the request.
		req.httpGet = httpGet;
		String tempIdentifier = this.caches[cmp].getTempKey(identifier);
		// Bytes already kept under the temp key; this becomes the Range start.
		long offsetLong = this.caches[cmp].getLength(tempIdentifier);
		
		// resume after the part that is already stored
		httpGet.addHeader("Range", "bytes="+offsetLong+"-");
		try {
			final HttpResponse response = httpClient.execute(httpGet); 
			retcode = readResponse(identifier, cmp, response, offsetLong, bos);	
		} catch (ClientProtocolException e) {
			retcode = 105;
		} catch (IOException e) {
			// Transport failures are split: 102 connect timeout, 103 read timeout, 104 any other
			// I/O error.
			if (e instanceof ConnectTimeoutException) {
				retcode = 102;
			} else if (e instanceof SocketTimeoutException){
				retcode = 103;
			} else {
				retcode = 104;
			}
		} catch (Exception e) {
			retcode = 106;
		}
		return retcode;
	}
	
	/**
	 * Returns 0 for a complete image stored in the cache, 114 for a complete one not to be cached,
	 * 111 for no response, 112 for a bad status, mismatched range or incomplete body, and 113 when
	 * reading fails.
	 */
	private int readResponse(String identifier, int cmp, HttpResponse response, long offset, ByteArrayOutputStream downloadbos){
		int retcode = 0;
		if (response == null){
			return 111;
		}
		
		int contentLength = -1;
		int prefixLength = 0;
		boolean hasRange = false;
		// set when the server forbids caching the data
		boolean temporal = false;
		String new_identifier = this.caches[cmp].getTempKey(identifier);
		String key_identifier = this.caches[cmp].getKey(identifier);
		int code = response.getStatusLine().getStatusCode();
		// Only 200 and 206 go on; any other status returns 112 and leaves the cache unchanged.
		if ((200 == code) || (206 == code)) {
		}
		else{
			return 112; 
		}
		
		for (final Header header : response.getAllHeaders()){
			if ("Content-Range".toLowerCase().equals(header.getName().toLowerCase())){
				hasRange = true;
				String curHeaderValue = header.getValue();
				// For a value such as bytes 500-999/1000, the start is 6 past "bytes " and ends
				// before the first dash, so prefixLength is 500.
				int startIdx = curHeaderValue.indexOf("bytes ") + 6;
				int nextIdx = curHeaderValue.indexOf("-");
				prefixLength = Integer.valueOf(curHeaderValue.substring(startIdx, nextIdx));
				// A range starting at another byte than requested makes the stored prefix useless,
				// so it is removed.
				if (prefixLength != offset) {
					this.caches[cmp].remove(new_identifier);
					return 112;
				}
			}
			if ("Content-Length".toLowerCase().equals(header.getName().toLowerCase())){
				// Integer.valueOf here and above is outside the try below, so a malformed header
				// value reaches download's catch and becomes 106.
				contentLength = Integer.valueOf(header.getValue());
			}
			if ("Cache-Control".toLowerCase().equals(header.getName().toLowerCase())
					&& (header.getValue().toLowerCase().equals("no-cache") || header.getValue().toLowerCase().equals("no-store"))){
				temporal = true;
			}			
		}
		
		InputStream instream = null;
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			instream = entity.getContent();
			byte[] buffer = new byte[1024];
			long size = 0, readsize = 0;
			// size is still 0, so this tests whether a resume was requested.
			if (size != offset){
				// A resume answered without Content-Range cannot be joined to the stored prefix,
				// so the prefix is dropped.
				if (false == hasRange) {
					this.caches[cmp].remove(new_identifier);
					return 112;
				}
				else {
					byte[] zombie = this.caches[cmp].getBytes(new_identifier);
					if (null == zombie) {
						this.caches[cmp].remove(new_identifier);
						return 112;
					}
					else {
						// The stored prefix goes first, so the buffer holds the file's bytes in
						// order.
						downloadbos.write(zombie, 0, zombie.length);
					}
				}
			}
			do {
				readsize = instream.read(buffer,0,buffer.length);
				if (-1 != readsize) {
					size += readsize;
					downloadbos.write(buffer,0,(int)readsize);
				} else {
					break;
				}
			} while (true);
			downloadbos.flush();
			// Complete when stored prefix plus body match, e.g. 500 + 500 = 1000 bytes, or when
			// no length was given and the body was read to its end.
			if (contentLength < 0 || downloadbos.size() == prefixLength + contentLength) {
				retcode = 0;
				byte[] bytes = downloadbos.toByteArray();
				// The finished data replaces the temp entry.
				this.caches[cmp].remove(new_identifier);
				if (false == temporal) {
					this.caches[cmp].putBytes(key_identifier, bytes);
				}
				else {
					retcode = 114; 
				}
			}
			else {
				// An incomplete body is kept under the temp key for a later range request, unless
				// the server forbade caching.
				if (false == temporal) {
					this.caches[cmp].putBytes(new_identifier, downloadbos.toByteArray());
				}
				retcode = 112;
			}
		} catch (final Exception ex) {
			// A read failure saves what arrived so far, prefix included, under the temp key.
			if (downloadbos != null) {
				if (!temporal){
					this.caches[cmp].putBytes(new_identifier, downloadbos.toByteArray());
				}
			}
			retcode = 113;
		} finally {
			if (instream != null){
				try {
					instream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			if (entity != null){
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retcode;
	}
	
	public void onNetworkChanged(APN apn){
		this.httpProvider.reset();
	}
	
	public void releaseCaches(){
		// Calls clearMemory on the first cache only; ImageLoadCallable calls this after an
		// OutOfMemoryError.
		this.caches[0].clearMemory();
	}
	
	
}
