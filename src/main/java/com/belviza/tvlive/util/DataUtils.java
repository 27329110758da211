package com.belviza.tvlive.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URI;

/**
 * Device and url helpers of the tvlive utilities.
 */
public class DataUtils {

    /**
     * The wired MAC address, else the wireless one, as the kernel reports it; "" when neither is
     * readable.
     */
    public static String getMac() {
        for (String dev : new String[] {"eth0", "wlan0"}) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + dev + "/address"));
                try {
                    String mac = reader.readLine();
                    if (mac != null && mac.trim().length() > 0) {
                        return mac.trim();
                    }
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                // try the next interface
            }
        }
        return "";
    }

    /**
     * The url up to and including the last '/' of its path, which relative playlist entries are
     * resolved against: "http://h/a/b.m3u8?k=1" gives "http://h/a/".
     */
    public static String getUrlPerfix(String url) {
        String path = url.split("\\?")[0];
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /**
     * The host name of the url, or null when it has none.
     */
    public static String getUrlDomain(String url) {
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
