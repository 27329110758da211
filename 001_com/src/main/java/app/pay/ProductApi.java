/*
 * Builds and sends the GET request for the product list. The endpoint is looked up in
 * UrlParamsModel by key, with a built-in default when that is empty. Account, launch and device
 * details go on as query parameters. The call is queued on a new OkHttpClient, and a
 * PayResponseCallback delivers the outcome to the given callback.
 */
package app.pay;

import android.os.Build;

import app.account.AccountApi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.HashMap;
import java.util.Map;

public class ProductApi {

    public static void fetchProducts(String activityId, String source, int launchCode,
                                     ProductCallback callback){
        String url = UrlParamsModel.getHttpUrl("vip_product_list");
        if (StringUtil.isEmpty(url)) {
            url = "http://user.video.example/api/v1/product/list";
        }
        Map<String, String> params = new HashMap<>();

        UserInfo2 info = VideoAccountCenter.getUserInfo();
        // Without user info no openid is sent. mode=qqLogined is added only when the openId is
        // non-empty.
        if (info != null) {
            params.put("openid", info.openId);
            if (!StringUtil.isEmpty(info.openId)) {
                params.put("mode", "qqLogined");
            }
        }
        params.put("activityId", emptyIfNull(activityId));
        params.put("source", emptyIfNull(source));
        params.put("launchCode", emptyIfNull(String.valueOf(launchCode)));
        // Launch codes of 50 and above count as auto. For example, 50 gives auto and the default
        // -1 gives manual.
        String launchType = launchCode >= 50?"auto":"manual";
        params.put("launchType", emptyIfNull(launchType));
        params.put("deviceId", AccountApi.getUuid(ApplicationInfo.getContext()));
        params.put("model", emptyIfNull(Build.MODEL));
        params.put("versionCode", emptyIfNull(ApplicationInfo.getVersionCode()));
        // If appending fails, the exception is printed and the request goes to the URL without any
        // parameters.
        try {
            url = StringUtil.appendUri(url, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("GET", (RequestBody) null);
        client.newCall(builder.build()).enqueue(new app.pay.PayResponseCallback(callback));
    }

    /**
     * Maps both null and an empty string to an empty string, so a wrapped value is never null.
     */
    private static String emptyIfNull(String value) {
        String result = "";
        if(value != null && !value.isEmpty()) {
            result = value;
        }

        return result;
    }

    /**
     * Empty marker type. The callers pass a ProductsResponseHandler, which PayResponseCallback
     * casts to before calling.
     */
    public interface ProductCallback {
        
    }
}
