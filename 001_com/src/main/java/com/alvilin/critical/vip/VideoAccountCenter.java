package com.alvilin.critical.vip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.R;
import com.alvilin.media.MediaManager;
import com.alvilin.media.tencent.QQSdkAdapter;
import com.alvilin.media.tencent.QQSdkAdapter.AccountBaseInfo;
import com.alvilin.media.tencent.QQSdkAdapter.ChargeOrder;
import com.alvilin.media.tencent.QQSdkAdapter.OnChargeStatusListener;
import com.alvilin.media.tencent.QQSdkAdapter.OnLoginExpireListener;
import com.alvilin.media.tencent.QQSdkAdapter.OnLoginStatusListener;
import com.alvilin.media.tencent.QQSdkAdapter.OnOttVipInfoListener;
import com.alvilin.media.tencent.QQSdkAdapter.OnTokenExpiredListener;
import com.alvilin.media.tencent.QQSdkAdapter.OnVipChargeListener;
import com.alvilin.media.tencent.QQSdkAdapter.OttVipInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static hub for the video account: login state, cached vip info per bid, the charge flow and the
 * statistic events that go with them. vipHandler runs on the main looper, so the static state it
 * changes is only touched on that thread.
 */
public final class VideoAccountCenter {

    private static final String TAG = "VideoAccountCenter";

    /**
     * Message codes for vipHandler. Only MSG_GET_VIP_INFO is removed before reposting (in
     * requestVipInfo), so at most one fetch is pending at a time.
     */
    private static final int MSG_GET_VIP_INFO = 2;
    private static final int MSG_NOTIFY_VIP_INFO = 3;
    private static final int MSG_NOTIFY_VIP_INFO_FAIL = 4;
    private static final int MSG_INITIALIZE = 5;
    private static final int MSG_RECORD_VIP_INFO = 6;

    /**
     * Persistent keys. Those ending in "_" get the bid appended, e.g.
     * "video_account_record_end_date_vip_3".
     */
    private static final String VIP_INFO_SERIALIZE_KEY = "vip_info_backup";
    private static final String VIP_RECORD_END_DATE_KEY = "video_account_record_end_date_vip_";
    private static final String VIP_RECORD_END_DATE_KEY_ALVILIN_BACKEND = "video_account_record_end_date_alvilin_vip_";
    private static final String VIP_REPORT_DATE_KEY = "video_account_record_report_vip_date_";
    private static final String VIP_REPORT_PAY_DATE_KEY = "video_account_record_report_vip_pay_date_";
    private static final String VIP_RECORD_DATE_KEY_LOGIN = "video_account_record_date_login";
    private static final String VIP_RECORD_DATE_KEY_LOGOUT = "video_account_record_date_logout";
    private static final String KEY_PAY_LIST = "vip_purchase_charge_list";

    /**
     * Latest vip info keyed by bid, holding only bids listed in vipBids. Null until a fetch or the
     * cached backup fills it, and set back to null on logout.
     */
    private static SparseArray<QQSdkAdapter.OttVipInfo> vipInfos;
    // vip info snapshot taken when a forced update starts
    private static SparseArray<QQSdkAdapter.OttVipInfo> forceUpdateSnapshot;
    // vip info snapshot taken before checking a payment
    private static SparseArray<QQSdkAdapter.OttVipInfo> lastVipInfos;

    private static boolean loggedInAtLaunch;// 是否在launch页面已登录

    private static QQSdkAdapter.OnLoginStatusListener loginListener;

    private static OnChargeStatusListener chargeListener;

    public static HashMap<Integer, String> vipTypeNames = new HashMap<>();
    static {
        vipTypeNames.put(0, "免费");
        vipTypeNames.put(4, "鼎级剧场");
        vipTypeNames.put(3, "企鹅影院");
    }

    /**
     * Order matters: index i here lines up with categoryNames[i], statIds[i], monthlyPrices[i] and
     * bit i of getVipBitmask.
     */
    public static final int[] vipBids = {
            3,
            4
    };

    public static final String[] categoryNames = {
            "VIP电影",
            "VIP电视剧"
    };

    private static final String[] statIds = {
            "562eed1aa3104f842a33afa2", // VIP电影
            "562eef05a3104f842a33afa5", // VIP电视剧
    };

    /**
     * Fallback price per month, used only when the online price list has no entry for the bid and
     * month.
     */
    private static final double[] monthlyPrices = {
            30, 9.5
    };

    /**
     * Picks the branch in recordVipInfo: 2 takes the payment branch, anything else the default
     * branch. Reset to 0 after each vip info is recorded.
     */
    private static int recordFlag = 0; // 0-sdk invoke 1-initialize 2-payEvent
    /**
     * Nonzero means a charge page was left and the next vip info must be compared with
     * lastVipInfos to count paid months. It is cleared when that check ends or its retries run
     * out.
     */
    private static int vipForPayState = 0; // 0-none 2-page closed 3-play

    /**
     * Read once when the class loads, so ApplicationInfo.sContext must be set before this class is
     * first used.
     */
    private static Context appContext = ApplicationInfo.sContext;

    private static List<AccountStatusListener> accountListeners = Collections
            .synchronizedList(new ArrayList<AccountStatusListener>());

    /**
     * 0-未知方式 1-播放前 2-试看, always reset invoke
     * {@link #resetForOnChargeEvent()}
     */
    private static int playScene = 0;

    private static int payBid;
    private static String programCid;
    private static String programId;
    private static String programTitle;
    private static Object expandData;

    private static String loginEntry = "会员界面";

    // Vip信息获取控制
    private static int forceUpdateDelay = 0;
    /**
     * Next retry delay in ms for the payment check; 0 means no retry loop is running.
     * scheduleVipInfoRetry triples it after each use.
     */
    private static int payDelay = 0;

