package com.alvilin.common.api.impl.types;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;

public class Episode implements Item, Comparable {

  private static final int INDEX_UNKNOWN = -1;

  public String videoId;
  public String subtitle;
  public String episodeId;
  public int index;
  public String duration;
  public String title;
  public String thumbnail;
  public String releaseDate;
  public long updateTime;
  public String playUrl;
  public ArrayList<Integer> sourceIds;
  public ItemList<Source> sources;
  public Video album;
  public int payType;
  public int selected = 0;
  /** Episode number, as the episode list sends it. */
  public int episode;
  public String intro;
  public String formatIntro;
  public String poster;
  /** 1 for a trailer. */
  public int trailer;
  public int drm;
  public String infoText;
  public String mark;
  public String cornerTagType;
  public String cornerTagText;
  public ArrayList<Integer> vipTypes;
  /** The video this episode belongs to. */
  public VideoInfo video;
  /** The programme this episode belongs to, as the programme parser fills it. */
  public ProgramInfo program;
  public String badgeType;
  public String badgeText;
  /** The first source's url (the qq video id), as the episode parser fills it. */
  public String quality;
  /** The album id, as the episode parser fills it. */
  public String format;

  public boolean isTrailer() {
    return trailer == 1;
  }

  public boolean isVip() {
    return VideoAccountCenter.containsVipFlag(vipTypes);
  }

  /**
   * Definitions are tried from maxDef down to 1. An empty sourceName takes the first source at the
   * highest definition present. No sources, or maxDef of 0 or less, gives 0.
   */
  public int indexOfSource(String sourceName, int maxDef) {
    if (null == sources || sources.isEmpty()) {
      return 0;
    }
    int found = INDEX_UNKNOWN;
    for (int def = maxDef; def > 0; def--) {
      for (int i = 0; i < sources.size(); i++) {
        Source s = sources.get(i);
        if (s.definition == def) {
          if (StringUtil.isEmpty(sourceName)) {
            return i;
          }
          if (StringUtil.isEquals(sourceName, s.site)) {
            return i;
          }
          if (found < 0) {
            found = i;
          }
        }
      }
      if (found >= 0) {
        return found;
      }
    }
    return 0;
  }

  /**
   * 是否需要付费
   */
  /** The sources as play sources, in the same order, so indexOfSource indexes both; null without sources. */
  public ArrayList<VideoSource> getVideoSources() {
    if (sources == null) {
      return null;
    }
    ArrayList<VideoSource> list = new ArrayList<VideoSource>();
    for (Source source : sources) {
      list.add(VideoSource.from(source));
    }
    return list;
  }

  public boolean isPaid() {
    return payType != 0 || VideoAccountCenter.containsVipFlag(sourceIds);
  }

  /**
   * Orders by index, then by title. An index of -1 sorts after every other index.
   */
  @Override public int compareTo(Object another) {
    int totalIndex = -1;
    int anotherIndex = ((Episode) another).index;
    if (index == -1 && anotherIndex != -1) {
      totalIndex = 1;
    } else if (anotherIndex != -1 || index == -1) {
      totalIndex = index - anotherIndex;
      if (totalIndex == 0) {
        totalIndex = title.compareTo(((Episode) another).title);
      }
    }
    return totalIndex;
  }

  /**
   * Only a selected value of 1 counts as checked; the default 0 does not.
   */
  public boolean isChecked() {
    return this.selected == 1;
  }
}
