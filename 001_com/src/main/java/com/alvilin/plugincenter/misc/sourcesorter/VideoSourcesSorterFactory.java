/*
 * Lazily builds one shared video-source sorter and caches it for later calls. The sorter is loaded
 * by name through PluginManager, and the built-in default sorter is used when loading or
 * construction yields nothing or throws.
 */
package com.alvilin.plugincenter.misc.sourcesorter;

import android.content.Context;

import com.alvilin.common.video.model.SiteSource;
import com.alvilin.plugincenter.PluginManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频源排序器工厂类, 对外提供获取视频源排序的方法.
 * 
 */
public final class VideoSourcesSorterFactory {

    private static AbstractVideoSourcesSorter sorterInstance = null;

    /**
     * 获取视频源排序器
     */
    public static AbstractVideoSourcesSorter getSorter(Context context) {
        if (sorterInstance == null) {
            // The cached instance is built with the application context, so it keeps that context
            // rather than the caller's.
            sorterInstance = createSorter(context.getApplicationContext());
        }
        return sorterInstance;
    }

    private static AbstractVideoSourcesSorter createSorter(Context context) {
        AbstractVideoSourcesSorter sorter = null;
        try {
            Class<?> sorterClazz = PluginManager.loadPluginClass(context, "alvilin_video_sources_sorter");
            if (sorterClazz != null) {
                // The loaded class must extend AbstractVideoSourcesSorter and have a public
                // constructor taking a Context; any failure here is caught below and falls back to
                // the default.
                sorter = (AbstractVideoSourcesSorter) sorterClazz.getConstructor(Context.class).newInstance(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (sorter == null) {
            sorter = new DefaultVideoSourcesSorter(context);
        }
        return sorter;
    }

    /**
     * 默认视频源排序器, 优先按清晰度降序排列, 清晰度相同时按照视频源站点优先级排序.
     */
    static final class DefaultVideoSourcesSorter extends AbstractVideoSourcesSorter {
        private Context context;

        public DefaultVideoSourcesSorter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public final void sort(List<SiteSource> videoSources) {
            if (videoSources != null && !videoSources.isEmpty()) {
                // Sorts the caller's list in place; Collections.sort is stable, so elements that
                // compare equal keep their original order.
                Collections.sort(videoSources, comparator);
            }
        }

        private Comparator<SiteSource> comparator = new Comparator<SiteSource>() {
            @Override
            public int compare(SiteSource lhs, SiteSource rhs) {
                int result = 0;
                // If either element is null, the result stays 0, so nulls count as equal to
                // anything.
                if (lhs != null && rhs != null) {
                    if (lhs.definition > rhs.definition) {
                        result = -1;
                    } else if (lhs.definition < rhs.definition) {
                        result = 1;
                    } else if (lhs.definition == rhs.definition) {
                        int lp = getSitePriority(context, lhs.siteName);
                        int rp = getSitePriority(context, rhs.siteName);
                        // A lower priority value sorts first; for example, priorities 1 and 3 give
                        // -2, so lhs goes ahead of rhs.
                        result = lp - rp;
                    }
                }
                return result;
            }
        };

    }

}
