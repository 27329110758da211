package com.alvilin.livevideo.record;

import org.json.JSONObject;

/**
 * What the premium sections remember between requests: the body that a label asking by POST
 * sends, naming the section it is asked for.
 */
public final class LiveRecordManager {
    private static final LiveRecordManager INSTANCE = new LiveRecordManager();

    public static LiveRecordManager getInstance() {
        return INSTANCE;
    }

    public String getPostData(int sectionType) {
        try {
            return new JSONObject().put("section_type", sectionType).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
