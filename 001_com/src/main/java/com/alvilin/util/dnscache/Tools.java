package com.alvilin.util.dnscache;

import android.util.Log;

import com.alvilin.util.dnscache.dnsp.DnsConfig;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers of the DNS cache: logging, host names and IP URLs.
 */
public class Tools {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** Logs only while DnsConfig.DEBUG is on. */
    public static void log(String tag, String msg) {
        if (DnsConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static boolean isIPV4(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    /** The host of a URL, or null when it has none. */
    public static String getHostName(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URI.create(url.trim()).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /** The URL with its first occurrence of host replaced by ip. */
    public static String getIpUrl(String url, String host, String ip) {
        if (url == null || host == null || ip == null) {
            return url;
        }
        int index = url.indexOf(host);
        if (index < 0) {
            return url;
        }
        return url.substring(0, index) + ip + url.substring(index + host.length());
    }

    /** A time in milliseconds as yyyy-MM-dd HH:mm:ss. */
    public static String getStringDateShort(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
