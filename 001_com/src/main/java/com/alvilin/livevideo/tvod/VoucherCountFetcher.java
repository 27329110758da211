/*
 * Counts a user's usable vouchers by paging through a voucher query service over HTTP and reports
 * the total to a VoucherCallback. queryVoucherUsage builds a set of login cookies and a query
 * string, runs a blocking GET, parses the JSON page and adds that page's usable count. While the
 * reported total exceeds the items read so far, it calls itself for the next page. The offset and
 * usableCount fields carry progress between these calls and are never reset, so they persist
 * across calls on the same instance. The listener gets the running count once, on the last page or
 * on the first failure.
 */
package com.alvilin.livevideo.tvod;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.time.TimeService;
import app.account.AccountApi;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.VoucherItem;
import com.alvilin.common.entity.livevideo.VoucherListResult;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.media.tencent.TencentMedia;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HTTP;

/**
 * 点券查询类
 */

public class VoucherCountFetcher {

    /**
     * Number of voucher items read so far. The next request asks for offset + 1, so paging is
     * 1-based on the wire.
     */
    private int offset;

    /**
     * Sum of usable voucher counts over all pages read so far; this is the value the listener
     * receives.
     */
    private int usableCount;

    /**
     * Optional; when null the count is still computed but is reported to no one.
     */
    private VoucherCallback listener;

