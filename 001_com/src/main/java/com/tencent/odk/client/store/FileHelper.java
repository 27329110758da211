/*
 * Static helpers that write strings to files, read them back as UTF-8, find external-storage root
 * paths and delete a file or directory tree. Most methods catch and print their own exceptions and
 * return an empty string or do nothing, rather than throwing.
 */
package com.tencent.odk.client.store;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

class FileHelper {

	/**
	 * Creates any missing parent directories and the file, then overwrites the file with the
	 * string's bytes.
	 */
	public static boolean write(String dir, String fileName, String persisted) {

		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			File file = new File(dir, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			// getBytes() encodes with the platform default charset.
			bos.write(persisted.getBytes());
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * Takes the full file path. Returns an empty string when the file does not exist or an
	 * IOException occurs; otherwise returns the contents decoded as UTF-8.
	 */
	public static String read(String dir_file) {

		File file = new File(dir_file);
		if (!file.exists()) {
			return "";
		}

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		String persisted = "";
		try {

			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			// The buffer is sized from available(), the byte count the stream reports as readable
			// without blocking, and is filled by one read call.
			byte[] buffer = new byte[bis.available()];
			bis.read(buffer);
			persisted = EncodingUtils.getString(buffer, "UTF-8");
			return persisted;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return persisted;
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED; any exception counts as
	 * unavailable.
	 */
	public static boolean isExtStorageAvailable(){
		boolean value;
		try {
			value = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());		
		} catch (Exception e) {			
			value = false;
		}
		return value;	
	}
	
	/**
	 * Returns the absolute external storage directory with a trailing separator appended, so a
	 * root X gives X/. On any exception it returns the empty string.
	 */
	public static String getFileRootPath(Context context){

		String path = "";
		try {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;

	}

	/**
	 * Returns the app-specific external files directory, requested with an empty type, plus a
	 * trailing separator. getExternalFilesDir returns null when storage is unavailable; the
	 * resulting NullPointerException is caught and yields the empty string.
	 */
	public static String getPrivateFileRootPath(Context context){

		String path = "";
		try {
			path = context.getExternalFilesDir("").getAbsolutePath()+ File.separator;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return path;

	}	

	/**
	 * Deletes depth first: children are removed by recursion before their directory, because
	 * File.delete fails on a non-empty directory. A missing path does nothing.
	 */
	public static void deleteAllFolders(String filePath) {
		File file = new File(filePath);
		if (file.exists()) { // 判断文件是否存在
			try {
				if (file.isFile()) { // 判断是否是文件
					file.delete(); // 删除文件
				} else if (file.isDirectory()) { // 否则如果它是一个目录

					File[] files = file.listFiles();
					// listFiles returns null when the listing fails; deleting the directory itself
					// is still attempted.
					if (files == null) {
						file.delete();
						return;
					}
					if (files != null && files.length == 0) {
						file.delete();
						return;
					}
					for (int i = 0; i < files.length; i++) {
						deleteAllFolders(files[i].getAbsolutePath()); // 把每个文件用这个方法进行迭代
					}
					file.delete(); // 删除文件夹
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
