/*
 * Builds conditional GET requests for live TV categories and channels and passes them to
 * HttpConnectManager. Each returns whether doGet accepted the request, or false if anything
 * throws. The If-Modified-Since value comes from the "live_tv_pref" shared preferences, so
 * unchanged data need not be sent again.
 */
package app.brand.zone;

import android.content.Context;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

public final class LiveTvRequests {
    /**
     * Uses request type 256 on the channel_type URL. If-Modified-Since is added only when
     * default_categories_cache.json exists and a non-empty stored time is found. Without that
     * file, the full list is requested even if a time was saved.
     */
    public static boolean requestDefaultCategories(Context context, OnRequestListener onRequestListener) {
        try {
            Request request = new Request();
            request.setRequestType(256);
            request.setOnRequestListener(onRequestListener);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());

            File check = FileUtil.getInternalFileName("default_categories_cache.json");
            if (check != null && check.exists()) {
                String lastModifiedTime = "";

                // A failed preference read is logged and leaves the empty default, which makes the
                // request unconditional.
                try {
                    lastModifiedTime = context.getSharedPreferences("live_tv_pref",
                            Context.MODE_MULTI_PROCESS).getString("default_category_lastmodify", lastModifiedTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!StringUtil.isEmpty(lastModifiedTime)) {
                    request.addHttpHead(new BasicNameValuePair(
                            "If-Modified-Since", lastModifiedTime));
                }
            }

            request.setUrl(UrlParamsModel.getHttpUrl("channel_type"));
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("channel_type"));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses request type 0x102 on the channels URL with retry count 0. Unlike
     * requestDefaultCategories, no cache file is checked. The header is sent whenever a non-empty
     * default_channel_lastmodify value is stored.
     */
    public static boolean requestDefaultChannels(Context context, OnRequestListener onRequestListener) {
        try {
            Request request = new Request();
            request.setOnRequestListener(onRequestListener);
            request.setRequestType(0x102);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            String lastModifiedTime = "";
            try {
                lastModifiedTime = context.getSharedPreferences("live_tv_pref",
                        4).getString("default_channel_lastmodify", lastModifiedTime);
            } catch (Exception progressDlg) {
                progressDlg.printStackTrace();
            }
            request.setUrl(UrlParamsModel.getHttpUrl("channels"));
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("channels"));
            request.setRetryCount(0);
            if (!StringUtil.isEmpty(lastModifiedTime))
                request.addHttpHead(new BasicNameValuePair(
                        "If-Modified-Since", lastModifiedTime));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception progressDlg) {
            progressDlg.printStackTrace();
        }
        return false;
    }
}
