/*
 * Lazily builds a single shared sorter for lists of video sources, kept in a static field after
 * the first getSorter call. It prefers a class loaded through PluginManager and otherwise falls
 * back to an inner default sorter. The default puts higher definition first and breaks ties by
 * site priority.
 */
package com.alvilin.plugincenter.misc.sourcesorter;

import android.content.Context;

import com.alvilin.common.api.impl.types.Sources;
import app.plugin.PluginManager;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * define a sorter provider class.
 * create sort object.
 */
public final class SorterProvider {

    private static AbstractVideoSourcesSorter sorter;
    
    public static AbstractVideoSourcesSorter getSorter(final Context context) {
        if (sorter == null) {
            // The application context is passed so the cached, process-wide sorter does not hold
            // on to a shorter-lived context such as an activity.
            sorter = createSorter(context.getApplicationContext());
        }
        return sorter;
    }
    
    /**
     * Prefers the plugin class "alvilin_video_sources_sorter", which needs a public constructor
     * taking a Context. Any failure while loading or constructing falls back to the built-in
     * sorter, so this never returns null.
     */
    private static AbstractVideoSourcesSorter createSorter(final Context context) {
        AbstractVideoSourcesSorter sorter = null;
        try {
            Class<?> klz = PluginManager.loadPluginClass(context, "alvilin_video_sources_sorter");
            if (klz != null) {
                Constructor<?> construct = klz.getConstructor(new Class<?>[] {Context.class});
                sorter = (AbstractVideoSourcesSorter) construct.newInstance(new Object[] {context});
                if (sorter != null) {
                    return sorter;
                }
            }
        } catch (Throwable e) {
            // Failures such as a missing Context constructor or a class that is not an
            // AbstractVideoSourcesSorter are only printed, and control falls through to the
            // default.
            e.printStackTrace();
        }

        sorter = new DefaultVideoSourcesSorter(context);

        return sorter;
    }

    static final class DefaultVideoSourcesSorter extends AbstractVideoSourcesSorter {
        
        private Context context;
        
        public DefaultVideoSourcesSorter(Context context) {
            super(context);
            this.context = context;
        }
        
        private Comparator<Sources> comparator = new Comparator<Sources>() {
            
            @Override
            public int compare(Sources item1, Sources item2) {
                // higher definition first; equal definitions are ordered by site priority
                int result = 0;
                // If either item is null, the result stays 0, so that item is treated as equal to
                // the other.
                if (item1 != null && item2 != null) {
                    if (item1.alvilin_definition > item2.alvilin_definition) {
                        result = -1;
                    } else if (item1.alvilin_definition < item2.alvilin_definition) {
                        result = 1;
                    } else if (item1.alvilin_definition == item2.alvilin_definition) {
                        // The lower getSitePriority value sorts first: priorities 1 and 3 give -2,
                        // so item1 comes before item2.
                        result = getSitePriority(context, item1.site) - getSitePriority(context, item2.site);
                    }
                }
                return result;
            }
        };

        @Override
        public void sort(List<Sources> sources) {
            // Null or empty lists are left untouched; Collections.sort is stable, so items the
            // comparator treats as equal keep their original order.
            if (sources != null && !sources.isEmpty()) {
                Collections.sort(sources, comparator);
            }
        }

    }

}
