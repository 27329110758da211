/*
 * Measures the download throughput of one URL by timing a complete GET of its body and reports
 * through a TestSpeedListener. onTestSpeedStart fires before the background work. Afterwards,
 * onTestError fires if anything failed, and otherwise onFinish receives the rate as a string of
 * bytes per millisecond.
 */
package com.belviza.tvlive.util.speed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Date;

public class TestSpeedTask extends AsyncTask<Void, Long, String>{
	private TestSpeedListener listener = null; 
	private String strUrl = null;
	private Throwable error;
	
	public TestSpeedTask(TestSpeedListener listener, String url){
		this.strUrl = url;
		this.listener = listener;
		
	}
	
	@Override
	protected String  doInBackground(Void ... param) {
		URL url;
		int byteTotal = 0;
		try {
			url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			// The timer starts before connect, so connection setup and waiting for the response
			// count toward the elapsed time.
			Date startTime = new Date();
			conn.connect();
			
			if(HttpURLConnection.HTTP_OK!=conn.getResponseCode()){
				throw new RuntimeException("response code" + conn.getResponseCode());
			}
			
			// The whole body is copied into a 10,485,760-byte buffer. A larger body makes put
			// throw BufferOverflowException, which is reported as an error instead of a rate.
			ByteBuffer byteBuffer = ByteBuffer.allocate(10240*1024);
			
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 
					10240*5);
            
			byte[] buffer = new byte[10240];
			int byteReadSize = -1;

			while(-1!=(byteReadSize = bis.read(buffer))){
				byteBuffer.put(buffer, 0, byteReadSize);
				byteTotal +=byteReadSize;
			}
			long endTime = new Date().getTime();
			long costTime = endTime - startTime.getTime();
			// Integer division: 2,000,000 bytes in 2,500 ms gives "800". An elapsed time of 0
			// throws ArithmeticException and becomes an error.
			return String.valueOf(byteTotal/costTime);
			
		}catch (Exception e) {
			// The caught exception is replaced by a new Throwable with no message or cause, so the
			// listener cannot tell which failure happened.
			error = new Throwable();
		}
		return null;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An error takes precedence, and result is null in that case.
		if(null!=error){
			listener.onTestError(error);
		}else{
			if (null!=listener){
				listener.onFinish(result);
			}		
		}
		
	}
	@Override
	protected void onPreExecute() {	
		super.onPreExecute();
		if(null!=listener){
			listener.onTestSpeedStart();
		}	
	}
}
