/*
 * Resolves a domain through an HTTP resolver whose URL prefix, id and key come from DnsConfig.
 * requestDns returns null when the resolver is switched off. Otherwise requestDnsFromPod appends
 * the domain to the prefix, fetches the reply and parses the addresses into a DnsDomain. When both
 * id and key are set, the domain is DES-encrypted, hex-encoded and followed by the id, and the
 * reply is decrypted the same way. Any failure along the way yields null instead of an exception.
 */
package com.alvilin.util.dnscache.dnsp;

import android.text.TextUtils;

import com.alvilin.util.dnscache.Tools;
import com.alvilin.util.dnscache.model.DnsDomain;
import com.alvilin.util.dnscache.net.ApacheHttpClientNetworkRequests;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DnsManager {
	private static final String TAG = "DnsManager";
	
	private ApacheHttpClientNetworkRequests netWork = new ApacheHttpClientNetworkRequests();
	
	/**
	 * 重新请求DNS数据
	 */
	public DnsDomain requestDns(final String url) {
		Tools.log(TAG, "requestDns(): domain=" + url);
		DnsDomain model = null;
		
		// DNS服务器
		if (DnsConfig.enableDnsPod) {
			Tools.log(TAG, "访问接口开始,该模块的API地址是：" + DnsConfig.getDnspodServer());

			// 本地服务器
			model = requestDnsFromPod(url);
			
			Tools.log(TAG, "访问接口结束,返回的结果是：" + model);
		}
		
		return model;
	}
	
	/**
	 * 请求DNSPOD的域名解析服务器
	 * 返回的v是DnsDomain或者为空
	 */
	private DnsDomain requestDnsFromPod(final String domain) {
		DnsDomain model = null;
		try {
			
			// With id and key set, the suffix is the hex ciphertext followed by "&id=" and the id.
			// With either one empty, the suffix is the plain domain. A failed encryption gives an
			// empty suffix.
			String url = DnsConfig.getDnspodServer() + DNSPodCipher.Encryption(domain);
			String str = this.netWork.requests(url);
			if (str == null || str.equals("")) {
				return null;
			}
			//解密返回的ip值
			String ips = DNSPodCipher.decryption(str);
			//分割ip值和TTL
			String lines[] = ips.split(",");
			//分割返回的ip数组
			String arrays[] = lines[0].split(";");
			
			model = new DnsDomain();
			model.domain = domain;
			if (lines.length > 1) {
				// TTL 已读取但未使用
				String ttl = lines[1];
			} else {
				Tools.log(TAG, "No TTL config.");
			}
			
			//解析返回的ip
			model.ips = new ArrayList<String>();
			for (String line : arrays) {
				// Empty pieces, such as the one after a trailing ';', are skipped.
				if (!TextUtils.isEmpty(line)) {
					model.ips.add(line);

				}
			}
			
			// 没有有效IP时返回null
			if (!model.ips.isEmpty()) {
				return model;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     *   DNSPOD域名解析的加密解密实现类
     *
     */
    static class DNSPodCipher {

        /**
         *   加密
         *
         * @param str
         * @return
         */
        public static String Encryption(String str) {
        	
        	String id = DnsConfig.getDnspodId();
        	if (TextUtils.isEmpty(id)) {
        		return str;
        	}
    		
    		String key = DnsConfig.getDnspodKey();
    		if (TextUtils.isEmpty(key)) {
    			return str;
    		}
        	
            try {
                // The UTF-8 bytes of the key string form the DES key. DES needs at least eight
                // bytes, so a shorter key makes init throw; that exception is caught and the
                // method returns an empty string.
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] data = str.getBytes("utf-8");
                byte[] result = cipher.doFinal(data);
                Tools.log("DNSPodCipher", bytesToHexString(result));
                return bytesToHexString(result) + "&id=" + id;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return "";
        }

        /**
         *  将byte数组转成16进制的String
         */
        public static String bytesToHexString(byte[] src) {
            StringBuilder stringBuilder = new StringBuilder("");
            // Output is lowercase, with each byte padded to two digits, so 0x0A becomes "0a". Null
            // or empty input gives null, not an empty string.
            if (src == null || src.length <= 0) {
                return null;
            }

            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }

                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }

        private static byte charToByte(char c) {
            // Returns the digit's position in the uppercase table, so callers must uppercase the
            // text first.
            return (byte) "0123456789ABCDEF".indexOf(c);
        }

        /**
         *   解密
         *
         * @param hexString
         * @return
         */
        public static String decryption(String hexString) {
        	String id = DnsConfig.getDnspodId();
        	if (TextUtils.isEmpty(id)) {
        		return hexString;
        	}
    		
    		String key = DnsConfig.getDnspodKey();
    		if (TextUtils.isEmpty(key)) {
    			return hexString;
    		}
    		
            try {
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                byte[] data = hexStringToBytes(hexString);
                byte[] result = cipher.doFinal(data);
                Tools.log("DNSPodCipher", new String(result));
                return new String(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return "";
        }

        /**
         *  将16进制的String转成byte
         */
        public static byte[] hexStringToBytes(String hexString) {
            if (hexString == null || hexString.equals("")) {
                return null;
            }
            
            // Uppercasing lets lowercase hex from bytesToHexString match the table. Each pair
            // becomes one byte, so "0a" gives 0 << 4 | 10 = 10. An odd trailing character is
            // ignored.
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
            return d;
        }

    }
}
