/*
 * Keeps one process-wide sorter, which SourcesSorterFactory creates from the application context
 * after the play-log threshold is read from the app's config JSON. Subclasses implement sort over
 * a list of Sources. They read play-log figures through the protected helpers, each of which goes
 * to PlayLogManager with mContext.
 */
package com.alvilin.plugincenter.livevideo;

import android.content.Context;

import com.alvilin.backend.data.playlog.PlayLogManager;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.config.AppConfig;
import com.alvilin.common.plugin.SourcesSorterFactory;
import com.alvilin.base.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractSourcesSorter {
    public static final String DEFAULT_SOURCES_SORTER_NAME = "com.alvilin.plugincenter.livevideo.SourcesSorter";
    public static final String MISC_CONFIG_FILE_NAME = "misc_config.json";

    /**
     * Starts at 300 and is replaced by min_video_play_log_number from AppConfig.CONFIG_JSON when
     * that key is present.
     */
    protected static int MIN_PLAY_LOG_NUMBER = 300;

    private static final String TAG = "AbstractSourcesSorter";
    private static AbstractSourcesSorter instance;
    /**
     * Nothing in this class assigns it; the query helpers pass on whatever a subclass has stored.
     */
    protected Context mContext;

    public AbstractSourcesSorter() {
    }

    public static AbstractSourcesSorter getInstance(final Context context) {
        // Only the first call loads parameters and builds the instance; later calls ignore their
        // context. If the factory returns null, the next call runs both steps again.
        if (instance == null) {
            loadParameters();
            instance = SourcesSorterFactory.create(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Malformed JSON and any Error are printed and leave MIN_PLAY_LOG_NUMBER as it was. Either
     * way, the finally block logs the raw config and the value in effect.
     */
    private static void loadParameters() {
        try {
            JSONObject root = new JSONObject(AppConfig.CONFIG_JSON);
            MIN_PLAY_LOG_NUMBER = root.optInt("min_video_play_log_number", MIN_PLAY_LOG_NUMBER);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            Logger.info(TAG, "VIDEO_PLAY_LOG_NUMBER_JSON = " + AppConfig.CONFIG_JSON);
            Logger.info(TAG, "MIN_PLAY_LOG_NUMBER = " + MIN_PLAY_LOG_NUMBER);
        }
    }

    protected Map<String, Integer> queryVideoPlayLogsByFrequency() {
        return PlayLogManager.getInstance(mContext).getByFrequency();
    }

    protected Map<String, Integer> queryVideoPlayLogsByTotalTime() {
        return PlayLogManager.getInstance(mContext).getByTotalTime();
    }

    protected int queryVideoPlayLogsTotalNumber() {
        return PlayLogManager.getInstance(mContext).getTotalNumber();
    }

    protected void printLog(final String tag, final String desc) {
        Logger.info(tag, desc);
    }

    public abstract void sort(List<Sources> list, List<String> priorSources, String videoElement);
}