    private static Handler vipHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_VIP_INFO:
                    LogUtil.d(TAG, "MSG_GET_VIP_INFO");
                    // With no adapter nothing is fetched and no notify message follows, so
                    // listeners hear nothing.
                    QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
                    if (adapter != null) {
                        adapter.getOttVipInfo(ottVipInfoCallback);
                    }
                    break;
                case MSG_NOTIFY_VIP_INFO:
                    if (msg.obj instanceof SparseArray<?>) {

                        // Info fetched while logged out is not stored, but the listeners below are
                        // still told.
                        if (isLoggedIn()) {
                            // cache vip info if exist for offline
                            vipInfos = (SparseArray<OttVipInfo>) msg.obj;

                            // try to save vip info for backup
                            if (vipInfos != null && vipInfos.size() != 0) {
                                // Copied into a HashMap keyed by bid, the shape VipInfoTypeToken
                                // reads back in initialize.
                                int count = vipInfos.size();
                                HashMap<Integer, QQSdkAdapter.OttVipInfo> temp = new HashMap<>();
                                for (int i = 0; i < count; i++) {
                                    int key = vipInfos.keyAt(i);
                                    temp.put(key, vipInfos.get(key));
                                }

                                if (temp.size() > 0) {
                                    SerializeUtils.getDefaultInstance().write(
                                            VIP_INFO_SERIALIZE_KEY, temp);
                                }
                            }

                            // collect vip info for statistic
                            final int length = vipBids.length;
                            // One statistic record per bid in vipBids; a bid missing from the
                            // result is recorded with null info.
                            for (int i = 0; i < length; i++) {
                                final int vipBid = vipBids[i];
                                recordVipInfo(vipBid, statIds[i], categoryNames[i],
                                        vipInfos == null ? null : vipInfos.get(vipBid));
                            }
                            // reset flag to support initialize
                            recordFlag = 0;

                            // 查询vip信息用于计费统计
                            checkVipInfoForPayEvent(vipInfos);

                            // 检查是否需要控制vip信息获取频率
                            if (checkVipDelay(vipInfos)) {
                                // The forced update has not seen a new end time yet, so it fetches
                                // again after the tripled delay.
                                requestVipInfo(forceUpdateDelay);
                            } else {
                                forceUpdateDelay = 0;
                            }
                        }

                        // 通知用户vip信息更新
                        if (!CollectionUtil.isEmpty(accountListeners)) {
                            // A listener that throws stops the rest of the loop; the exception is
                            // only printed.
                            try {
                                for (AccountStatusListener listener : accountListeners) {
                                    if (listener != null) {
                                        listener.onVipStatusChange();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // A failed fetch leaves vipInfos unchanged, so the forced-update check below runs
                // against the old value.
                case MSG_NOTIFY_VIP_INFO_FAIL:
                    // 如果支付事件上报后获取vip信息失败，则采用重试方式获取
                    checkVipPayInfoOnFail();
                    // 检查是否需要控制vip信息获取频率
                    if (checkVipDelay(vipInfos)) {
                        requestVipInfo(forceUpdateDelay);
                    } else {
                        forceUpdateDelay = 0;
                    }
                    break;
                case MSG_INITIALIZE:
                    // Drops duplicate init messages so only one is pending.
                    removeMessages(MSG_INITIALIZE);
                    // Retries every 3 s until the backend service exists, since the daily login
                    // report needs it.
                    if (AlvilinApplication.getBackendService() != null) {
                        reportDailyLogin(getLoginUserInfo());
                    } else {
                        // backend service not ready, delay init
                        sendEmptyMessageDelayed(MSG_INITIALIZE, 3 * 1000);
                    }
                    break;
                case MSG_RECORD_VIP_INFO:
                    final IBackendService service = AlvilinApplication.getBackendService();
                    if (service != null) {
                        try {
                            LogUtil.d(TAG, "record vip info now");
                            @SuppressWarnings("unchecked")
                            final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                            service.setMap(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // backend service maybe not ready
                        LogUtil.d(TAG, "delay record vip info on get msg");
                        // Reposts the same map every 3 s until the backend service is available;
                        // there is no retry limit.
                        sendMessageDelayed(obtainMessage(MSG_RECORD_VIP_INFO, msg.obj), 3000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Works out how many months a charge added by comparing the end time of bid vipBids[0] before
     * and after it, then reports the payment. Only runs while vipForPayState is nonzero.
     */
    private static void checkVipInfoForPayEvent(SparseArray<OttVipInfo> newInfos) {
        if (vipForPayState != 0) {
            int vipBid = vipBids[0];
            if (newInfos == null || newInfos.get(vipBid) == null) {
                LogUtil.e(TAG, "checkVipInfoForPayEvent get null info!");

                // With nothing to compare, a closed pay page still reports one month; a play event
                // reports nothing.
                if (vipForPayState == 2) {
                    reportPayment(1);
                }

            } else if (lastVipInfos == null || lastVipInfos.get(vipBid) == null) {
                LogUtil.t(TAG, "checkVipInfoForPayEvent: no last vip info");
                // The fresh info becomes the baseline and the state stays pending, so the next
                // fetch is compared against it.
                lastVipInfos = newInfos;
                scheduleVipInfoRetry();
                return;

            } else {

                OttVipInfo newInfo = newInfos.get(vipBid);
                OttVipInfo oldInfo = lastVipInfos.get(vipBid);

                LogUtil.d(TAG, "checkVipInfoForPayEvent: vip time="
                        + newInfo.endTime + ". last time:" + oldInfo.endTime);

                // Unchanged end time: the state and baseline are kept and info is fetched again
                // after payDelay.
                if (newInfo.endTime == oldInfo.endTime) {
                    // vip info not updated yet, try again later
                    scheduleVipInfoRetry();
                    return;
                }

                // End times are in seconds, so the clock is converted to seconds as well.
                final long currentTime = SystemUtil.currentTimeMillis() / 1000;
                long diff = newInfo.endTime - currentTime;

                // take the smaller of the two durations
                if (oldInfo.endTime > 0) {
                    long diffOld = newInfo.endTime - oldInfo.endTime;
                    if (diffOld < diff) {
                        diff = diffOld;
                    }
                }
                diff /= (24 * 3600);

                int month = 0;
                if (diff > 0) {
                    // Days are rounded to months: 30 days gives 1, 44 gives 1, 45 gives 2, and 14
                    // gives 0, which is not reported.
                    month = Math.round(diff / 30f);

                    if (month > 0) {
                        reportPayment(month);
                    }
                }

                LogUtil.d(TAG, "checkVipInfoForPayEvent: day=" + diff
                        + ". month=" + month);
            }

            // Reached on every path except the early returns above. The pending check ends here.
            vipForPayState = 0;
            lastVipInfos = null;
            payDelay = 0;
        }
    }

    /**
     * Once the retries run out, a closed page still reports one month and the pending state ends.
     */
    private static void checkVipPayInfoOnFail() {
        LogUtil.d(TAG, "checkVipPayInfoOnFail sGetVipForPay=" + vipForPayState);
        if (vipForPayState != 0) {
            if (!scheduleVipInfoRetry()) {
                // schedule retry failed
                if (vipForPayState == 2) {
                    reportPayment(1);
                }
                vipForPayState = 0;
            }
        }
    }

    /**
     * Decides whether the forced-update loop fetches again. It triples forceUpdateDelay on each
     * call while that delay is 1 to 30000 ms.
     */
    private static boolean checkVipDelay(SparseArray<OttVipInfo> vipInfos2) {
        boolean getVipDelay = false;
        // Starting at 1000 ms, fetches run at 1, 3, 9, 27 and 81 s. Once the delay exceeds 30000
        // this returns false and the caller resets it to 0.
        if (forceUpdateDelay > 0 && forceUpdateDelay <= 30 * 1000) {
            forceUpdateDelay *= 3;
            if (vipInfos2 == null) {
                getVipDelay = true;
                LogUtil.t(TAG, "get null vip info. get delay ms:" + forceUpdateDelay);
            } else {
                // 首先判断是否是vip信息
                final OttVipInfo qqLiveInfo = vipInfos2.get(3);
                if (qqLiveInfo == null || qqLiveInfo.isVip != 1 || qqLiveInfo.isLost == 1) {
                    getVipDelay = true;
                    LogUtil.t(TAG, "get  bid SDK_QEYY_BID vip info is not vip. get delay ms:"
                            + forceUpdateDelay);
                } else {
                    // Without a snapshot only the vip status is checked, not whether the end time
                    // moved.
                    if (forceUpdateSnapshot != null) {
                        final OttVipInfo oldQqTvInfo = forceUpdateSnapshot
                                .get(3);
                        if (oldQqTvInfo != null && qqLiveInfo.endTime <= oldQqTvInfo.endTime) {
                            // not new vip info
                            getVipDelay = true;
                            LogUtil.t(TAG, "get  vip info is not new. get delay ms:"
                                    + forceUpdateDelay);
                        }
                    }
                }
            }
        }
        return getVipDelay;
    }

    /**
     * Restores the cached vip info and starts a fetch when logged in. Any failure is caught and
     * printed.
     */
    public static void initialize() {
        try {
            if (isLoggedIn()) {
                // Makes the first recordVipInfo after launch take the default branch, with the
                // non-pay daily key.
                recordFlag = 1;
                vipHandler.sendEmptyMessageDelayed(MSG_INITIALIZE, 3000);

                // first peek vip info from cache(maybe empty)
                @SuppressWarnings("unchecked")
                HashMap<Integer, QQSdkAdapter.OttVipInfo> temp = (HashMap<Integer, QQSdkAdapter.OttVipInfo>) SerializeUtils
                        .getDefaultInstance().read(VIP_INFO_SERIALIZE_KEY, new VipInfoTypeToken().getType());
                // A missing backup leaves vipInfos unchanged. Once the fetch below succeeds, it
                // replaces the value either way.
                if (temp != null) {
                    vipInfos = new SparseArray<>();
                    for (int key : temp.keySet()) {
                        vipInfos.put(key, temp.get(key));
                    }
                }
                LogUtil.t(TAG, "get cached vip info:" + vipInfos);

                // then request vip info
                requestVipInfo(0);
            }

            // register callback only when sdk has init
            QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
            // The expire listener is set regardless of login state, but only if the SDK adapter
            // exists at this moment.
            if (adapter != null) {
                adapter.setLoginExpireListener(loginExpireCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and shows a short toast when the SDK adapter is not created yet. Toast needs a
     * thread with a Looper, so call this from the UI thread.
     */
    private static boolean checkSdkReady() {
        boolean result = true;
        if (MediaManager.getQQSdkAdapter(appContext) == null) {
            LogUtil.e(TAG, "video account sdk not init");
            TextView toast = (TextView) LayoutInflater.from(appContext).inflate(
                    R.layout.alvilin_toast, null);
            toast.setText("信息获取中，请稍后重试");
            Toast t = new Toast(appContext);
            t.setGravity(Gravity.TOP, 0, 12);
            t.setDuration(Toast.LENGTH_SHORT);
            t.setView(toast);
            t.show();
            result = false;
        }
        return result;
    }

    public static int[] getVipBids() {
        return vipBids;
    }

    /**
     * Always false outside the main process, when the adapter or user info is missing, or on any
     * exception. Expired is marked by the string "1".
     */
    public static boolean isLoggedIn() {
        // callable only for MainProcess
        boolean login = false;
        try {
            if (ApplicationInfo.isMainProcess()) {
                QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);

                if (adapter != null) {
                    AccountBaseInfo info = adapter.getLoginUserBaseInfo();
                    if (info == null) {
                        LogUtil.t(TAG, "isLoginExpired: userinfo = null ");
                    } else {
                        // 1 登录信息过期
                        LogUtil.t(TAG, "isLoginExpired: " + info.isExpired);
                        // A null isExpired throws, is caught, and reads as logged out.
                        login = !info.isExpired.equals("1");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return login;
    }

    public static SparseArray<OttVipInfo> getVipInfos() {
        return vipInfos;
    }

    /**
     * same as bit order with vipBids
     */
    public static int getVipBitmask() {
        // Bit i is set when vipBids[i] is an active vip: only bid 3 gives 1, only bid 4 gives 2,
        // both give 3. The result is 0 when not logged in, because isVip checks that.
        int bitMask = 0;
        if (vipInfos != null && vipInfos.size() > 0) {
            int length = vipBids.length;
            for (int i = 0; i < length; i++) {
                if (isVip(vipBids[i])) {
                    bitMask |= 1 << i;
                }
            }
        }
        return bitMask;
    }

    public static void addAccountListener(AccountStatusListener listener) {
        // Duplicates by equals are ignored.
        if (!accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public static void removeAccountListener(AccountStatusListener listener) {
        accountListeners.remove(listener);
    }

    public static void removeChargeListener(OnChargeStatusListener listener) {
        try {
            // Clears only when the given listener is the one held now, so an earlier caller cannot
            // drop a newer listener.
            if (chargeListener != null && chargeListener.equals(listener)) {
                chargeListener = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /*
     * 将数据放在IBackendService中统一处理，每个bid放一次数据
     */
    private static boolean recordVipInfo(int vipBid, String statId, String category,
            OttVipInfo info) {
        // log stat id for statistic
        try {
            // Builds one statistic map for this bid from its vip state and posts it to the
            // handler. Returns true on every path; an early return means nothing is recorded for
            // the bid.
            AccountBaseInfo baseInfo = getLoginUserInfo();
            HashMap<String, Object> data = null;
            if (!StringUtil.isEmpty(statId)) {
                data = new HashMap<>();
                final long time = SystemUtil.currentTimeMillis();
                String strId = (baseInfo != null ? baseInfo.thirdAccountId : TAG) + time;
                putAccountParams(baseInfo, data);
                data.put("session_id", strId);
                data.put("stat_id", statId);
                StatisticUtils.appendBasicInfo(data);
            }

            LogUtil.t(TAG, "check to record vip info:" + category + ". flag:" + recordFlag);
            switch (recordFlag) {
                case 2: {
                    // 支付成功后记录的vip信息
                    int vipType = computeVipState(vipBid, info);
                    // In the payment branch only a new vip or a later end time than the recorded
                    // one counts. Recorded, expired or missing info is skipped.
                    if (vipType == VIP_STATE_INITIAL || vipType == VIP_STATE_EXPIRED
                            || vipType == VIP_STATE_RECORDED) {
                        LogUtil.w(
                                TAG,
                                "skip record as vip info is not new for this category:"
                                        + (info == null ? "null info" : info.isVip + ". time:" + formatDate(info.endTime * 1000L)));
                        return true;
                    }

                    // save payment info anytime when app running
                    SerializeUtils sp = SerializeUtils.getDefaultInstance();
                    // Both the plain and the backend end time are advanced, so computeVipState
                    // later sees this bid as recorded and as a backend vip until this time.
                    final long endTime = info.endTime * 1000L;
                    LogUtil.d(TAG, "save payment info. vip end time:" + formatDate(endTime));
                    // 记录流水
                    sp.writeLong(VIP_RECORD_END_DATE_KEY + vipBid, endTime);
                    sp.writeLong(VIP_RECORD_END_DATE_KEY_ALVILIN_BACKEND + vipBid, endTime);

                    if (vipType == VIP_STATE_NEW) {
                        data.put("new_vip", 1);
                        data.put("new_vip_alvilin", 1);
                        data.put("is_vip_alvilin", 1);
                    } else if ((vipType & VIP_STATE_BEYOND_SERIALIZE) != 0) {
                        // Renewal is reported at most once per local day per bid, under the pay
                        // key. Later renewals that day record only the end time.
                        if (isFirstReportToday(recordFlag, vipBid)) {
                            data.put("renew_vip", 1);
                            if ((vipType & VIP_STATE_ALVILIN_VIP) == 0) {
                                data.put("new_vip_alvilin", 1);
                            } else {
                                data.put("renew_vip_alvilin", 1);
                            }
                            data.put("is_vip_alvilin", 1);
                        } else {
                            // not first report for renew
                            data.put("vip_end_time", endTime);
                            // This break skips is_vip below, so the map carries only the end time.
                            break;
                        }
                    } else {
                        LogUtil.w(TAG,
                                "no record as vip info is not new for category:" + info.isVip
                                        + ". time:" + formatDate(info.endTime * 1000L));
                        return true; // exit when not new vip info
                    }

                    data.put("is_vip", 1);
                    data.put("vip_end_time", endTime);
                    LogUtil.t(TAG, "get vip type :" + category + ". vipType:" + vipType);
                    break;
                }

                default: {
                    int vipType = computeVipState(vipBid, info);
                    if (vipType == VIP_STATE_INITIAL) {
                        // 无VIP信息
                        return true;
                    }

                    // info is not null here, because computeVipState returns VIP_STATE_INITIAL for
                    // null info.
                    final long vipEndTime = info.endTime * 1000L;

                    // Stores today's date as a side effect, so a second check for this bid today
                    // returns false.
                    boolean firstReport = isFirstReportToday(recordFlag, vipBid);
                    if (!firstReport) {
                        // Later the same day, only a further-extended end time is recorded.
                        if ((vipType & VIP_STATE_BEYOND_SERIALIZE) != 0) {
                            // 流水记录当前vip信息
                            SerializeUtils.getDefaultInstance().writeLong(
                                    VIP_RECORD_END_DATE_KEY + vipBid, vipEndTime);

                            data.put("renew_vip", 1);
                            data.put("vip_end_time", vipEndTime);
                        } else {
                            // not first report today
                            return true; // exit when not new vip info
                        }
                    } else {
                        // is first report today
                        if (vipType == VIP_STATE_EXPIRED) {
                            // An expired vip is reported once per day, without touching the
                            // recorded end time.
                            data.put("expired_vip", 1);
                        } else {
                            // 流水记录当前vip信息
                            SerializeUtils.getDefaultInstance().writeLong(
                                    VIP_RECORD_END_DATE_KEY + vipBid, vipEndTime);

                            data.put("is_vip", 1);
                            data.put("vip_end_time", vipEndTime);
                            if ((vipType & VIP_STATE_NEW) == VIP_STATE_NEW) {
                                data.put("new_vip", 1);
                            }
                            if ((vipType & VIP_STATE_ALVILIN_VIP) == VIP_STATE_ALVILIN_VIP) {
                                data.put("is_vip_alvilin", 1);
                            }
                            if ((vipType & VIP_STATE_BEYOND_SERIALIZE) == VIP_STATE_BEYOND_SERIALIZE) {
                                data.put("renew_vip", 1);
                            }
                        }

                        LogUtil.t(TAG, "get vip type :" + category + ". vipType:" + vipType);
                    }
                    break;
                }
            }

            data.put("vip_category", category);

            // 统一通过backendService统一记录
            final IBackendService service = AlvilinApplication.getBackendService();
            // Without the service the handler waits 3 s, then keeps retrying in
            // MSG_RECORD_VIP_INFO.
            if (service != null) {
                LogUtil.d(TAG, "send vip info record msg:" + category);
                vipHandler.sendMessage(vipHandler.obtainMessage(MSG_RECORD_VIP_INFO, data));
            } else {
                // backend service maybe not ready
                LogUtil.d(TAG, "vip info delay to record:" + category);
                vipHandler.sendMessageDelayed(vipHandler.obtainMessage(MSG_RECORD_VIP_INFO, data),
                        3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Results of computeVipState. 0, 1, 2 and 4 are plain values. 8 and 16 are bits that only
     * appear added to 2, e.g. 2|16|8 = 26 for a renewed vip whose backend end time is still ahead.
     */
    private static final int VIP_STATE_INITIAL = 0; // 无vip信息
    private static final int VIP_STATE_EXPIRED = 1; // 已过期的
    private static final int VIP_STATE_RECORDED = 2; // 是Vip，已有记录的到期时间
    private static final int VIP_STATE_BEYOND_SERIALIZE = 16; // 到期时间晚于记录的到期时间
    private static final int VIP_STATE_ALVILIN_VIP = 8; // 记录的togic到期时间未过
    private static final int VIP_STATE_NEW = 4; // 是Vip，没有记录的到期时间

    /**
     * SDK end times are in seconds, while the clock and the stored records are in ms; endTime
     * 1,000,000 s becomes 1,000,000,000 ms before comparing. A stored 0 means no record.
     */
    private static int computeVipState(int vipBid, OttVipInfo info) {
        int vipType = VIP_STATE_INITIAL;
        long currentTime = SystemUtil.currentTimeMillis();
        SerializeUtils sp = SerializeUtils.getDefaultInstance();
        if (info != null) {
            long endTime = info.endTime * 1000L;
            // Only a past, positive end time makes a non-vip EXPIRED. No end time, or a future
            // one, gives INITIAL.
            if (info.isVip == 0 || info.isLost == 1) {
                // 不是Vip信息
                if (endTime > 0 && endTime < currentTime) {
                    vipType = VIP_STATE_EXPIRED;
                }
            } else if (endTime <= currentTime) {
                // 已经过期
                vipType = VIP_STATE_EXPIRED;
            } else {
                long endTimeRecord = sp.readLong(VIP_RECORD_END_DATE_KEY + vipBid, 0);

                if (endTimeRecord == 0) {
                    // 没有记录
                    vipType = VIP_STATE_NEW;
                } else {
                    vipType = VIP_STATE_RECORDED;
                    if (endTime > endTimeRecord) {
                        vipType |= VIP_STATE_BEYOND_SERIALIZE;
                    }
                    long endTimeAlvilinVip = sp.readLong(VIP_RECORD_END_DATE_KEY_ALVILIN_BACKEND
                            + vipBid, 0);

                    boolean isAlvilinVip = endTimeAlvilinVip > currentTime;
                    if (isAlvilinVip) {
                        vipType |= VIP_STATE_ALVILIN_VIP;
                    }
                }
            }
        }

        return vipType;
    }

    /**
     * Formats in the device time zone, so day boundaries follow local time.
     */
    private static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Returns true once per local day per key and marks that day as used; a second call the same
     * day returns false. Payment reports (reportFrom 2) and other reports are counted separately.
     */
    private static boolean isFirstReportToday(int reportFrom, int vipBid) {
        SerializeUtils u = SerializeUtils.getDefaultInstance();
        String key;
        if (reportFrom == 2) {
            key = VIP_REPORT_PAY_DATE_KEY + vipBid;
        } else {
            key = VIP_REPORT_DATE_KEY + vipBid;
        }
        String today = getTodayDate();
        String oldDate = u.read(key, String.class);
        if (!StringUtil.isEmpty(oldDate) && oldDate.equals(today)) {
            LogUtil.t(TAG, "has report vip today type:" + key);
            return false;
        }

        LogUtil.t(TAG, "first vip report today for:" + key);
        u.write(key, today);
        return true;
    }

    private static String getTodayDate() {
        return formatDate(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Login and logout days use separate keys. With isNew false the day is only checked, not
     * marked, so opening the login page does not use up the day's login event.
     */
    private static boolean isFirstLoginToday(boolean isLogin, boolean isNew) {
        boolean isFirst = false;
        SerializeUtils u = SerializeUtils.getDefaultInstance();
        String key = isLogin ? VIP_RECORD_DATE_KEY_LOGIN : VIP_RECORD_DATE_KEY_LOGOUT;
        String oldDate = u.read(key, String.class);
        String today = getTodayDate();
        if (!StringUtil.isEmpty(oldDate) && oldDate.equals(today)) {
            LogUtil.t(TAG, "has " + (isLogin ? "login" : "logout") + " date record:" + oldDate);
        } else {
            isFirst = true;
            LogUtil.t(TAG, "first login today");
            if (isNew) {
                u.write(key, today);
            }
        }
        return isFirst;
    }

    /**
     * Clears the per-charge context so a later payment report does not carry an earlier program's
     * data.
     */
    private static void resetForOnChargeEvent() {
        playScene = 0;
        payBid = 0;
        programCid = null;
        programId = null;
        programTitle = null;
        expandData = null;
    }

    /**
     * Does nothing for an empty entry. A missing backend service throws, which is caught, and
     * nothing is sent.
     */
    private static void recordLogin(AccountBaseInfo baseInfo, String entry) {
        if (!StringUtil.isEmpty(entry)) {
            try {
                HashMap<String, Object> data = buildBaseEvent(baseInfo);
                data.put("login_entry", entry);
                data.put("login_count", 1);

                // Marks the day, so reportDailyLogin will not send on_login again today.
                if (isFirstLoginToday(true, true)) {
                    // 今天的第一次登录
                    data.put("on_login", 1);
                    data.put("user_login", 1);
                }

                AlvilinApplication.getBackendService().setMap(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * on_login goes out at most once per local day, a limit shared with recordLogin.
     */
    private static void reportDailyLogin(AccountBaseInfo baseInfo) {
        try {
            if (isFirstLoginToday(true, true)) {
                HashMap<String, Object> data = buildBaseEvent(baseInfo);
                data.put("on_login", 1);
                AlvilinApplication.getBackendService().setMap(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startLogin(QQSdkAdapter.OnLoginStatusListener listener, String entry) {
        if (checkSdkReady()) {
            loginListener = listener;
            try {
                // Checks without marking the day, so open_login can repeat until an actual login
                // marks it.
                if (isFirstLoginToday(true, false)) {
                    // 今天的第一次登陆
                    HashMap<String, Object> data = buildBaseEvent((AccountBaseInfo) null);
                    data.put("open_login", 1);
                    AlvilinApplication.getBackendService().setMap(data);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty entry falls back to the default entry name for the login event.
            loginEntry = StringUtil.isEmpty(entry) ? "会员界面" : entry;

            QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
            if (adapter != null) {
                adapter.startLogin(appContext, false, loginCallback);
            }
        }

    }

    public static void logout() {

        if (checkSdkReady()) {
            // Read before adapter.logout, so the logout event still carries the account ids.
            AccountBaseInfo baseInfo = getLoginUserInfo();
            try {
                if (isFirstLoginToday(false, true)) {
                    // 今天的第一次登出
                    HashMap<String, Object> data = buildBaseEvent(baseInfo);
                    data.put("logout", 1);
                    AlvilinApplication.getBackendService().setMap(data);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
            if (adapter != null) {
                adapter.logout();
            }

            // Clears both the memory cache and the stored backup, so the next initialize does not
            // restore this account's vip info.
            vipInfos = null;
            SerializeUtils.getDefaultInstance().remove(VIP_INFO_SERIALIZE_KEY);
            notifyLoginStatus(false);
        }
    }

    /**
     * 返回第一个已是Vip的充值类型；没有任何Vip返回-1；没有充值类型返回0
     */
    public static int findNonVipBid(List<Integer> vipTypeList) {
        // Returns the first charge type in the list whose bid (1 to 3, 2 to 4) is an active vip.
        // It returns -1 when none is, and 0 when the list has no type 1 or 2. The list must not be
        // null. Example: [2, 1] with only bid 3 active returns 1.
        int chargeType = findChargeType(vipTypeList);
        if (chargeType > 0) {
            for (Integer i : vipTypeList) {
                int type = i;
                if (isVip(toVipBid(type))) {
                    return type;
                }
            }
        } else {
            return 0;
        }
        return -1;
    }

    public static boolean isAllVip(List<Integer> vipTypeList) {
        // True only for -1: the list has a vip charge type but none of its bids is active.
        return findNonVipBid(vipTypeList) < 0;
    }

    public static boolean isVip(int vipBid) {
        // Needs a login and cached info; a bid with no cached entry counts as not vip.
        if (isLoggedIn() && vipInfos != null && vipBid > 0) {
            OttVipInfo info = vipInfos.get(vipBid);
            if (info != null) {
                // VIP没有过期
                return (info.isVip == 1 && info.isLost == 0);
            }
        }
        return false;
    }

    /** The bid of a VIP category, numbered from 1 in categoryNames' order; 0 for another. */
    public static int categoryToBid(int category) {
        return category > 0 && category <= vipBids.length ? vipBids[category - 1] : 0;
    }

    public static boolean isVipCategory(int category) {
        return isVip(categoryToBid(category));
    }

    /** When the VIP of a category ends, as the cached info gives it; 0 when nothing is known. */
    public static long getVipEndTime(int category) {
        OttVipInfo info = vipInfos != null ? vipInfos.get(categoryToBid(category)) : null;
        return info != null ? info.endTime : 0;
    }

    public static boolean isMovieVip() {
        return isVip(3);
    }

    public static boolean isTvVip() {
        return isVip(4);
    }

    private static void startCharge(Context context, int type, int bid, String cid, String vid,
            OnChargeStatusListener listener) {

        // Bid 4 is charged as bid 3, so payBid and the later payment report use 3 as well.
        if (bid == 4) {
            bid = 3;
        }

        VideoAccountCenter.chargeListener = listener;

        // Type 200 is the plain vip charge and clears the program fields so its report carries no
        // earlier program. Other types keep them.
        if (type == 200) {
            programTitle = null;
            programCid = null;
            programId = null;
        }

        payBid = bid;

        // payBid and the listener are set even when the SDK is not ready; the next charge
        // overwrites them.
        if (!checkSdkReady()) {
            LogUtil.e(TAG, "docharge return for not init");
        } else {
            QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
            if (adapter != null) {
                adapter.startVipCharge(context, type, bid, cid, vid, null, null, null,
                        vipChargeCallback);
            }
        }
    }

    public static void startVipCharge(Context context, int vipBid, OnChargeStatusListener listener) {
        playScene = 0; // reset flag
        startCharge(context, 200, vipBid, null, null, listener);
    }

    /**
     * 启动单片付费
     */
    public static void startProgramCharge(Context context, String vid, ProgramInfo programInfo,
            boolean isShowVip, Object expandData, OnChargeStatusListener listener) {
        // Null programInfo does nothing. chargeTypes must not be null. A list without type 1 or 2
        // gives bid -1, which is passed on unchanged.
        if (programInfo != null) {
            List<Integer> inner = programInfo.chargeTypes;
            int chargeType = findChargeType(inner);
            int vipBid = toVipBid(chargeType);
            String title = programInfo.title;
            programCid = programInfo.cid;
            programId = vid;
            // With vip shown this is the trial scene (2), otherwise before-play (1).
            playScene = isShowVip ? 2 : 1;
            LogUtil.i(TAG, "doChargeForProgram get : " + title + ", expand: " + expandData);
            // For vip bid 3 the session id starts with "PAY_PROGRAM_3_", followed by the clock in
            // ms.
            HashMap<String, Object> data = buildPayEvent("PAY_PROGRAM_" + vipBid + "_");
            if (StringUtil.isNotEmpty(title)) {
                data.put("program_title", title);
                programTitle = title;
            }
            data.put("program_cid", programInfo.cid);
            data.put("program_id", vid);
            data.put("if_click", 1);
            // 上报进入方式
            data.put("entrance", PathStatistics.getInstance().transEntrance());

            VideoAccountCenter.expandData = expandData;
            if (expandData != null) {
                data.put("expand", expandData);
            }

            try {
                AlvilinApplication.getBackendService().setMap(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Type 201 keeps the program fields set above for the payment report.
            startCharge(context, 201, vipBid, programInfo.cid, vid, listener);
        }
    }

    private static int toVipBid(int chargeType) {
        if (chargeType == 1) {
            return 3;
        } else if (chargeType == 2) {
            return 4;
        } else {
            return -1;
        }
    }

    private static int findChargeType(List<Integer> vipTypeList) {
        // Takes the first 1 or 2 in list order and skips other values.
        int targetType = -1; // -1 for no charge info
        for (Integer i : vipTypeList) {
            if (i == 1 || i == 2) {
                // 只要有一个Vip充值类型，就可以进行充值
                targetType = i;
                break;
            }
        }
        return targetType;
    }

    public static String getAppId() {
        QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
        return adapter == null ? null : adapter.getAppId();
    }

    public static String getQua() {
        QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
        return adapter == null ? null : adapter.getQua();
    }

    private static void notifyLoginStatus(boolean login) {
        if (!CollectionUtil.isEmpty(accountListeners)) {
            try {
                for (AccountStatusListener listener : accountListeners) {
                    if (listener != null) {
                        listener.onLoginStatusChange(login);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void notifyLoginExpired() {
        if (!CollectionUtil.isEmpty(accountListeners)) {
            try {
                for (AccountStatusListener listener : accountListeners) {
                    if (listener != null) {
                        listener.onLoginStatusExpired();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static QQSdkAdapter.OnChargeStatusListener chargeStatusCallback = new OnChargeStatusListener() {

        @Override
        public void onLogin() {
            LogUtil.d(TAG, "Charge OnLogin");
            checkUserInfo();
            notifyLoginStatus(true);
            recordLogin(getLoginUserInfo(), playScene == 0 ? "付费时" : "播放前");

            try {
                if (chargeListener != null) {
                    chargeListener.onLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onTry() {
            LogUtil.d(TAG, "charge OnTry");
            checkUserInfo();
            playScene = 2;

            try {
                if (chargeListener != null) {
                    chargeListener.onTry();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlay() {
            LogUtil.d(TAG, "charge OnPlay");
            try {
                if (chargeListener != null) {
                    chargeListener.onPlay();
                    // One-shot: the listener is dropped after play, so later events need a new
                    // charge.
                    chargeListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChargeSuccess(ChargeOrder order) {
            LogUtil.d(TAG, "OnChargeSuccess:" + order);

            // Makes the next recordVipInfo take the payment branch.
            recordFlag = 2;
            checkUserInfo();

            reportPayment(order.orderMonth);

            try {
                if (chargeListener != null) {
                    chargeListener.onChargeSuccess(order);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChargeFail(int errorcode) {
            LogUtil.d(TAG, "OnChargeFail:" + errorcode);
            checkUserInfo();

            try {
                if (chargeListener != null) {
                    chargeListener.onChargeFail(errorcode);
                    chargeListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure ends the charge, so the program context is cleared.
            resetForOnChargeEvent();
        }

    };

    private static QQSdkAdapter.OnVipChargeListener vipChargeCallback = new OnVipChargeListener() {

        @Override
        public void onPay(String strJson, int year, int month) {
            LogUtil.d(TAG, "charge onPay:" + strJson + ", " + year + ", " + month);
        }

        @Override
        public void OnLogin() {
            LogUtil.d(TAG, "charge OnLogin");
            checkUserInfo();
            notifyLoginStatus(true);
            recordLogin(getLoginUserInfo(), playScene == 0 ? "付费时" : "播放前");

            try {
                if (chargeListener != null) {
                    chargeListener.onLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnTry() {
            LogUtil.d(TAG, "charge OnTry");
            playScene = 2;

            try {
                if (chargeListener != null) {
                    chargeListener.onTry();
                    chargeListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnPlay() {
            LogUtil.d(TAG, "charge OnPlay");

            try {
                // State 3 starts the paid-months check; if the info cannot be compared, nothing is
                // reported.
                checkUserInfoForPay(3);

                if (chargeListener != null) {
                    chargeListener.onPlay();
                    chargeListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnClosePage(int errorcode) {
            LogUtil.d(TAG, "charge OnClosePage " + errorcode);

            try {
                // State 2: if the vip info cannot be compared, one month is still reported.
                checkUserInfoForPay(2);

                if (chargeListener != null) {
                    // The listener gets a null order here and must handle it.
                    chargeListener.onChargeSuccess(null);
                    chargeListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnNotify(int notifytype, String strJson, String strDesc) {
            LogUtil.d(TAG, "charge OnNotify " + notifytype + ", " + strJson + ", " + strDesc);
        }
    };

    /**
     * Same as getLoginUserInfo, but any exception from the adapter yields null.
     */
    public static AccountBaseInfo getLoginUserInfoSafe() {
        AccountBaseInfo baseInfo = null;
        try {
            QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
            if (adapter != null) {
                baseInfo = adapter.getLoginUserBaseInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseInfo;
    }

    public static AccountBaseInfo getLoginUserInfo() {
        QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(appContext);
        return adapter == null ? null : adapter.getLoginUserBaseInfo();
    }

    public static boolean grantVip(Context context, AccountBaseInfo baseInfo) {
        boolean result = false;
        if (context != null) {
            // Gets the adapter through the given context, not appContext.
            QQSdkAdapter adapter = MediaManager.getQQSdkAdapter(context);
            if (adapter != null) {
                try {
                    result = adapter.setAccountInfo(baseInfo);
                    LogUtil.d(TAG, "get user after set info:" + adapter.getLoginUserBaseInfo());
                    notifyLoginStatus(true);
                    // Logged as a login from the gift entry, then vip info is fetched at once.
                    recordLogin(baseInfo, "赠送会员");
                    // update vip info for activity back
                    requestVipInfo(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // vip info operator listener
    private static QQSdkAdapter.OnOttVipInfoListener ottVipInfoCallback = new OnOttVipInfoListener() {

        // Keeps only bids in vipBids; a later entry for a bid overwrites an earlier one. The
        // result goes to the main-looper handler, so vip state changes happen there. arg0 must not
        // be null.
        @Override
        public void onOttVipInfoGetSuccess(ArrayList<OttVipInfo> arg0) {
            LogUtil.d(TAG, "OnOttVipInfoGetSuccess vip info");
            // filter valid vip infos
            SparseArray<OttVipInfo> infoMap = new SparseArray<>(vipBids.length);
            for (OttVipInfo info : arg0) {
                LogUtil.t(TAG, "bid:" + info.vipBid + ". isVip:" + info.isVip + ". isLost:"
                        + info.isLost + ". endtime:" + info.endTime);
                for (int vipBid : vipBids) {
                    if (vipBid == info.vipBid) {
                        infoMap.put(vipBid, info);
                        break;
                    }
                }
            }
            vipHandler.obtainMessage(MSG_NOTIFY_VIP_INFO, infoMap).sendToTarget();
        }

        @Override
        public void onOttVipInfoGetFail(int errorCode) {
            LogUtil.d(TAG, "OnOttVipInfoGetFail:" + errorCode);
            // errorCode travels in arg1; the handler does not read it.
            vipHandler.obtainMessage(MSG_NOTIFY_VIP_INFO_FAIL, errorCode, 0).sendToTarget();
        }
    };

    // when called, it will request vip info from QQLive system in async way.
    private static void requestVipInfo(long delay) {
        // Replaces any pending fetch, so the forced-update and payment retry loops share one slot
        // and the last delay wins.
        LogUtil.d(TAG, "doGetOttVipInfo() delay " + delay);
        vipHandler.removeMessages(MSG_GET_VIP_INFO);
        vipHandler.sendEmptyMessageDelayed(MSG_GET_VIP_INFO, delay);
    }

    public static void refreshVipInfo() {
        requestVipInfo(0);
    }

    public static void forceUpdateVipInfo() {
        LogUtil.d(TAG, "onOttVipInfoForceUpdate()");
        // Starts the forced-update loop at 1 s. The snapshot lets checkVipDelay tell whether the
        // end time moved.
        forceUpdateDelay = 1000;
        forceUpdateSnapshot = vipInfos;
        requestVipInfo(forceUpdateDelay);
    }

    // registered listener will get account changes, eg. account and vip info.
    public interface AccountStatusListener {
        /*
         * callback when login & logout
         */
        public void onLoginStatusChange(boolean isLogin);

        // call when login expired
        public void onLoginStatusExpired();

        /*
         * callback when vip info change
         */
        public void onVipStatusChange();
    }

    private static QQSdkAdapter.OnLoginStatusListener loginCallback = new OnLoginStatusListener() {

        @Override
        public void onRegister() {
            LogUtil.d(TAG, "OnRegist");
            try {
                // Exceptions from the listener are caught, and it is cleared either way.
                loginListener.onRegister();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginListener = null;
        }

        @Override
        public void onLoginSuccess(AccountBaseInfo baseInfo) {
            LogUtil.d(TAG, "OnLoginSuccess");

            // Account listeners and the login record come before the caller's one-shot listener;
            // vip info is fetched last.
            notifyLoginStatus(true);
            recordLogin(baseInfo, loginEntry);
            if (loginListener != null) {
                loginListener.onLoginSuccess(baseInfo);
                loginListener = null;
            }

            refreshVipInfo();
        }

        @Override
        public void onLoginFail(int errorCode) {
            LogUtil.d(TAG, "fail");
            try {
                loginListener.onLoginFail(errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginListener = null;
        }

    };

    private static void putAccountParams(AccountBaseInfo baseInfo, HashMap<String, Object> data) {
        // guid is always added; the account fields only when there is a user.
        data.put("guid", MediaManager.getGuid());
        if (baseInfo != null) {
            data.put("account_id", baseInfo.thirdAccountId);
            data.put("open_id", baseInfo.openId);
            data.put("access_token", baseInfo.accessToken);
        }

    }

    private static HashMap<String, Object> buildBaseEvent(AccountBaseInfo baseInfo) {
        HashMap<String, Object> data = new HashMap<>();
        long time = SystemUtil.currentTimeMillis();
        // The session id is the account id, or the class tag, followed by the clock in ms.
        String strId = baseInfo != null ? baseInfo.thirdAccountId + time
                : TAG + time;
        putAccountParams(baseInfo, data);
        data.put("session_id", strId);
        data.put("stat_id", "562e2adaa3104f842a33af9b");
        StatisticUtils.appendBasicInfo(data);

        return data;
    }

    private static QQSdkAdapter.OnTokenExpiredListener tokenExpiredCallback = new OnTokenExpiredListener() {
        @Override
        public void onTokenExpiredFail(int errorCode) {
            LogUtil.e(TAG, "OnTokenExpiredFail:" + errorCode);
        }

        @Override
        public void onTokenExpiredSuccess(boolean expired) {
            LogUtil.d(TAG, "OnTokenExpiredSuc is expired:" + expired);
            if (expired) {
                notifyLoginExpired();
            }
        }
    };

    private static QQSdkAdapter.OnLoginExpireListener loginExpireCallback = new OnLoginExpireListener() {
        @Override
        public void onLoginExpire(int errorCode, String arg1) {
            LogUtil.d(TAG, "onLoginExpire invoke:" + errorCode + ". " + arg1);
            notifyLoginExpired();
        }
    };

    private static void checkUserInfo() {
        boolean login = isLoggedIn();
        LogUtil.d(TAG, "checkUserInfo login:" + login);
        // Fetches without delay, replacing any pending retry.
        if (login) {
            // vip要立即刷新
            requestVipInfo(0);
        }
    }

    private static void checkUserInfoForPay(int state) {
        boolean login = isLoggedIn();
        LogUtil.d(TAG, "checkUserInfoForPay login:" + login);
        if (login) {
            // vip要立即刷新
            vipForPayState = state;
            lastVipInfos = vipInfos;
            // The first retry comes after 3 s, and scheduleVipInfoRetry triples the delay from
            // there.
            payDelay = 3000;
            requestVipInfo(0);
        }
    }

    /**
     * Sends the payment event for payBid, then a program event for single-title charges, then the
     * Umeng event. The charge context is always reset afterwards, even on failure.
     */
    private static void reportPayment(int month) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("VIP_PAY");
            sb.append(payBid);
            sb.append(playScene);
            sb.append(month);
            String str = sb.toString();

            HashMap<String, Object> data = new HashMap<>();
            // payBid 3, playScene 1 and month 12 give "VIP_PAY3112" followed by the clock in ms.
            String strId = str + SystemUtil.currentTimeMillis();
            AccountBaseInfo baseInfo = getLoginUserInfo();
            putAccountParams(baseInfo, data);
            data.put("session_id", strId);
            data.put("stat_id", "562f0cbaa3104f842a33afaa");
            data.put("if_pay", 1);
            StatisticUtils.appendBasicInfo(data);
            data.put("pay_month_count", month);

            LogUtil.t(TAG, "got payment for bid " + payBid + ", month:" + month);
            double price;
            switch (payBid) {
                case 3: // 企鹅影院
                    data.put("pay_for_yingyuan", 1);
                    data.put("pay_month_yingyuan", month);
                    data.put("category_name", categoryNames[0]);

                    // Without an online price, 12 months of bid 3 give 12 × 30 = 360.0, and 3
                    // months of bid 4 give 3 × 9.5 = 28.5.
                    price = getMonthPrice(3, month, monthlyPrices[0]);
                    data.put("pay_money_yingyuan", price);
                    data.put("pay_money", price);

                    LogUtil.t(TAG, "total price:" + price);
                    break;
                case 4: // 鼎级剧场
                    data.put("pay_for_juchang", 1);
                    data.put("pay_month_juchang", month);
                    data.put("category_name", categoryNames[1]);

                    price = getMonthPrice(4, month, monthlyPrices[1]);
                    data.put("pay_money_juchang", price);
                    data.put("pay_money", price);
                    LogUtil.t(TAG, "total price:" + price);
                    break;
                // Any other bid, including 0 after a reset, sends nothing; the finally block still
                // resets.
                default:
                    LogUtil.e(TAG, "onPaySessionEvent got illegal bid:" + payBid);
                    return;
            }

            switch (playScene) { // 统计不同的方式进入的付款方式
                case 1:
                    data.put("scene_before_play", 1);
                    break;
                case 2:
                    data.put("scene_after_play", 1);
                    break;
                default:
                    data.put("scene_default", 1);
            }

            data.put("entrance", PathStatistics.getInstance().transEntrance());

            AlvilinApplication.getBackendService().setMap(data);

            // 单片付费再上报一次节目信息
            if (playScene != 0 && StringUtil.isNotEmpty(programCid)) {

                // The same map is reused: the pay fields stay, and session_id and stat_id are
                // replaced by the program event's.
                data.putAll(buildPayEvent("PAY_PROGRAM_" + payBid + "_"));

                if (StringUtil.isNotEmpty(programTitle)) {
                    data.put("program_title", programTitle);
                }

                data.put("program_cid", programCid);
                data.put("program_id", programId);

                if (expandData != null) {
                    data.put("expand", expandData);
                }
                AlvilinApplication.getBackendService().setMap(data);
            }

            // Umeng gets the map as it ends up, including the program fields when they were added.
            UmengUtil.report("ev_vip_pay", UmengUtil.convertToUmengMap(data)); // 友盟的上报方式

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // reset flag on report payment
            resetForOnChargeEvent();
        }
    }

    /**
     * Expects online JSON shaped as an array of {bid, charge_list: [{month, charge}]}; the first
     * match wins. Missing or malformed JSON, or no match, falls back to month × monthPrice.
     */
    private static double getMonthPrice(int bid, int month, double monthPrice) {
        try {
            String jsonString = OnlineParamsLoader.getString(KEY_PAY_LIST);
            LogUtil.d(TAG, "getVipPriceByMonth got online jsonString:" + jsonString);

            JSONArray rootArray = new JSONArray(jsonString);
            for (int i = 0; i < rootArray.length(); i++) {
                JSONObject obj = rootArray.getJSONObject(i);
                if (obj.optInt("bid") == bid) {
                    JSONArray listArray = obj.getJSONArray("charge_list");

                    for (int j = 0, length = listArray.length(); j < length; j++) {
                        JSONObject forObj = listArray.getJSONObject(j);
                        if (forObj.optInt("month", 0) == month) {
                            return forObj.getDouble("charge");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (double) month * monthPrice;
    }

    private static HashMap<String, Object> buildPayEvent(String eventId) {
        if (StringUtil.isEmpty(eventId)) {
            LogUtil.e(TAG, "buildPayEvent get null String id." + eventId);
            eventId = "PAY_FOR_PROGRAM";
        }
        HashMap<String, Object> data = new HashMap<>();
        String strId = eventId + SystemUtil.currentTimeMillis();
        putAccountParams(getLoginUserInfo(), data);
        data.put("session_id", strId);
        data.put("stat_id", "5672841aa310aede620af2ed");
        StatisticUtils.appendBasicInfo(data);

        return data;
    }

    /**
     * Starting from 3000 ms, fetches run at 3, 9 and 27 s. Once the delay has grown past 30000
     * this returns false and resets payDelay to 0.
     */
    private static boolean scheduleVipInfoRetry() {
        boolean retry = false;

        if (payDelay > 0 && payDelay <= 30 * 1000) {
            retry = true;
            LogUtil.t(TAG, "checkVipInfoForPayDelayMsg. get delay ms:" + payDelay);
            requestVipInfo(payDelay);

            payDelay *= 3;
        } else {
            payDelay = 0;
        }

        return retry;
    }

    private static HashMap<String, Object> buildPresentEvent(String eventId) {
        if (StringUtil.isEmpty(null)) {
            eventId = "VIP_PRESENT_EVENT_";
        }
        HashMap<String, Object> data = new HashMap<>();
        String strId = eventId + SystemUtil.currentTimeMillis();
        putAccountParams(getLoginUserInfo(), data);
        data.put("session_id", strId);
        data.put("stat_id", "562dfa22a3104f842a33af92");
        StatisticUtils.appendBasicInfo(data);

        return data;
    }

    // if_click
    public static void reportPresentClick() {
        try {
            HashMap<String, Object> data = buildPresentEvent(null);
            data.put("if_click", 1);
            AlvilinApplication.getBackendService().setMap(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // if_error
    public static void reportPresentError(String error) {
        try {
            HashMap<String, Object> data = buildPresentEvent(null);
            data.put("if_error", 1);
            data.put("error_code", error);
            AlvilinApplication.getBackendService().setMap(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reportLaunch() {
        try {
            HashMap<String, Object> data = buildPresentEvent(null);
            loggedInAtLaunch = isLoggedIn();
            data.put(loggedInAtLaunch ? "if_launch_already_login"
                    : "if_launch_without_login", 1);
            data.put("if_launch", 1); // 启动的时候的登录状况
            AlvilinApplication.getBackendService().setMap(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // pre-loading_time 加载的数据
    public static void reportPreLoadingTime(long time) {
        try {
            HashMap<String, Object> data = buildPresentEvent(null);
            data.put("pre_loading_time", time);
            AlvilinApplication.getBackendService().setMap(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放页返回到loading页的次数
     */
    public static void reportBackOnPrepare() {
        try {
            HashMap<String, Object> data = buildPresentEvent(null);
            data.put("back_on_prepare", 1);
            AlvilinApplication.getBackendService().setMap(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
