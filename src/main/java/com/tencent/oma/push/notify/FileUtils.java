/*
 * Saves one Java-serialized object to a file and reads it back, logging failures and returning
 * false or null instead of throwing. It also resolves the app's private files and cache
 * directories through the Android Context. The message store uses the write and read pair for its
 * history.
 */
package com.tencent.oma.push.notify;

import android.content.Context;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.connection.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

	/**
	 * Any existing file is deleted first, so a failed delete returns false and leaves the old file
	 * in place. An IOException while writing is logged and also returns false, and both streams
	 * are closed in either case.
	 */
	public static boolean writeObjectToFile(Object obj, String path) {
		boolean ret = false;
		File file = new File(path);
		if (file.exists()) {
			boolean deleted = file.delete();
			if (!deleted) {
				Log.e("delete file " + path + " failed");
				return ret;
			}
		}

		FileOutputStream out = null;
		ObjectOutputStream objOut = null;
		try {
			out = new FileOutputStream(path);
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(obj);
			ret = true;
		} catch (IOException e) {
			Log.e(e.toString(), e);
		} finally {
			IOUtils.closeStream(objOut);
			IOUtils.closeStream(out);
		}

		return ret;
	}

	/**
	 * Returns null for a null path, a missing file, or an I/O or class-lookup failure; the caller
	 * must cast the result to the type it expects.
	 */
	public static Object readObjectFromFile(String filePath) {
		Object obj = null;

		if (filePath == null) {
			return obj;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return obj;
		}

		FileInputStream in = null;
		ObjectInputStream objIn = null;
		try {
			in = new FileInputStream(filePath);
			objIn = new ObjectInputStream(in);
			obj = objIn.readObject();
		} catch (IOException e) {
			Log.e(e.toString(), e);
		} catch (ClassNotFoundException e) {
			Log.e(e.toString(), e);
		} finally {
			IOUtils.closeStream(objIn);
			IOUtils.closeStream(in);
		}

		return obj;
	}

	/**
	 * Get the application data root path.
	 * @param context context.
	 * @return application data root path.
	 */
	public static String getRootPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Get the application cache root path.
	 * @param context context.
	 * @return application cache root path.
	 */
	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}
}
