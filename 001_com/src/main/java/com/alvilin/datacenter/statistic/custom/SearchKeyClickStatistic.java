/*
 * Records clicks on search results as session events sent to the backend. A caller first stores
 * the keyword with onSearchKeyWord, which returns the shared instance so a click call can be
 * chained. onProgramClick or onActorClick then builds an event map holding a session id, stat id,
 * keyword, click flag, basic info, entrance type and item fields. Each event is handed to the
 * backend's onSessionEvent. The keyword lives in the singleton between calls, so every click
 * reports the keyword set last, or KEY_DEFAULT when none is set.
 */
package com.alvilin.datacenter.statistic.custom;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchKeyClickStatistic {

    private String mKey;

    private static final String TAG = "SearchKeyClickStatistic";

    private static final String STAT_ID = "58229b7fa3107ce2022d3ab2";

    private static SearchKeyClickStatistic sInstance;

    private static final String TYPE_PROGRAM = "节目";

    private static final String TYPE_ACTOR = "明星";

    private static final String KEY_DEFAULT = "大家都在看";

    /**
     * Lazily created and synchronized, so every caller shares one instance and therefore one
     * stored keyword.
     */
    public static synchronized SearchKeyClickStatistic getInstance() {
        if (sInstance == null) {
            sInstance = new SearchKeyClickStatistic();
        }
        return sInstance;
    }

    private void uploadRecord(HashMap<String, Object> data) {
        // Any exception thrown while logging or sending is caught and printed, so a failed upload
        // never reaches the click handler.
        try {
            if (data != null) {
                LogUtil.d(TAG, "upload record is >>>> " + data.toString());
                AlvilinApplication.getBackend().onSessionEvent(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, Object> buildEvent(String entranceType) {
        HashMap<String, Object> event = buildEvent();
        event.put("entrance_type", entranceType);
        return event;
    }

    private HashMap<String, Object> buildEvent() {
        HashMap<String, Object> event = new HashMap<String, Object>();
        // The session id is TAG with the current TimeService time appended.
        event.put("session_id", LogHelper.newBuilder(TAG).append(TimeService.getTime()).toString());
        event.put("stat_id", STAT_ID);
        // An empty or null keyword is replaced by KEY_DEFAULT and written back to mKey, so later
        // clicks also report the default until a new keyword is set.
        if (StringUtil.isEmpty(mKey)) {
            mKey = KEY_DEFAULT;
        }
        event.put("keywords", mKey);
        event.put("if_click", 1);
        StatisticUtils.appendBasicInfo(event);
        return event;
    }

    public void onProgramClick(Video program) {
        HashMap<String, Object> event = buildEvent(TYPE_PROGRAM);
        // A null program throws here, outside uploadRecord's try block, so the exception reaches
        // the caller.
        event.put("title", program.title);
        event.put("program_id", program.id);
        event.put("program_category_id", program.categoryId);
        ArrayList<Integer> vipTypes = program.vipTypes;
        // program_vip_type holds the list when it has entries and an empty string otherwise, so
        // readers of the event must accept either type.
        if (vipTypes != null && !vipTypes.isEmpty()) {
            event.put("program_vip_type", program.vipTypes);
        } else {
            event.put("program_vip_type", "");
        }
        uploadRecord(event);
    }

    public void onActorClick(ActorSearchResult result) {
        HashMap<String, Object> event = buildEvent(TYPE_ACTOR);
        event.put("title", result.name);
        uploadRecord(event);
    }

    /**
     * Returns this for chaining, as in getInstance().onSearchKeyWord(key).onActorClick(result).
     */
    public SearchKeyClickStatistic onSearchKeyWord(String key) {
        mKey = key;
        return this;
    }

}
