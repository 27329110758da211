/*
 * Holds a guide as its tags and entries, both plain field holders.
 */
package com.alvilin.common.api.impl.types;

import java.util.ArrayList;

public final class Guide implements Model {
    /**
     * Both lists stay null until they are assigned.
     */
    public ArrayList<GuideTag> tags;
    public ArrayList<GuideEntry> entries;

    public static final class GuideTag {
        public String name;
        public String value;
        public int level;
    }

    public static final class GuideEntry {
        public String title;
        public String image;
        public String summary;
        public String action;
        public String url;
    }
}
