package com.alvilin.common.api.impl.types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video implements Item, Model {

  public String id;
  public String cid;
  public String intro;
  public String nameId;
  public String title;

  public List<Episode> episodes;

  public List<Episode> trailerEpisodes;
  public String extra;
  public String cornerTagText;
  public String cornerTagType;
  /** Tag text shown over the play or buy button while it has focus. */
  public String promptText;
  public String year;
  public int endPosition = -1;
  public int startPosition = -1;
  public int defaultDefinition = -1;
  public float rating;

  public List<String> mergedIds;
  public String poster;
  public PlayInfo playInfo;
  public JSONObject expand;
  public int categoryId;

  public int orderDirection;
  public int isMovie = 0;
  public int isSeries = 0;
  public int isTrailer = 0;
  public ArrayList<Integer> vipTypes;
  public String linkItemId;
  public String chineseName;
  public String recommendType;
  public int sourcesLength;
  public int curEpisode;
  public int maxEpisode;
  public ArrayList<ActionEntry> subtitles;
  public String mark;
  public String recommendMark;
  public String coverImage;
  public String staticBackground;
  public int showIntro = 0;

  /**
   * "empty" marks the type as unset, so getVideoType derives it from categoryId.
   */
  public String episodeSelectorStyle = "empty";
  public int isFinish = 0;
  public List<String> actors;

  public List<String> types;
  public List<String> areas;
  public long tryTime;
  public int payStatus;
  public int rank;
  public String verboseInfoText;
  public String infoText;
  public String animateBackground;
  public JSONArray fullPinyin;
  public JSONArray pinyin;
  public int autoPlay;
  public int isAnimate;
  public String updateText = "选集";
  public int status = 1;

  /**
   * Derived only while episodeSelectorStyle is "empty". The last two digits of categoryId decide:
   * 1 is drama, and 3 or 9 is variety, as is the variety flag (isTrailer) or the series flag. 4 or
   * 7 is cartoon when showIntro is 1, otherwise drama. Anything else is none.
   */
  public String getVideoType() {
    if ("empty".equals(episodeSelectorStyle)){
      // For example, categoryId 203 gives 3. A negative categoryId gives a negative remainder and
      // falls through to none.
      int videoStatus = categoryId % 100;
      if (videoStatus == 1) {
        return "drama";
      } else if (videoStatus == 3 || videoStatus == 9 || isVariety() || isSeries == 1) {
        return "variety";
      } else if (videoStatus == 4 || videoStatus == 7) {
        final boolean cartoonFlag = this.showIntro == 1;
        if (cartoonFlag) {
          return "cartoon";
        }
        return "drama";
      }
      return "none";
    } else {
      return episodeSelectorStyle;
    }
  }

  /**
   * Tests trailerEpisodes, not episodes; a null or empty list gives false.
   */
  public boolean hasEpisodes() {
    return trailerEpisodes != null && trailerEpisodes.size() > 0;
  }

  public boolean isVip() {
    return isMovie == 1;
  }

  public boolean isFinished() {
    return orderDirection == 0;
  }

  public boolean isSeries() {
    return isSeries == 1;
  }

  public boolean hasSeason() {
    // status defaults to 1, so this is true unless it was set to 0 or below.
    return status > 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Video) {
      return ((Video)o).id.equals(id);
    } else {
      return false;
    }
  }

  public boolean isVariety() {
    return isTrailer == 1;
  }

  public static class PlayInfo {

    private String url;
    private String name;

    public String getUrl() {
      return name;
    }

    public String getName() {
      return url;
    }
  }

  /**
   * Creates playInfo on first use; later calls overwrite its fields in place.
   */
  public void setPlayInfo(String name, String url, String title) {
    if (playInfo == null) {
      playInfo = new PlayInfo();
    }
    playInfo.url = url;
    playInfo.name = title;
  }
}
