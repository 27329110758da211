package com.alvilin.common.api.impl.types;

/**
 * A small subject: a titled, dated pick of programmes with an intro. The subject list carries
 * subjects without their programmes; a subject's own page adds them (detailLoaded).
 */
public class SmallSubjectInfo implements Model, Item {
    public String id;
    public long createdAt;
    public String title;
    public String intro;
    public int itemsCount;
    public EpisodeList<ProgramInfo> items;
    /** Whether the subject's programmes were loaded from its own page. */
    public boolean detailLoaded;
}
