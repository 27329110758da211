/*
 * RC4 stream cipher helpers over two fixed byte keys, plus body decoders that undo gzip and RC4
 * layers in the order named by a content-encoding string. Methods named encrypt use keyB and
 * methods named decrypt use keyA. Because RC4 XORs a keystream derived from the key, the same call
 * both encrypts and decrypts, and the method name only decides which key is used. Each call builds
 * fresh state, so calls share no mutable data.
 */
package com.tencent.odk.client.utils;

/**
 * rc4加密解密类
 */
public class Rc4Cipher {

  // 加密key
  static final byte[] keyA = "RC4_KEY_A_PLACEHOLDER".getBytes();

  /**
   * Second key, used by encryptRc4, encryptRc4Alt and encodeBody.
   */
  static final byte[] keyB = "RC4_KEY_B_PLACEHOLDER".getBytes();

  /**
   * 使用 keyB 进行 RC4 运算
   */
  public static byte[] encryptRc4(byte[] in) {
    return rc4Crypt(in, keyB);
  }

  /**
   * 使用 keyB 进行 RC4 运算
   */
  public static byte[] encryptRc4Alt(byte[] input) {
    return rc4Crypt(input, keyB);
  }

  /**
   * 使用 keyA 进行 RC4 运算
   */
  public static byte[] decryptRc4(byte[] un_input_bin) {
    return rc4Crypt(un_input_bin, keyA);
  }

  public static byte[] decryptRc4Alt(byte[] un_input_bin) {
    return rc4Crypt(un_input_bin, keyA);
  }

  /**
   * rc4加密实现：检测key长度并初始化状态，再与输入逐字节异或
   */
  static byte[] rc4Crypt(byte[] in, byte[] key) {
    int x, y, j, i;
    int[] box = new int[256];
    int[] box2 = new int[256];
    int key_len = key.length;
    // An empty key, or one longer than 256 bytes, is rejected. The output always has the input's
    // length, so an empty input gives an empty array.
    if (key_len < 1 || key_len > 256) {
      throw new IllegalArgumentException("key must be between 1 and 256 bytes");

    }
    // 生成key值
    for (i = 0; i < 256; i++) {
      box[i] = i;
      box2[i] = key[i % key_len];
    }
    // Key scheduling permutes the identity table 0..255 using box2, which holds the key repeated
    // cyclically. Key bytes can be negative as Java bytes, and the & 0xff mask keeps j within
    // 0..255.
    for (j = i = 0; i < 256; i++) {
      j = (j + box[i] + box2[i]) & 0xff;
      // swap(j,i)
      int tmp = box[i];
      box[i] = box[j];
      box[j] = tmp;
    }
    // 加密内容
    byte[] out = new byte[in.length];
    // Each input byte is XORed with the next keystream byte, so feeding the output through again
    // with the same key restores the input.
    for (x = y = i = 0; i < in.length; i++) {
      x = (x + 1) & 0xff;
      y = (y + box[x]) & 0xff;
      // swap(y,x)
      int tmp = box[x];
      box[x] = box[y];
      box[y] = tmp;

      out[i] = (byte) (in[i] ^ box[(box[x] + box[y]) & 0xff]);
    }
    return out;
  }

  static byte[] rc4CryptWithKey(byte[] in, byte[] key) {
    return rc4Crypt(in, key);
  }

  /**
   * 按 content_encoding 处理数据（RC4 使用 keyB）并转为字符串
   */
  public static String encodeBody(String content_encoding, byte[] data) {
    // For "gzip,rc4" the data is decompressed first and then passed through RC4, while "rc4,gzip"
    // does the reverse. The match is exact apart from case, so a value with spaces or an unknown
    // value, like null, leaves the bytes untouched. The final String uses the platform default
    // charset.
    if (content_encoding != null) {
      if (content_encoding.equalsIgnoreCase("gzip,rc4")) {
        data = encryptRc4Alt(GzipUtils.decompress(data));
      } else if (content_encoding.equalsIgnoreCase("rc4,gzip")) {
        data = GzipUtils.decompress(encryptRc4Alt(data));
      } else if (content_encoding.equalsIgnoreCase("gzip")) {
        data = GzipUtils.decompress(data);
      } else if (content_encoding.equalsIgnoreCase("rc4")) {
        data = encryptRc4Alt(data);
      }
    }
    return new String(data);
  }

  /**
   * 按 content_encoding 处理数据（RC4 使用 keyA）并转为字符串
   */
  public static String decodeBody(String content_encoding, byte[] data) {
    // Same dispatch as encodeBody, except the RC4 step uses keyA.
    if (content_encoding != null) {
      if (content_encoding.equalsIgnoreCase("gzip,rc4")) {
        data = decryptRc4Alt(GzipUtils.decompress(data));
      } else if (content_encoding.equalsIgnoreCase("rc4,gzip")) {
        data = GzipUtils.decompress(decryptRc4Alt(data));
      } else if (content_encoding.equalsIgnoreCase("gzip")) {
        data = GzipUtils.decompress(data);
      } else if (content_encoding.equalsIgnoreCase("rc4")) {
        data = decryptRc4Alt(data);
      }
    }
    return new String(data);
  }
}
