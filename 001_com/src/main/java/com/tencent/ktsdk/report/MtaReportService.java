package com.tencent.ktsdk.report;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.mid.api.MidService;
import com.tencent.omg.WDK.WDKConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MtaReportService extends Service {
    private static final int INIT_USER_DATA_MSG = 101;
    private static final int DV_LAST_USE_TIMER = 102;
    private static final int MSG_REPORT_FORGROUND_APP = 105;
    private static final int MSG_FETCH_OTT_FLAG = 106;
    private final int SAVE_LAST_DV_TIME_SPAN = 10 * 60 * 1000; // 10分钟

    private static final String TAG = "MtaReportServiceUniSDK";

    private static MtaReportService instance = null;

    private ServiceHandler serviceHandler;
    private boolean bLastNetworkOk = false;
    public boolean isShowWriteSetting = false;
    private boolean isScreenOn = true;

    private static final String ACTION_OPEN_MTA_LOG = "com.tencent.ktsdk.report.OPEN_MTA_LOG";

    /**
     * 网络状态监听，及时更新guid
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            final String action = intent.getAction();
            TVCommonLog.i(TAG, "action: " + action);
            if (instance == null) {
                TVCommonLog.d(TAG, "onReceive, instance is null.");
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                boolean isNetworkAvalided = MtaSdkUtils.isNetworkConnect(instance);
                if (!bLastNetworkOk && isNetworkAvalided) {
                    // 获取boxguid
                    GuidDataMng.getInstance().fetchBoxGuid(false);

                    // 获取服务器校准时间
                    if (ServerTimeHelper.getInstance().getServerTime() < 10000) {
                        ServerTimeHelper.getInstance().getServerTimeInfo();
                    }
                }
                bLastNetworkOk = isNetworkAvalided;
            } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                isScreenOn = false;
            } else if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) {
                isScreenOn = true;
            } else if (ACTION_OPEN_MTA_LOG.equalsIgnoreCase(action)) {
                StatConfig.setDebugEnable(true);
                TVCommonLog.i(TAG, "versionInfo: " + KtcpMtaSdk.getVersInfo());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        TVCommonLog.i(TAG, "onCreate");

        instance = this;

        serviceHandler = new ServiceHandler(this);
        bLastNetworkOk = MtaSdkUtils.isNetworkConnect(instance);
        MtaSdkUtils.getEthMac(instance);
        // 监听网络变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_OPEN_MTA_LOG);
        registerReceiver(networkReceiver, filter);

        // 初始化mta的用户数据
        serviceHandler.sendEmptyMessageDelayed(INIT_USER_DATA_MSG, 50);

        // 检测是否有写系统设置权限
        if (!MtaSdkUtils.isWriteSetting(this)) {
            isShowWriteSetting = MtaSdkUtils.startWriteSettings(this);
        }
    }

    public static void initMtaParam() {
        if(TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }
        // 设置MID请求地址
        MidService.setMidRequestUrl(ConfigDataMng.getInstance().getMidRequestUrl());

        WDKConfig.setLogReportDomain(ConfigDataMng.getInstance().getMtaReporgLogHost());
        WDKConfig.setStateReportDomain(ConfigDataMng.getInstance().getMTAHost());

        final String pt = TvTencentSdk.getmInstance().getPT();
        final String mtaAppKey = MtaSdkUtils.getStringForKey(TvTencentSdk.getmInstance().getContext(), "box_mat_key", "YOUR_MTA_APP_KEY");
        final String mtaAppChnl = TvTencentSdk.getmInstance().getChannel();
        TVCommonLog.i(TAG, "initMtaParam, mtaAppKey: "+ mtaAppKey + ", mtaAppChnl: " + mtaAppChnl+ ", pt: " + pt);
        StatConfig.setAppKey(mtaAppKey);
        StatConfig.setInstallChannel(mtaAppChnl);
        // 立刻发送到网络
        StatConfig.setReportStrategy(TvTencentSdk.getmInstance().getContext(), OdkStatReportStrategy.INSTANT);

        // 设置debug开关
        StatConfig.setDebugEnable(UniSDKShell.isDebug());
    }

    /**
     * 初始化mta sdk
     */
    private void initMtaReport() {
        if(TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }
        initMtaParam();

        StatService.trackCustomEvent(this, "onCreate", "");

        // 已有guid时上报盒子统计数据
        if(!TextUtils.isEmpty(GuidDataMng.getBoxGuid())) {
            boxStatisticReport();
        }

        // 上报内容
        startRequestOther();
    }

    public void boxStatisticReport() {
        if(TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }
        final String pt = TvTencentSdk.getmInstance().getPT();
        String pr = TvTencentSdk.getmInstance().getPR();
        if ("LAUNCHER".equalsIgnoreCase(pr)) {
            reportBoxUserTime();
            reportRebootBoot(pt);
        }

        // 上报应用安装信息
        ReportAppMng.reportAppList(TvTencentSdk.getmInstance().getContext());

        // 开始请求OTT标志
        serviceHandler.sendEmptyMessageDelayed(MSG_FETCH_OTT_FLAG, 60 * 1000);

        // 上报开机启动
        reportRebootAndActive();
    }

    private void reportRebootAndActive(){
        final Map<String, String> map = new HashMap<>();
        // 开机启动
        TVCommonLog.d(TAG, "isInitReport: " + ConstUtils.isInitReport);
        if (ConstUtils.isInitReport) {
            final String mtaEvent = MtaSdkUtils.getMTAJson(3, "unisdk_auto_video_auto_startup",
                    map, TvTencentSdk.getmInstance().getPR());
            MtaReportMng.reportMtaData(mtaEvent);
        }
        ConstUtils.isInitReport = false;
    }

    public static MtaReportService getInstance() {
        if (instance == null) {
            TVCommonLog.d(TAG,"getInstance() instance is null");
        }
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TVCommonLog.i(TAG, "onStartCommand");
        return START_NOT_STICKY;
    }

    public boolean isScreenOn() {
        return isScreenOn;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TVCommonLog.i(TAG, "onDestroy");

        // 把定时器的消息删除
        serviceHandler.removeMessages(DV_LAST_USE_TIMER);
        serviceHandler.removeMessages(MSG_REPORT_FORGROUND_APP);
        serviceHandler.removeMessages(MSG_FETCH_OTT_FLAG);
        unregisterReceiver(networkReceiver);

        instance = null;
    }

    private static class ServiceHandler extends Handler {
        private WeakReference<MtaReportService> serviceRef = null;

        public ServiceHandler(MtaReportService service) {
            serviceRef = new WeakReference<MtaReportService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MtaReportService service = serviceRef.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case INIT_USER_DATA_MSG:
                    service.initMtaReport();
                    break;

                case DV_LAST_USE_TIMER:
                    service.serviceHandler.removeMessages(DV_LAST_USE_TIMER);
                    service.userLastUseTime();
                    break;

                case MSG_REPORT_FORGROUND_APP:
                    // 上报前台应用
                    ReportAppMng.reportForgroundApp();
                    break;
                case MSG_FETCH_OTT_FLAG:
                    OttFlagMng ottFlagMng = new OttFlagMng();
                    ottFlagMng.getOttFlag(TvTencentSdk.getmInstance().getContext());
                    break;
                default:
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void reportBoxUserTime() {
        long startTime = getSharedPrefValue("box_start_time", 0);
        long endTime = getSharedPrefValue("box_end_time", 0);
        if (endTime > startTime) {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("usetime", endTime - startTime + "");
            String mtaEvent = MtaSdkUtils.getMTAJson(3, "unisdk_auto_tv_use_time",
                    map, TvTencentSdk.getmInstance().getPR());
            MtaReportMng.reportMtaData(mtaEvent);
        }
        long startTime2 = System.currentTimeMillis() / 1000;
        saveSharedPrefValue("box_start_time", startTime2);
        saveSharedPrefValue("box_end_time", startTime2);
        serviceHandler.sendEmptyMessageDelayed(DV_LAST_USE_TIMER, SAVE_LAST_DV_TIME_SPAN);
    }

    private void reportRebootBoot(String pt) {
        if(TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }

        final Map<String, String> map = new HashMap<String, String>();
        map.put("mac", MtaSdkUtils.getEthMac(TvTencentSdk.getmInstance().getContext()));
        map.put("product", MtaSdkUtils.getBoxProduct());
        map.put("platform", MtaSdkUtils.getBoxPlatform(TvTencentSdk.getmInstance().getContext()));

        final String mtaEvent = MtaSdkUtils.getMTAJson(3, "unisdk_auto_launcher_action_cool_start",
                map, TvTencentSdk.getmInstance().getPR());
        MtaReportMng.reportMtaData(mtaEvent);
    }

    private void userLastUseTime() {
        long startTime = System.currentTimeMillis() / 1000;
        saveSharedPrefValue("box_end_time", startTime);
        serviceHandler.sendEmptyMessageDelayed(DV_LAST_USE_TIMER, SAVE_LAST_DV_TIME_SPAN);
    }

    private long getSharedPrefValue(String key, long defaultValue) {
        if(TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return defaultValue;
        }
        SharedPreferences settings = TvTencentSdk.getmInstance().getContext().getSharedPreferences("mta_sdk_pref",
                Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    private void saveSharedPrefValue(String key, long value) {
        if(TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }
        SharedPreferences settings = TvTencentSdk.getmInstance().getContext().getSharedPreferences("mta_sdk_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    // 定时上报前台应用
    public void reportForgroundApp() {
        serviceHandler.removeMessages(MSG_REPORT_FORGROUND_APP);

        // 上报时间间隔
        int hours = ServerTimeHelper.getInstance().getSpanTime();
        serviceHandler.sendEmptyMessageDelayed(MSG_REPORT_FORGROUND_APP, hours * 60 * 1000);
    }

    public void fetchOttFlag(int ottFlag, int time) {
        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), "box_ott_flag", ottFlag);

        // 为QQLive设置OTT计费标志
        TencentVideo.setOttFlag(ottFlag);

        int delayTime = time * 1000;// 毫秒
        serviceHandler.removeMessages(MSG_FETCH_OTT_FLAG);
        serviceHandler.sendEmptyMessageDelayed(MSG_FETCH_OTT_FLAG, delayTime);
    }

    private void startRequestOther() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IRSIVTDataReport.getInstance().triggerReport();
                IpUtils.getIP(TvTencentSdk.getmInstance().getContext(), false);
                MtaSdkUtils.getTotalMemory();
                MtaSdkUtils.getCPUNumCores();
                // 获取服务器校准时间
                ServerTimeHelper.getInstance().getServerTimeInfo();
            }
        }).start();
    }
}
