/*
 * Holds two page-view time thresholds with built-in defaults that a remote parameter named
 * data_collect_config may override. load() registers a JSON parser with OnlineParamsLoader, and
 * the getters return the defaults until that parser has run.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.util.Log;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

public final class CollectConfig {

    private static int programListValidPvTime = 3 * 1000;
    private static int validPvTime = 5 * 1000;

    private static ParamParser parser;

    public static void load() {
        // The null check means repeated load() calls register only one parser.
        if (null == parser) {
            parser = new ParamParser("data_collect_config", true) {
                @Override
                public final void parse(String content) {
                    Log.d("CollectConfig", "collect config : " + content);
                    if (!StringUtil.isEmpty(content)) {
                        try {
                            JSONObject cfg = new JSONObject(content);
                            int i = cfg.optInt("valid_pv_time", -1);
                            // Zero, negative or absent values keep the current setting; for
                            // example {"valid_pv_time":8000} sets 8000 and leaves the other value
                            // at 3000.
                            if (i > 0) {
                                validPvTime = i;
                            }
                            // With no fallback given, a missing key yields 0, which the check
                            // below skips.
                            i = cfg.optInt("program_list_valid_pv_time");
                            if (i > 0) {
                                programListValidPvTime = i;
                            }
                        } catch (Exception e) {
                            // Malformed JSON ends up here, and any value set before the failure
                            // stays.
                            e.printStackTrace();
                        }
                    }
                }
            };
            OnlineParamsLoader.readParamConfig(parser);
        }
    }

    public static int getValidPvTime() {
        return validPvTime;
    }

    public static int getProgramListValidPvTime() {
        return programListValidPvTime;
    }

}
