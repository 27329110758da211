/*
 * Base for strategies that reorder a VideoSource list in place; subclasses implement sort and can
 * rank sites through getSitePriority, which delegates to DefinitionPrefs.
 */
package com.alvilin.plugincenter.misc.sourcesorter;

import android.content.Context;

import com.alvilin.common.api.impl.types.VideoSource;
import com.alvilin.common.prefs.DefinitionPrefs;

import java.util.List;

/**
 * 对VideoSource集合进行排序
 */
public abstract class AbstractVideoSourcesSorter {
        public AbstractVideoSourcesSorter(Context context) {
                
        }
        public abstract void sort(List<VideoSource> sources);
        
        public int getSitePriority(Context context, String sitePriority) {
                return DefinitionPrefs.getSitePriority(context, sitePriority);
        }
}
