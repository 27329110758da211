/*
 * Turns a list of episodes into display names, one per episode in the same order, using the title
 * or the index as text when the title is empty. The list must be non-null.
 */
package com.alvilin.livevideo.core;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Episode;

import java.util.LinkedList;
import java.util.List;

public final class TitleListUtil {
    public static List<String> toNameList(List<Episode> episodes) {
        List<String> names = new LinkedList<String>();
        for (Episode ep : episodes) {
            if (StringUtil.isNotEmpty(ep.title)) {
                names.add(ep.title);
            } else {
                names.add(String.valueOf(ep.index));
            }
        }
        return names;
    }
}
