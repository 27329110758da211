/*
 * Supplies one shared sorter, created on first request. It first tries the plugin class
 * "alvilin_video_sources_sorter" with a Context constructor. Otherwise it uses a built-in sorter
 * that orders by descending score, then ascending site priority.
 */
package com.alvilin.plugincenter.misc.sourcesorter;

import android.content.Context;

import com.alvilin.common.api.impl.types.VideoSource;
import app.plugin.PluginManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SourcesSorterProvider {
    private static AbstractVideoSourcesSorter sorter;

    public static AbstractVideoSourcesSorter getSorter(Context context) {
        if(sorter == null) {
            // The sorter gets the application context rather than the caller's context, because
            // the sorter is cached for the life of the process.
            sorter = createSorter(context.getApplicationContext());
        }
        return sorter;
    }

    private static AbstractVideoSourcesSorter createSorter(Context context) {
        AbstractVideoSourcesSorter _sorter = null;
        Class<?> clazz = null;
        try{
            clazz = PluginManager.loadPluginClass(context, "alvilin_video_sources_sorter");
            if(clazz != null) {
            	_sorter = (AbstractVideoSourcesSorter) clazz.getConstructor(Context.class).newInstance(context);
                if(_sorter != null){
                        return _sorter;
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        // Reached when the plugin class is null or loading, casting or construction throws, so
        // createSorter never returns null.
        _sorter = new DefaultVideoSourcesSorter(context);
        return _sorter;
    }

    static final class DefaultVideoSourcesSorter extends AbstractVideoSourcesSorter {
        private Context context;

		private Comparator<VideoSource> comparator = new Comparator<VideoSource>() {
            @Override
            public int compare(VideoSource o1, VideoSource o2) {
                int ret = 0;
                if((o1 != null && o2 != null)) { // 任一为空时视为相等
                    // A higher score sorts first: scores 80 and 60 give -1, so the 80 source is
                    // placed before the 60 one.
                    if(o1.score > o2.score) {
                        ret = -1;
                    } else if(o1.score < o2.score) {
                        ret = 1;
                    } else if(o1.score == o2.score) {
                        int sitePriority1 = getSitePriority(context, o1.site);
                        int sitePriority2 = getSitePriority(context, o2.site);
                        // Ties are broken by site priority, lower value first: priorities 1 and 3
                        // give 1 - 3 = -2, so the priority-1 site comes earlier.
                        ret = sitePriority1 - sitePriority2;
                    }
                }
                return ret;
            }
        };
		
        public DefaultVideoSourcesSorter(Context context) {
        	super(context);
			this.context = context;
		}
		
		@Override
		public void sort(List<VideoSource> sources) {
            if(sources != null) {
                if(!sources.isEmpty()) {
                    // Collections.sort is stable, so sources that compare equal keep their
                    // original relative order.
                    Collections.sort(sources, comparator);
                }
            }
		}
    }
}
