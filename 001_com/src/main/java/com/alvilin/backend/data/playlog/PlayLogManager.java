package com.alvilin.backend.data.playlog;

import android.content.Context;
import android.database.Cursor;

import com.alvilin.base.util.StringUtil;
import com.alvilin.providers.VideoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The video play log as the sources sorter reads it, over the play records
 * (VideoProvider.CONTENT_RECORD: one row per video, with the site it was played from and its
 * total play time). Sites are ranked from 1, the most played first; a failed query looks empty.
 */
public final class PlayLogManager {
    private static PlayLogManager instance;
    private final Context context;

    private PlayLogManager(Context context) {
        this.context = context;
    }

    public static synchronized PlayLogManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayLogManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Site to rank by the number of videos played from it. */
    public Map<String, Integer> getByFrequency() {
        return rank(sumBySite(false));
    }

    /** Site to rank by the total time played from it. */
    public Map<String, Integer> getByTotalTime() {
        return rank(sumBySite(true));
    }

    /** Number of logged plays (records with a site). */
    public int getTotalNumber() {
        int total = 0;
        for (Long count : sumBySite(false).values()) {
            total += count;
        }
        return total;
    }

    private Map<String, Long> sumBySite(boolean byTime) {
        Map<String, Long> sums = new HashMap<String, Long>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VideoProvider.CONTENT_RECORD,
                    new String[] {"site", "total_play_time"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String site = cursor.getString(0);
                if (StringUtil.isEmpty(site)) {
                    continue;
                }
                Long sum = sums.get(site);
                sums.put(site, (sum == null ? 0 : sum) + (byTime ? cursor.getLong(1) : 1));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sums;
    }

    private static Map<String, Integer> rank(final Map<String, Long> sums) {
        List<String> sites = new ArrayList<String>(sums.keySet());
        Collections.sort(sites, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return sums.get(b).compareTo(sums.get(a));
            }
        });
        Map<String, Integer> ranks = new HashMap<String, Integer>();
        for (int i = 0; i < sites.size(); i++) {
            ranks.put(sites.get(i), i + 1);
        }
        return ranks;
    }
}