    public void setListener(VoucherCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs on the calling thread and blocks for the whole request chain, so it must not be called
     * where Android forbids network I/O.
     */
    public void queryVoucherUsage(Context context, String url, Integer loginType, String token, String youKey, String uid, String USession){
        CookieStore cookieStore = new BasicCookieStore();
        String logintype;
        // loginType is unboxed here, so a null value throws. A value of 1 selects the qq login
        // cookie and any other value selects wx.
        if(loginType == 1){
            logintype = "qq";
        }else {
            logintype = "wx";
        }
        BasicClientCookie cookie = new BasicClientCookie("kt_login", logintype);
        //N.b default domain problem, must set domain
        cookie.setDomain("tv.video.qq.com");
        //正确，否则url中与path不匹配的Cookie就不会发到服务器了
        cookie.setPath("/");
        cookieStore.addCookie(cookie);

            BasicClientCookie c = new BasicClientCookie("vuserid", uid);
            c.setDomain("tv.video.qq.com");
            c.setPath("/");
            cookieStore.addCookie(c);

            BasicClientCookie session = new BasicClientCookie("vusession", USession);
            session.setDomain("tv.video.qq.com");
            session.setPath("/");
            cookieStore.addCookie(session);

            String appid = TencentMedia.getAppId();

            BasicClientCookie a = new BasicClientCookie("appid", appid);
            a.setDomain("tv.video.qq.com");
            a.setPath("/");
            cookieStore.addCookie(a);

            BasicClientCookie o = new BasicClientCookie("openid", token);
            o.setDomain("tv.video.qq.com");
            o.setPath("/");
            cookieStore.addCookie(o);

            BasicClientCookie access_token = new BasicClientCookie("access_token", youKey);
            access_token.setDomain("tv.video.qq.com");
            access_token.setPath("/");
            cookieStore.addCookie(access_token);
        // A new client and cookie store are built for each call, so nothing from an earlier page's
        // connection is reused.
        DefaultHttpClient client = new DefaultHttpClient();
        client.setCookieStore(cookieStore);

        Map<String, Object> parameters = new HashMap<String, Object>();
        String qua = TencentMedia.getQua();
        // When no qua is available, it falls back to a fixed template only if the media SDK is
        // initialised; otherwise the empty or null value is sent as it is.
        if(TextUtils.isEmpty(qua)){
            if(TencentMedia.isMediaInited()){
                qua = "PT=EXAMPLE&CHID=YOUR_CHANNEL_ID&TVKPlatform=YOUR_PLATFORM_ID";
            }
        }
        String guid = TencentMedia.getGuid();
        // Without a guid, an initialised SDK gets the MD5 of the device UUID, or of the token when
        // no UUID exists; an uninitialised one sends an empty guid.
        if(TextUtils.isEmpty(guid)){
            if(TencentMedia.isMediaInited()){
                String UUID = AccountApi.getUuid(context);
                if (TextUtils.isEmpty(UUID)) {
                    guid = Md5Util.getMD5ofStr(token);
                }else{
                    guid = Md5Util.getMD5ofStr(UUID);
                }
            }else{
                guid = "";
            }
        }
        parameters.put("qua", qua);
        parameters.put("guid", guid);
        parameters.put("offset", offset + 1);
        parameters.put("status", 1);

        List<NameValuePair> qparams = HttpUtil.transitionParamMaps(parameters);
        try {
            // Parameters are appended only when both the URL and the parameter list are non-empty.
            // A URL that already has a query string is extended with & instead of a second ?.
            if(!StringUtil.isEmpty(url) && qparams != null && qparams.size() != 0){
                String param = URLEncodedUtils.format(qparams, HTTP.UTF_8);
                if(!url.contains("?")){
                    url = url + "?" +param;
                }else{
                    url = url + "&" + param;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpGet httpRequest = new HttpGet(url);


        try {
            HttpResponse response = client.execute(httpRequest);
            // Any status other than 200 ends paging and reports the count gathered so far.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity2 = response.getEntity();
                InputStream content = HttpFactory.getUngzippedContent(entity2);
                String responseStr = StringUtil.getStringFromInputStream(content);
                Gson gson = new Gson();
                Type type = new TypeToken<VoucherListResult>() {}.getType();
                VoucherListResult result = gson.fromJson(responseStr, type);
                if(result != null){
                    int total = result.getTotal();
                    int count = result.getCount();
                    // Paging example: with a total of 25 and pages of 10, 10 and 5 items, the
                    // requests carry offset 1, 11 and 21, and after the third page offset is 25,
                    // so paging stops.
                    offset = offset + count;
                    int countAll = 0;
                    if(result.getVouchers() != null){
                        countAll = getUsableCount(result.getVouchers());
                    }
                    usableCount = usableCount + countAll;
                    // The next page is requested with a fixed endpoint and fresh values from
                    // VideoAccountCenter, not with the arguments of this call.
                    if(total > offset){
                        // 还有未取完的点券，继续请求下一页
                        queryVoucherUsage(context, "http://tv.video.qq.com/i-tvbin/pay/vip_query_voucher", VideoAccountCenter.getAccountType(), VideoAccountCenter.getOpenId(), VideoAccountCenter.getAccessToken(), VideoAccountCenter.getSessionKey(), VideoAccountCenter.getUserAvatar());
                    }else {
                        if(listener != null){
                            listener.setVoucherCount(usableCount);
                        }
                    }
                }else{
                    if(listener != null){
                        listener.setVoucherCount(usableCount);
                    }
                }

            }else{
                if(listener != null){
                    listener.setVoucherCount(usableCount);
                }
            }

        } catch (Exception e) {
            // Exceptions from the request, the stream or the JSON parsing are handled like a
            // failed page, so the listener still receives the partial count.
            if(listener != null){
                listener.setVoucherCount(usableCount);
            }
            e.printStackTrace();
        }
    }

    /**
     * Sums getCount() of vouchers whose type is 1 and whose expiry is still after TimeService's
     * current time. The expiry is given in seconds and is multiplied by 1000 before the
     * comparison. Expired items and items of any other type add nothing.
     */
    private int getUsableCount(List<VoucherItem> voucherItems){
        int count = 0;
        long _currentTime = TimeService.getTime();
        for (int i = 0; i < voucherItems.size(); i++) {
            if(voucherItems.get(i).getType() == 1 && voucherItems.get(i).getExpireTime() * 1000L > _currentTime){
                count = count + voucherItems.get(i).getCount();
            }
        }
        return count;
    }

}
