/*
 * Turns the JSON retry setting into the receipt-check delay for one attempt and publishes it
 * through PushMessageManager.retryDelay, where zero means stop checking.
 */
package com.alvilin.backend.manager;

import org.json.JSONObject;

final class RetryDelayParser extends
        com.alvilin.base.setting.ParamParser {
    /**
     * 第几次重新尝试
     */
    final int attempt;

    RetryDelayParser(String key, int currentAttempt) {
        super(key);
        this.attempt = currentAttempt;
    }

    @Override
    public void parse(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // setting of the retry time
            long baseTime = json.getLong("first_retry_time");
            int step = json.getInt("retry_increase");
            int maxCount = json.getInt("max_retry_count");

            // Non-positive setting values, or an attempt at or beyond max_retry_count, give zero.
            if (baseTime <= 0 || step <= 0 || maxCount <= 0) {
                PushMessageManager.retryDelay = 0;
                return;
            }

            if (attempt >= maxCount) {
                PushMessageManager.retryDelay = 0;
                return;
            }

            // calc the delay time
            long delay = baseTime;
            // The delay grows geometrically: base 5000 and step 2 give 5000, 10000 and 20000 for
            // attempts 0 to 2, and with max_retry_count 3, attempt 3 gives 0.
            for (int i = 0; i < attempt; i++) {
                delay *= step;
            }
            PushMessageManager.retryDelay = delay;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
