package com.alvilin.common.api.impl.types;

/**
 * One subject (topic) page: its programmes and the two layers of its background.
 */
public class SubjectDetail implements Model {
    public String id;
    public String title;
    public String background;
    public String foreground;
    public EpisodeList<ProgramInfo> programs;
}
