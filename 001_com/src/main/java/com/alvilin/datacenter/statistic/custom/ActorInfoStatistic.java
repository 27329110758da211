/*
 * Builds and uploads analytics records about an actor entry, with no state kept between calls.
 * Each session call starts from a fresh map holding a time-based session_id, the fixed stat_id and
 * the name. It then adds a single flag set to 1 for a click, play, favourite or unfavourite, and
 * hands the map to the backend's onSessionEvent. onCollectProgramClick instead takes its event
 * from StatisticEventBuilder, adds the name, optional entrance and parent data, uploads it and
 * returns it to the caller.
 */
package com.alvilin.datacenter.statistic.custom;

import app.time.TimeService;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.io.Serializable;
import java.util.HashMap;

import shared.util.text.helper.LogHelper;

public class ActorInfoStatistic {
    private static final String TAG = "ActorInfoStatistic";
    private static final String STAT_ID = "581b0f8aa3107ce2022d3aad";

    public static final String KEY_ACTOR_NAME = "name";
    public static final String KEY_FAV = "if_fav";

    // 取消收藏事件
    public static final String KEY_FAV_CANCEL = "if_fav_off";

    /**
     * Returns null for a null or empty name. Every public caller returns early on the same
     * condition, so the flag put after this call always has a map. The session_id is
     * LogHelper.builderOf(TAG) followed by the current TimeService time, so the id changes with
     * the moment each record is built.
     */
    private static HashMap<String, Object> buildEvent(String actor) {
        if (StringUtil.isEmpty(actor)) return null;

        HashMap<String, Object> statEvent = new HashMap<String, Object>();

        StringBuilder totalRecordBuilder = LogHelper.builderOf(TAG);
        totalRecordBuilder.append(TimeService.getTime());
        statEvent.put("session_id", totalRecordBuilder.toString());
        statEvent.put("stat_id", STAT_ID);
        statEvent.put(KEY_ACTOR_NAME, actor);
        StatisticUtils.appendBasicInfo(statEvent);

        return statEvent;
    }

    public static void onSessionClick(String actor) {
        if (StringUtil.isEmpty(actor)) return;

        HashMap<String, Object> statEvent = buildEvent(actor);
        // Each session call sends its own separate record carrying one flag; a click and a later
        // play are never merged into one record.
        statEvent.put("if_click", 1);
        uploadRecord(statEvent);
    }

    public static void onSessionPlay(String actor) {
        if (StringUtil.isEmpty(actor)) return;
        HashMap<String, Object> statEvent = buildEvent(actor);
        statEvent.put("if_play", 1);
        uploadRecord(statEvent);
    }

    public static void onSessionFav(String actor) {
        if (StringUtil.isEmpty(actor)) return;
        HashMap<String, Object> statEvent = buildEvent(actor);
        statEvent.put(KEY_FAV, 1);
        uploadRecord(statEvent);
    }

    public static void onSessionUnFav(String actor) {
        if (StringUtil.isEmpty(actor)) return;
        HashMap<String, Object> statEvent = buildEvent(actor);
        statEvent.put(KEY_FAV_CANCEL, 1);
        uploadRecord(statEvent);
    }

    /**
     * 点击收藏列表用户使用收藏节点相关统计事件
     *
     * @param actor 演员姓名（节目名）
     * @param eventType 事件序号
     * @param video 节目信息
     * @param entranceId 收藏列表入口数据
     * @param parentEvents 父事件
     */
    public static StatisticEvent<String, Object> onCollectProgramClick(String actor, int eventType,
            Video video, String entranceId, Serializable parentEvents) {
        // When StatisticEventBuilder gives null, nothing is uploaded and null is returned.
        // Otherwise the caller gets back the same event that was just uploaded. It carries the
        // name, entrance_type only when non-empty, and parent_events only when non-null.
        StatisticEvent<String, Object> ev = StatisticEventBuilder.buildStarHomeClick(actor,
                eventType, video);
        if (ev != null) {
            ev.put(KEY_ACTOR_NAME, actor);

            // 入口类型，根据不同情况，发送不同的入口事件类型
            if (StringUtil.isNotEmpty(entranceId)) {
                ev.put("entrance_type", entranceId);
            }
            if (parentEvents != null) {
                ev.put("parent_events", parentEvents);
            }

            uploadRecord(ev);
        }
        return ev;
    }

    /**
     * Any exception from the backend call is printed and swallowed, so a failed upload never
     * reaches the caller.
     */
    private static void uploadRecord(HashMap<String, Object> statEvent) {
        try {
            AlvilinApplication.getBackend().onSessionEvent(statEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
