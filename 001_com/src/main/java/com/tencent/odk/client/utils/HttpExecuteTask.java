/*
 * Runs each HttpExecuteParam's request in turn. Each outcome goes to the param's callback as the
 * status code, the response Content-Encoding header and the raw body bytes. POST sends the param's
 * body; any other method value sends a plain GET with no body. Failures are logged, reported with
 * code 4005, and passed to the callback with status -1 and the error text as bytes. Requests go
 * through the system default HTTP proxy when one is configured.
 */
package com.tencent.odk.client.utils;

import android.net.Proxy;

import com.tencent.odk.client.service.exception.OdkErrorReportHelper;
import com.tencent.odk.client.service.impl.StatServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

class HttpExecuteTask extends OdkTask<HttpExecuteParam, String, String> {

	/**
	 * Set when the task object is created, so each logged time counts from construction, not from
	 * the start of that request.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Always returns SUCCESS; per-request results reach the caller only through the callbacks.
	 */
	@Override
	protected String doInBackground(HttpExecuteParam... urls) {

		for (HttpExecuteParam url : urls) {
			doHttp(url);
		}
		return "SUCCESS";
	}

	private void doHttp(HttpExecuteParam param) {
		HttpURLConnection con = null;
		OutputStream os = null;
		DataInputStream dis = null;
		PrintWriter writer = null;
		// The match is exact and case-sensitive, so "post" is treated as non-POST.
		boolean isPost = "POST".equals(param.getMethod());
		try {
			con = getURLConnection(param.getUrl());
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(15 * 1000);
			con.setRequestProperty("Connection", "close");
			con.setRequestProperty("Content-Type", "application/json");
			// The header declares the body as rc4 and gzip encoded, but the body is written
			// exactly as supplied, so the encoding must already be applied by whoever built the
			// param.
			con.setRequestProperty("Content-Encoding", "rc4,gzip");
			con.setUseCaches(false);
			if (isPost) {
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setInstanceFollowRedirects(true);
			}
			con.connect();
			if (isPost) {
				os= con.getOutputStream();
				os.write(param.getBody());
				os.flush();
			}
			byte[] resultBytes = null;
			StringBuffer result=new StringBuffer();
			// Only status 200 reads the body; for any other status the callback receives a null
			// byte array.
			if(con.getResponseCode()==200){
				dis = new DataInputStream(con.getInputStream());					
				ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int size;
				while ((size = dis.read(buf)) != -1) {
					bodyOut.write(buf, 0, size);
				}
				resultBytes = bodyOut.toByteArray();
				dis.close();
			}
			String info1 = result.toString();
			if (param.isPrint()) {
				ODKLog.d("url="+param.getUrl()+", result=" + info1.trim() + ", time=" + (System.currentTimeMillis()-startTime));
			}				
			// HttpURLConnection caches the response code, so calling it again does not repeat the
			// request.
			param.getCallback().callback(con.getResponseCode(), con.getHeaderField("Content-Encoding"), resultBytes);
		} catch (Throwable e) {

			ODKLog.e("execute http error,url:"+param.getUrl(), e);
			
			OdkErrorReportHelper.reportErrorToBoss(
					StatServiceImpl.getContext(), e,
					4005, "send data  "+e.toString());
			
			try {
				// Sends the exception message when there is one; otherwise it sends the full stack
				// trace text, so the callback still gets a description.
				if(e.getMessage()!=null){
					param.getCallback().callback(-1,null,e.getMessage().getBytes());
				} else {
					StringWriter stringWriter = new StringWriter();
					writer = new PrintWriter(stringWriter);
					e.printStackTrace(writer);
					String info = stringWriter.toString();
					param.getCallback().callback(-1,null,info.getBytes());	
				}
				
			} catch (Throwable e1) {
				ODKLog.e("process exception:" + e1, e1);
			}
			
		} finally {

			ODKHelpUtils.closeIo(dis);
			ODKHelpUtils.closeIo(os);
			ODKHelpUtils.closeIo(writer);
			// disconnect releases the underlying connection after the streams are closed.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Android's Proxy.getDefaultHost returns the system proxy host, or null when none is set. A
	 * non-null host routes the request through an HTTP proxy at that host and getDefaultPort.
	 */
	private HttpURLConnection getURLConnection(String urlItem) throws Exception {
		HttpURLConnection con;
		 
		if (Proxy.getDefaultHost() != null) {
			java.net.Proxy proxy = new java.net.Proxy(
					java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(),  Proxy.getDefaultPort()));
			con = (HttpURLConnection) new URL(urlItem)
					.openConnection(proxy);
		} else {
			con = (HttpURLConnection) new URL(urlItem).openConnection();
		}
		 
		return con;
	}
}
