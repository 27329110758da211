/*
 * Computes MD5 digests of byte arrays, strings and file contents, and renders them as upper-case
 * hexadecimal text. The string and file paths both end in byte2hex, which maps each byte to two
 * characters through the Digit table. subMd5 builds on md5(String) and keeps only the middle 16
 * characters of the 32-character result.
 */
package com.tencent.odk.client.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * Upper-case hex lookup table indexed by a 4-bit value (0 to 15), so every digest string uses
	 * 'A'-'F' rather than 'a'-'f'.
	 */
	protected static char Digit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 获取MD5摘要信息
	 * @param   buffer      数据
	 * @param   bufferSize  数据长度
	 * @return  摘要信息
	 */
	public static byte[] md5(byte[] buffer, int bufferSize) {
		// Stays null, and null is returned, if the runtime has no MD5 provider; md5(String) relies
		// on this null check.
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buffer, 0, bufferSize);
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}

	public static String md5(String text) {
		// getBytes() uses the platform default charset, so the same text can hash differently on
		// platforms with a different default.
		byte[] source = text.getBytes();

		byte[] bb = md5(source, source.length);

		if (bb != null) {
			return MD5Util.byte2hex(bb);
		}

		return null;
	}

	public static String md5(File file) {
		String md5String = null;
		if (file == null || !file.exists() || file.isDirectory()) {
			return md5String;
		}
		// The file is hashed in 1 KB chunks, so large files are never loaded whole into memory.
		byte[] buffer = new byte[1024];
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);
			int len;
			while ((len = is.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}
			md5String = byte2hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return md5String;
	}

	/**
	 * 将二进制转换成16进制
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {// 二进制转字符
		int size = b.length;
		char str[] = new char[size * 2];
		for (int i = 0; i < size; i++) {
			byte bt = b[i];
			// The byte is sign-extended to int before the shift, so the mask is what keeps the
			// index in 0..15. For example, byte 0xA7 (-89) gives 'A' here and '7' below, producing
			// "A7".
			str[2 * i] = Digit[(bt >>> 4) & 0xf];// 取出高4位的数值
			str[2 * i + 1] = Digit[bt & 0xf];// 取出低4位的数值
		}
		return new String(str);
	}

	public static String subMd5(String text) {
		final String md5 = md5(text);

		if (!TextUtils.isEmpty(md5)) {
			if (md5.length() >= 32) {
				// Keeps characters 8 through 23 of the 32-character digest, a 16-character string;
				// a null or shorter result is returned unchanged.
				return md5.substring(8, 24);
			}
		}

		return md5;
	}
}
