/*
 * Wires one WebView to a page that talks back to the app. The constructor makes the view
 * transparent, installs a WebViewControllerClient built around this controller, enables JavaScript
 * and exposes the inner bridge object to page scripts. Callers then set the optional pay callback
 * and load listener and call loadUrl, which keeps a tag so later bridge calls can tell which
 * screen opened the page. Page scripts reach the app only through the bridge methods, which read
 * device and account data, finish the hosting activity, forward login and payment messages to the
 * pay callback, send a broadcast or dispatch application events.
 */
package com.alvilin.launcher.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;

import app.account.AccountApi;
import shared.util.text.helper.LogHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * 单个WebView 加载和行为的控制器类。接管WebViewClient，和WebView的一些初始化操作。
 */
public class WebViewController {

    WebLoadListener jsListener;

    /**
     * JS接口的名字。默认为OpenTV
     */
    private String jsInterfaceName;

    @NonNull
    private WebView webView;

    private JsBridge jsInterface;
    private JsCallback payCallback;
    Context context;
    boolean loaded = false;

    /**
     * Built by a field initialiser, which runs before the constructor body, so the client receives
     * this controller while webView and context are still unset and must not read them while it is
     * being constructed.
     */
    private WebViewClient webViewClient = new WebViewControllerClient(this);
    /**
     * Tag passed to the most recent loadUrl call; unLock compares it to choose which event to
     * dispatch.
     */
    private String sourceTag;

    /**
     * 构造函数
     * @param webView WebView对象, 不能为Null
     */
    public WebViewController(Context context, @NonNull WebView webView) {
        this.context = context;
        this.webView = webView;
        jsInterface = new JavaScriptInterfaceImpl();

        // Alpha is zero in this ARGB colour, so whatever lies behind the WebView shows through
        // until the page paints.
        this.webView.setBackgroundColor(0x00000000);
        this.webView.setWebViewClient(webViewClient);
        this.webView.getSettings().setJavaScriptEnabled(true);

        // Falls back to "OpenTV" when no name has been set; page scripts reach the bridge as a
        // global object under that name.
        String jsInterfaceName = this.jsInterfaceName;
        if (jsInterfaceName == null) {
            jsInterfaceName = "OpenTV";
        }
        this.webView.addJavascriptInterface(jsInterface, jsInterfaceName);
    }

    public void loadUrl(String url, String tag) {
        LogUtil.d("WebViewController", "loadUrl: url = " + url + ", source = " + tag);
        // Stored before the load starts, so bridge calls made by this page see its tag; the next
        // loadUrl replaces it.
        sourceTag = tag;
        webView.loadUrl(url);
    }

