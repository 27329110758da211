package com.alvilin.common.api.impl.types;

import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;

public final class SourceGroup implements Entity, Comparable {

    public String code;

    public String siteName;

    public String label;

    public int definition;

    public ProgramResponse<Sources> sources;

    public ArrayList<Integer> definitions;

    @Override
    public final int compareTo(Object another) {
        SourceGroup group = (SourceGroup) another;
        // A group whose definition is -1 sorts after every other group. Otherwise
        // groups order by ascending definition, then by site name.
        if (group.definition != -1 && definition != -1) {
            int value = definition - group.definition;
            return value == 0 ? siteName.compareTo(group.siteName) : value;
        }
        return definition == group.definition ? 0 : (definition == -1 ? 1 : -1);
    }

    /**
     * Looks for a source of the given definition, stepping down to lower
     * definitions when none is found; prefers a source of the given site.
     */
    public final int findSourceIndex(String site, int definition) {
        // Null or empty sources yield 0. A definition of 0 or below also yields 0, since the loop
        // never runs.
        if (sources == null || sources.isEmpty()) {
            return 0;
        }
        int defaultIndex = -1;
        while (definition > 0) {
            for (int i = 0; i < sources.size(); i++) {
                final Sources source = sources.get(i);
                if (source.alvilin_definition == definition) {
                    if (StringUtil.isEmptyString(site)
                            || StringUtil.isEqualsString(site, source.site)) {
                        return i;
                    }
                    if (defaultIndex < 0 && definition > 0) {
                        defaultIndex = i;
                    }
                }
            }
            // Example: definitions [2, 3, 3], no site match, asking for 3 gives index 1, the first
            // source at that level.
            if (defaultIndex >= 0) {
                break;
            }
            definition--;
        }
        return defaultIndex >= 0 ? defaultIndex : 0;
    }
}
