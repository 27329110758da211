package com.tencent.odk.client.repository;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.vo.EventHandleType;
import com.tencent.odk.client.repository.vo.EventRule;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Report settings: the send strategy, size and speed limits, and the per-event filter rules of the
 * stored config ({"rules":[{"ei":..,"percent":..}|{"ei":..,"field":..,"value":..}]}).
 */
public class ReportConfig {

    private static volatile OdkStatReportStrategy reportStrategy = OdkStatReportStrategy.INSTANT;
    private static volatile int maxEventBytes = 4096;
    private static volatile Map<String, EventRule> eventRules = new HashMap<String, EventRule>();

    /**
     * Loads the filter rules from the config StatCore stored.
     */
    public static void init(Context context) {
        String cfg = StatCore.getInstance(context).getCfgContent();
        if (TextUtils.isEmpty(cfg)) {
            return;
        }
        try {
            Map<String, EventRule> rules = new HashMap<String, EventRule>();
            JSONArray array = new JSONObject(cfg).optJSONArray("rules");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject rule = array.getJSONObject(i);
                if (rule.has("percent")) {
                    rules.put(rule.getString("ei"), new EventRule(EventHandleType.PERCENT, rule.getInt("percent"), null, null));
                } else {
                    rules.put(rule.getString("ei"), new EventRule(EventHandleType.SAMPLING, 0,
                            rule.getString("field"), rule.getString("value")));
                }
            }
            eventRules = rules;
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("load event rules", t);
        }
    }

    public static Map<String, EventRule> getEventRules(Context context) {
        return eventRules;
    }

    public static OdkStatReportStrategy getReportStrategy(Context context) {
        return reportStrategy;
    }

    public static void setReportStrategy(Context context, OdkStatReportStrategy strategy) {
        if (strategy != null) {
            reportStrategy = strategy;
        }
    }

    /**
     * Longest event, in bytes, that is reported.
     */
    public static int getMaxEventBytes() {
        return maxEventBytes;
    }

    public static void setMaxEventBytes(int bytes) {
        if (bytes > 0) {
            maxEventBytes = bytes;
        }
    }

    /**
     * Most stored events that may be sending at once: one full batch per send thread.
     */
    public static int getMaxSendCount() {
        return StatConfig.getMaxBatchReportCount() * StatConfig.getSendThreadPoolSize();
    }

    /**
     * Database operations slower than this are reported.
     */
    public static long getSlowThresholdMs() {
        return 1000L;
    }

    /**
     * How long events wait in memory before the buffer is checked.
     */
    public static long getBufferDelay() {
        return 5000L;
    }
}
