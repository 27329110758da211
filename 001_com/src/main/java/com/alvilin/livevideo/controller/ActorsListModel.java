/*
 * Holds the actor-list result that Gson fills from JSON, mapping "count" to total and "items" to
 * the actor entries, plus the callback that receives it.
 */
package com.alvilin.livevideo.controller;

import com.google.gson.annotations.SerializedName;
import com.alvilin.common.api.impl.types.ActorSearchResult;

import java.util.ArrayList;

public interface ActorsListModel {

  public class ActorsListResult {
    @SerializedName("count")
    public int total;
    @SerializedName("items")
    public ArrayList<ActorSearchResult> items;
  }

  public interface ActorsListCallback {
    public void onGetActorsList(ActorsListResult result);
  }

}
