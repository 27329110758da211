package com.alvilin.media.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the Tencent TV SDK. asyncInitMedia starts the SDK once, off the main thread,
 * and tells each waiting listener on the main thread when it is ready; the other calls forward to
 * the SDK and answer empty values (or do nothing) until it is.
 */
public final class TencentMedia {
    private static final String TAG = "TencentMedia";

    public interface OnMediaReadyListener {
        void onMediaReady();
    }

    public interface AsyncInitMediaListener {
        void onInitSuccess();

        void onInitFailed();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITING = 1;
    private static final int STATE_READY = 2;

    private static int sState = STATE_IDLE;
    private static final List<Object> sWaiting = new ArrayList<Object>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private TencentMedia() {
    }

    public static synchronized boolean isMediaInited() {
        return sState == STATE_READY;
    }

    public static void asyncInitMedia(OnMediaReadyListener listener) {
        startInit(listener);
    }

    public static void asyncInitMedia(AsyncInitMediaListener listener) {
        startInit(listener);
    }

    private static void startInit(Object listener) {
        synchronized (TencentMedia.class) {
            if (sState == STATE_READY) {
                notifyListener(listener, true);
                return;
            }
            if (listener != null) {
                sWaiting.add(listener);
            }
            if (sState == STATE_INITING) {
                return;
            }
            sState = STATE_INITING;
        }
        new Thread("TencentMediaInit") {
            @Override
            public void run() {
                boolean ok;
                try {
                    // The SDK's own keys are not part of this program: it starts with empty ones.
                    ok = UniSDKShell.init(ApplicationInfo.getContext(), "", "", "", "", "", null);
                } catch (Throwable e) {
                    LogUtil.e(TAG, "init media sdk failed: " + e);
                    ok = false;
                }
                onInitDone(ok);
            }
        }.start();
    }

    static void onInitDone(boolean ok) {
        List<Object> listeners;
        synchronized (TencentMedia.class) {
            sState = ok ? STATE_READY : STATE_IDLE;
            listeners = new ArrayList<Object>(sWaiting);
            sWaiting.clear();
        }
        for (Object listener : listeners) {
            notifyListener(listener, ok);
        }
    }

    private static void notifyListener(final Object listener, final boolean ok) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof AsyncInitMediaListener) {
                    if (ok) {
                        ((AsyncInitMediaListener) listener).onInitSuccess();
                    } else {
                        ((AsyncInitMediaListener) listener).onInitFailed();
                    }
                } else if (ok && listener instanceof OnMediaReadyListener) {
                    ((OnMediaReadyListener) listener).onMediaReady();
                }
            }
        });
    }

    private static VipchargeInterface vipcharge() {
        return isMediaInited() ? TvTencentSdk.getmInstance().getVipchargeObj() : null;
    }

    public static String getGuid() {
        return isMediaInited() ? TvTencentSdk.getmInstance().getGuid() : "";
    }

    public static String getQua() {
        if (!isMediaInited()) {
            return "";
        }
        TvTencentSdk sdk = TvTencentSdk.getmInstance();
        return sdk.getQua(sdk.getPR());
    }

    public static String getAppId() {
        return TvTencentSdk.getmInstance().getAppid();
    }

    public static String getMtaAppKey() {
        return UniSDKShell.getMtaAppKey();
    }

    public static void clearChargeVideoInfo() {
        if (isMediaInited()) {
            TvTencentSdk.getmInstance().clearChargeVideoInfo();
        }
    }

    public static VipchargeInterface.AccountBaseInfo getLoginUserBaseInfo() {
        VipchargeInterface vip = vipcharge();
        return vip == null ? null : vip.getLoginUserBaseInfo();
    }

    public static boolean setAccountInfo(VipchargeInterface.AccountBaseInfo info) {
        VipchargeInterface vip = vipcharge();
        return vip != null && vip.setAccountInfo(info);
    }

    public static void logout() {
        VipchargeInterface vip = vipcharge();
        if (vip != null) {
            vip.Logout();
        }
    }

    /** Without the SDK the listener hears a failure (code -1). */
    public static void getVipChargeInfo(VipchargeInterface.OnVipChargeInfoListener listener) {
        VipchargeInterface vip = vipcharge();
        if (vip != null) {
            vip.getVipChargeInfo(listener);
        } else if (listener != null) {
            listener.OnVipInfoGetFail(-1);
        }
    }

    /** The older listener form: the VIP answer arrives as OnGetInfoRsp, a failure as OnGetInfoErr. */
    public static void getVipChargeInfo(final VipchargeInterface.OnGetInfoListener listener) {
        getVipChargeInfo(new VipchargeInterface.OnVipChargeInfoListener() {
            @Override
            public void OnVipInfoGetSuccess(String content) {
                if (listener != null) {
                    listener.OnGetInfoRsp(content);
                }
            }

            @Override
            public void OnVipInfoGetFail(int code) {
                if (listener != null) {
                    listener.OnGetInfoErr(code);
                }
            }
        });
    }

    public static void setLoginExpireListener(VipchargeInterface.OnLoginExpireListener listener) {
        VipchargeInterface vip = vipcharge();
        if (vip != null) {
            vip.setLoginExpireListener(listener);
        }
    }

    public static void getSKeyAsync(Context context, TvTencentSdk.OnTVSKeyListener listener) {
        if (isMediaInited()) {
            CommonShellAPI.getmInstance().getSKeyAsync(context, listener);
        } else if (listener != null) {
            listener.onTVSKeyFailed(-1, "media not ready");
        }
    }
}