    public void setPayCallback(JsCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setLoadListener(WebLoadListener jsListener) {
        this.jsListener = jsListener;
    }

    /**
     * 内部类，JS通信的默认实现。
     */
    private class JavaScriptInterfaceImpl implements JsBridge {
        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void log(final String msg) {
            LogHelper.logWithPrefix("WEB_JS_LOG: msg = ", msg, "JavaScriptInterfaceImpl");
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void closePage() {
            LogUtil.d("JavaScriptInterfaceImpl", "closePage");

            // Only an Activity can be finished; with any other context the call just logs.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        @Override
        @JavascriptInterface
        public String getDeviceId() {
            LogUtil.d("JavaScriptInterfaceImpl", "getDeviceId");
            // Looks the id up through the application instance rather than through the
            // controller's context.
            String uduid = AccountApi.getUuid(AlvilinApplication.getInstance());
            return uduid;
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public String getDeviceInfo() {
            LogUtil.d("JavaScriptInterfaceImpl", "getDeviceInfo");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceId", AccountApi.getUuid(context));
                jsonObject.put("versionCode", ApplicationInfo.getVersionCode());

                // The qrCode key is left out when the lookup is null or empty, so scripts must
                // test whether it is present.
                String qr = AccountApi.getWeixinQrcode(context);
                if (StringUtil.isNotEmpty(qr)) {
                    jsonObject.put("qrCode", qr);
                }

                if (jsonObject != null) {
                    HashMap<String, String> adminMap = AccountApi.getMacAddressMap();
                    Set<String> keyList = adminMap.keySet();
                    // A key starting with "eth" fills eth_mac and one starting with "wlan" fills
                    // wifi_mac, with colons removed, so "00:11:22:33:44:55" becomes
                    // "001122334455"; other keys are skipped, and when several keys share a prefix
                    // the one iterated last wins.
                    for (String key : keyList) {
                        if (key.startsWith("eth")) {
                            String eth_mac = adminMap.get(key);
                            if (StringUtil.isNotEmpty(eth_mac)) {
                                try {
                                    eth_mac = eth_mac.replace(":", "");
                                    jsonObject.put("eth_mac", eth_mac);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (key.startsWith("wlan")) {
                            String wifi_mac = adminMap.get(key);
                            if (StringUtil.isNotEmpty(wifi_mac)) {
                                try {
                                    wifi_mac = wifi_mac.replace(":", "");
                                    jsonObject.put("wifi_mac", wifi_mac);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the filling but the keys already put are still returned, so
                // the result is at least "{}".
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public String getUserInfo() {
            LogUtil.d("JavaScriptInterfaceImpl", "getUserInfo");
            JSONObject jsonObject = new JSONObject();
            try {
                // state is -1 when nobody is signed in; otherwise it is 0 and is followed by
                // openid, access_token, nick, face and is_vip, which is 1 or 0.
                UserInfo2 userInfo = VideoAccountCenter.getUserInfo();
                if (userInfo == null) {
                    jsonObject.put("state", -1);
                } else {
                    jsonObject.put("state", 0);
                    jsonObject.put("openid", userInfo.openId);
                    jsonObject.put("access_token", userInfo.accessToken);
                    jsonObject.put("nick", userInfo.nickName);
                    jsonObject.put("face", userInfo.avatar);
                    jsonObject.put("is_vip", VideoAccountCenter.isVip() ? 1 : 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // optInt yields 0 for a missing key, so a failure before the first put is logged as
            // state 0.
            LogUtil.d("JavaScriptInterfaceImpl", "getUserInfo: state " + jsonObject.optInt("state"));
            return jsonObject.toString();
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void jumpAppPage(int itype, String sParam) {
            LogUtil.d("JavaScriptInterfaceImpl", "jumpAppPage: itype = " + itype + ", sparam = " + sParam);
            LogHelper.appendAndLog(new StringBuilder().append("jumpAppPage("), itype, "JavaScriptInterfaceImpl");
            com.bumptech.glide.d.g.openVipMovieList(context, (Serializable) null);

            // itype and sParam are only logged and take no part in the jump; the page is then
            // closed only when the controller holds an Activity.
            if (WebViewController.this.context instanceof Activity) {
                ((Activity) WebViewController.this.context).finish();
            }
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void onLogin(String json) {
            LogHelper.logWithPrefix("onLogin: json = ", json, "JavaScriptInterfaceImpl");
            // The cast requires setPayCallback to have been given a
            // PayWebViewActivity.PayJsCallback; any other JsCallback throws here. With no callback
            // the message is only logged.
            if (payCallback != null) {
                ((PayWebViewActivity.PayJsCallback) payCallback).onJsMessage(json);
            }
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void onPay(String openId) {
            LogHelper.logWithPrefix("onPay: openId = ", openId, "JavaScriptInterfaceImpl");
            // openId is only logged. The force update runs only when a callback is set, while the
            // stored counter below is reset in every case.
            if (payCallback != null) {
                ((PayWebViewActivity.PayJsCallback) payCallback).onForceUpdate();
            }
            SerializeUtils.getDefaultInstance().writeInt("vip_expired_tips_count", 0);
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void setInfo(String s, String s1, String s2) {
            // All three values are only logged; nothing is stored or forwarded.
            LogHelper.logWithPrefix(LogHelper.concat("setInfo: key = ", s, ", data = ", s1, ", ext = "), s2, "JavaScriptInterfaceImpl");
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void startPushServer() {
            LogUtil.d("JavaScriptInterfaceImpl", "startPushServer");
            try {
                // The bind request goes out as a broadcast with the window flag off; a failure
                // while sending is printed and never reported back to the page.
                Intent intent = new Intent("intent.action.BIND_WEIXIN");
                intent.putExtra("isBindWeixin", true);
                intent.putExtra("isShowWeixinWindow", false);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void unLock() {
            LogUtil.d("JavaScriptInterfaceImpl", "unLock");
            try {
                // Dispatches event 1001 when the page was loaded with the tag "EyeProtectPopView"
                // and 1000 for any other tag; calling equals on the literal makes a null tag give
                // 1000.
                if ("EyeProtectPopView".equals(sourceTag)) {
                    AlvilinApplication.getEventDispatcher().dispatch(1001, null);
                } else {
                    AlvilinApplication.getEventDispatcher().dispatch(1000, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @JavascriptInterface //sdk17版本以上加上注解
        public void writePayInfo(String openid, int type, String productId) {
            // The openid argument is not put into the log text; only type and productId are
            // printed.
            LogUtil.d("JavaScriptInterfaceImpl", "writePayInfo(openid," + type + "," + productId);
            LogUtil.d("JavaScriptInterfaceImpl", "bind QQ VIP-------------------");

            // Requests an account refresh with the "force_update" reason whatever the arguments
            // were.
            VideoAccountCenter.refreshAccount("force_update");
        }
    }

}
