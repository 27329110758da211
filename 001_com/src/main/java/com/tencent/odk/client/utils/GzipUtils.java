/*
 * Compresses and decompresses whole byte arrays in memory with GZIP. Every failure is wrapped in
 * ODKException, which must be unchecked because neither method declares it.
 */
package com.tencent.odk.client.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] compress(byte[] source){

    	ByteArrayOutputStream baos=null;
        try {
            // A null source throws NullPointerException here, which the Throwable catch wraps like
            // any other error.
            int inputSize = source.length ;
            // 建立一个字节数组输出流
            baos=new ByteArrayOutputStream(inputSize);
            // 建立gzip压缩输出流
            GZIPOutputStream gzos=new GZIPOutputStream(baos);
            // 把原字节数组写入到gzip压缩输出流
            gzos.write(source);
            // close must come before toByteArray, because it writes the remaining deflate data and
            // the GZIP trailer; without it the output would be truncated.
            gzos.close();
            // 返回压缩后的字节数值
            return baos.toByteArray();

        } catch(Throwable t) {
            throw new ODKException(t.getMessage(),t);
        } finally{
        	if(baos!=null){
        		try {
					baos.close();
				} catch (IOException e) {
					throw new ODKException(e.getMessage(),e);
				}
        	}
        }
    }

    /**
     * Inverse of compress. A bad header or corrupt data is rethrown as ODKException.
     */
    public static byte[] decompress(byte[] source){
    	
    	ByteArrayInputStream bytein = null;
    	ByteArrayOutputStream byteout = null ;
        try {
			bytein = new ByteArrayInputStream(source);
			GZIPInputStream gis = new GZIPInputStream(bytein);
			byte [] buf = new byte[4096];
			
			// The capacity hint is twice the compressed size, so 1000 bytes in starts a 2000-byte
			// buffer, which grows as needed.
			byteout = new ByteArrayOutputStream(source.length*2);
			int size ;
			while(-1!=(size=gis.read(buf))){
				byteout.write(buf, 0, size);			
			}
			
			byte[] out = byteout.toByteArray();
			// These streams are closed again in finally. Closing a byte-array stream has no
			// effect, so the repeat is harmless.
			bytein.close();
			gis.close();
			byteout.close();
			
			return out;
		} catch (Throwable t) {
			 throw new ODKException(t.getMessage(),t);
		}finally{
			if(bytein!=null){
				try {
					bytein.close();
				} catch (IOException e) {
					throw new ODKException(e.getMessage(),e);
				}
	    	}
			
			if(byteout!=null){
				try {
					byteout.close();
				} catch (IOException e) {
					throw new ODKException(e.getMessage(),e);
				}
	    	}
		}
    }
}
