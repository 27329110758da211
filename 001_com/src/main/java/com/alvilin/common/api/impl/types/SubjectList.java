package com.alvilin.common.api.impl.types;

import java.util.List;

/**
 * One page of the subject list, as SubjectListParser reads it: the sort orders offered and the
 * subjects of the page.
 */
public class SubjectList implements Model {
    public List<SubjectSort> sorts;
    public List<SubjectItem> items;

    /** A sort order: its title, the key the list is asked for with, and the subjects' total. */
    public static class SubjectSort implements Model {
        public String title;
        public String orderBy;
        public int count;
    }

    /** A subject of the list: what its tile shows and the two background layers it opens with. */
    public static class SubjectItem implements Model {
        public String id;
        public String title;
        public String imageUrl;
        public String foreground;
        public String background;
    }
}
