// Stand-in for UrlParse of the VST live dex (net.myvst.v2.deximpl, a vendor library that no
// registry serves). getUrl resolves a live address to the one it redirects to: it requests the
// address without following redirects and returns the Location of a 3xx reply, else the address.
package net.myvst.v2.deximpl;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlParse {

    public static String getUrl(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                return new URL(new URL(url), location).toString();
            }
            return url;
        } finally {
            conn.disconnect();
        }
    }
}
