/*
 * Downloads a URL with HttpURLConnection and streams the response body into savePath/fileName in 5
 * KB chunks, overwriting any existing file. I/O errors are logged through OdkLogger rather than
 * thrown.
 */
package com.tencent.odk.client.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileUtils {

	/**
	 * 超时时间
	 */
	private static final int OUT_OF_TIME = 5000;
	/**
	 * 缓存区大小
	 */
	private static final int CACHE = 5 * 1024;

	public static void downLoadFromUrl(String urlStr, String fileName, String savePath) {

		InputStream inputStream = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, at 5000 ms; reads keep the connection's default
			// timeout.
			conn.setConnectTimeout(OUT_OF_TIME);
			// Connection: close tells the server not to keep the socket open after this one
			// transfer.
			conn.setRequestProperty("Connection", "close");
			int byteread = 0;
			byte[] buffer = new byte[CACHE];
			File fileDir = new File(savePath);
			if(!fileDir.exists()){
				// mkdir creates only the last path segment.
				fileDir.mkdir();
			}
			inputStream = conn.getInputStream();
			fos = new FileOutputStream( new File(fileDir + File.separator + fileName));
			// read returns -1 at end of stream. Each pass writes only the bytes actually filled,
			// so a final 1200-byte read writes 1200 of the 5120-byte buffer.
			while ((byteread = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, byteread);
			}

		} catch (FileNotFoundException e) {
			OdkLogger.logErrorWithThrowable("can not find downLoad file", e);
		} catch (IOException e) {
			OdkLogger.logErrorWithThrowable("ioexception is", e);
		} finally {
			// Each stream is closed in its own try, so a failure closing one does not stop the
			// other from closing.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					OdkLogger.logErrorWithThrowable("file fos close ioexception is", e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					OdkLogger.logErrorWithThrowable("file inputStream close ioexception is", e);
				}

			}
		}
	}
}
