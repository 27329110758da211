package com.alvilin.worldcup.model;

import com.alvilin.common.api.impl.types.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/** A titled group of a match's videos (highlights, goals, interviews). */
public final class WorldCupGroup {
    public String title;
    public List<VideoInfo> videos = new ArrayList<>();
}
