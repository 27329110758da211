/*
 * Turns clicks and plays into session events for the backend service, each a map of label, 0/1
 * click and play flags, session id, stat id, device id and timestamp. Item events carry the item's
 * own label, and onItemClicked keeps the item so that a later onItemPlay or reportCurrent can
 * report its play. Label and category events are sent only while both values are set; otherwise
 * reportStat falls back to reporting a play for the stored item.
 */
package com.alvilin.datacenter.useraction;

import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.AlvilinApplication;
import app.account.AccountApi;
import app.time.TimeService;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.launcher.model.ItemData;

import java.util.HashMap;

/**
 * 用户行为数据
 * 内部记录当前点击项以及标签、类目
 */

public final class UserActionRecord {

    /**
     * Set by onItemClicked, read by onItemPlay, and reset only by clearItem.
     */
    private ItemData currentItem;
    private String currentLabel = null; // 当前Label
    private String currentCategory = null; // 当前Category

    /**
     * A null item is ignored, and the previously stored item stays current.
     */
    public final void onItemClicked(ItemData data) {
        LogUtil.t("UserActionRecord", "onItemClicked data");
        if (data != null) {
            currentItem = data;
            reportItem(data, 1, 0);
        }
        return;
    }

    /**
     * Being static, it leaves currentItem unchanged and sends click and play in a single event.
     */
    public static void onItemClickAndPlay(ItemData data) {
        LogUtil.t("UserActionRecord", "onItemClickAndPlay data");

        if (data != null) {
            reportItem(data, 1, 1);
        }
    }

    public final void onItemPlay() {
        LogUtil.t("UserActionRecord", "onItemPlay data cache:" + currentItem);

        if (currentItem != null) {
            reportItem(currentItem, 0, 1);
        }
    }

    // 单纯清除当前记录的点击对象
    public final void clearItem() {
        currentItem = null;
        return;
    }

    public final void reportCurrent() {
        reportStat(false, true);
    }

    /**
     * With no label, or no category, no category event is sent; onItemPlay runs instead and
     * reports nothing when no item is stored.
     */
    private void reportStat(boolean ifClick, boolean ifPlay) {

        // 有label 和category的类型会上报到这里
        if (!StringUtil2.isEmpty(currentLabel) && !StringUtil2.isEmpty(currentCategory)) {
            try {
                HashMap<String, Object> statSet = buildSessionParams(null);
                if (null != statSet) {
                    statSet.put("label", currentLabel);
                    statSet.put("category", currentCategory);
                    statSet.put("if_click", ifClick ? 1 : 0);
                    statSet.put("if_play", !ifPlay ? 0 : 1);
                    // 执行上报
                    IBackendService backendService = AlvilinApplication
                            .getBackendService();
                    backendService.onSessionEvent(statSet);
                }
            } catch (Exception e) {
                // Any exception, including one from looking up or calling the backend service, is
                // printed and the event is dropped.
                e.printStackTrace();
            }
        } else {
            onItemPlay();
        }
        return;
    }

    /**
     * The category is stored before reporting, but the click event goes out only if a label was
     * already set by setLabelAndCategory.
     */
    public final void onCategoryClicked(String title) {
        if (!StringUtil2.isEmpty(title)) {
            currentCategory = title;
            reportStat(true, false);
        }
        return;
    }

    /**
     * Both values must be non-empty; otherwise both keep their previous values.
     */
    public final void setLabelAndCategory(String label, String category) {
        if (!StringUtil2.isEmpty(label) && !StringUtil2.isEmpty(category)) {
            currentLabel = label;
            currentCategory = category;
        }
    }

    public final void clearLabelAndCategory() {
        currentLabel = null;
        currentCategory = null;
    }

    private static void reportItem(ItemData data, int ifClick, int ifPLay) {
        // Flag pairs (1,0), (0,1) and (1,1) pass this check; (0,0) and any negative flag are
        // rejected.
        if (data == null || ifClick < 0 || ifPLay < 0 || ifClick + ifPLay <= 0) {
            LogUtil.e("UserActionRecord", "invalid session data");
            return;
        }

        IBackendService backendService = AlvilinApplication.getBackendService();
        if (backendService == null) {
            return;
        }

        HashMap<String, Object> statSet = buildSessionParams(data.link);
        // Items without a label are dropped silently, after the timestamp has already been taken.
        if (statSet == null || StringUtil2.isEmpty(data.label)) {
            return;
        }

        statSet.put("label", data.label);
        statSet.put("if_click", ifClick);
        statSet.put("if_play", ifPLay);

        try {
            backendService.onSessionEvent(statSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session id is the parameter followed by the current time, so link "abc" at time 1700
     * gives "abc1700". A null parameter is replaced by the same fixed string used for stat_id. The
     * method never returns null.
     */
    private static HashMap<String, Object> buildSessionParams(
            String sessionIdParam) {
        String sessionId = sessionIdParam;
        if (sessionId == null) {
            sessionId = "YOUR_STAT_APP_ID";
        }
        HashMap<String, Object> statSet = new HashMap<String, Object>();
        long curTS = TimeService.getTime();
        statSet.put("session_id", sessionId + curTS);
        statSet.put("stat_id", "YOUR_STAT_APP_ID");
        statSet.put("device_id", AccountApi
                .getDeviceId(ApplicationInfo.sContext));
        statSet.put("time_stamp", curTS);
        return statSet;
    }

}
