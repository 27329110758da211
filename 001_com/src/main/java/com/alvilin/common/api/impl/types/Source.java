/*
 * One playable source of an episode: its site, definition, priority and extra JSON.
 */
package com.alvilin.common.api.impl.types;

import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

public class Source implements Item, Comparable {

  public String site;
  public int definition;
  public int priority;

  public String sourceUrl;
  public long size;

  public JSONObject extraJson;

  private boolean vip = false;

  public void setVip(boolean vip) {
    this.vip = vip;
  }

  /**
   * Higher definition sorts first, and lower priority wins within the same definition. For
   * example, definition 3 comes before 2. A source with an empty site sorts last.
   */
  @Override public int compareTo(Object another) {
    int value = 0;
    Source temp = (Source)another;
    if (StringUtil.isEmpty(temp.site)) {
      value = 1;
    } else if (StringUtil.isEmpty(site)) {
      value = -1;
    } else if (definition == temp.definition){
      value = priority - temp.priority;
    } else {
      value = (temp.definition - definition);
    }
    return value;
  }

  @Override public String toString() {
    return new StringBuilder("[site :").append(site)
    .append("  definition:  ")
    .append(definition)
    .append("]")
    .toString();
  }

  /**
   * Writes definition, media type and the vip flag into extraJson itself, and returns that same
   * object.
   */
  public JSONObject toJson() {
    try {
      extraJson.put("alvilin_definition", definition);
      extraJson.put("media_type", "video");
      extraJson.put("is_vip", vip);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return extraJson;
  }
}
