package com.alvilin.common.api.impl.types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video implements Item {

  public String videoId;
  public String videoName;
  public String category;
  public String posterUrl;
  public String description;

  public List<Episode> episodes;

  public List<Episode> trailers;
  public String coverUrl;
  public String bigImageUrl;
  public String imageUrl;
  public String year;
  public int currentEpisode;
  public int totalEpisodes;
  public int seasonIndex = -1;
  public float rating;

  public List<String> keywords;
  public String shortDesc;
  public PlayInfo playInfo;
  public JSONObject extraJson;
  public int status;

  public int finished;
  public int trailer = 0;
  public int series = 0;
  public int variety = 0;
  public ArrayList<Integer> episodeIds;
  public String director;
  public String writer;
  public String tags;
  public int likes;
  public int hits;
  public int comments;
  public ArrayList<ActionEntry> specialList;
  public String updateInfo;
  public String score;
  public String language;
  public String region;
  public int cartoonFlag = 0;

  /**
   * "empty" marks the type as unset, so getVideoType derives it from status.
   */
  public String videoType = "empty";
  public int sourceCount = 0;
  public List<String> episodeTitles;

  public List<String> tagList;
  public List<String> genreList;
  public long lastUpdate;
  public int playCount;
  public int rank;
  public String studio;
  public String originName;
  public String remark;
  public JSONArray directors;
  public JSONArray actors;
  public int height;
  public int width;
  public String episodeLabel = "选集";
  public int seasonNumber = 1;

  /**
   * Derived only while videoType is "empty". The last two digits of status decide: 1 is drama, and
   * 3 or 9 is variety, as is a variety or series flag. 4 or 7 is cartoon when cartoonFlag is 1,
   * otherwise drama. Anything else is none.
   */
  public String getVideoType() {
    if ("empty".equals(videoType)){
      // For example, status 203 gives 3. A negative status gives a negative remainder and falls
      // through to none.
      int videoStatus = status % 100;
      if (videoStatus == 1) {
        return "drama";
      } else if (videoStatus == 3 || videoStatus == 9 || isVariety() || series == 1) {
        return "variety";
      } else if (videoStatus == 4 || videoStatus == 7) {
        final boolean cartoonFlag = this.cartoonFlag == 1;
        if (cartoonFlag) {
          return "cartoon";
        }
        return "drama";
      }
      return "none";
    } else {
      return videoType;
    }
  }

  /**
   * Tests trailers, not episodes; a null or empty list gives false.
   */
  public boolean hasEpisodes() {
    return trailers != null && trailers.size() > 0;
  }

  public boolean isVip() {
    return trailer == 1;
  }

  public boolean isFinished() {
    return finished == 0;
  }

  public boolean isSeries() {
    return series == 1;
  }

  public boolean hasSeason() {
    // seasonNumber defaults to 1, so this is true unless it was set to 0 or below.
    return seasonNumber > 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Video) {
      return ((Video)o).videoId.equals(videoId);
    } else {
      return false;
    }
  }

  public boolean isVariety() {
    return variety == 1;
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
