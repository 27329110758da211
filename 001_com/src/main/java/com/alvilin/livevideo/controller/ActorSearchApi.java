/*
 * Declares the JSON shape of an actor list page, with its count and items bound by Gson field
 * names, and the callback that receives it.
 */
package com.alvilin.livevideo.controller;

import com.google.gson.annotations.SerializedName;
import com.alvilin.common.api.impl.types.ActorSearchResult;

import java.util.ArrayList;

public interface ActorSearchApi {
	
	public static class ActorListResult {
		@SerializedName("count") public int count;
		@SerializedName("items") public ArrayList<ActorSearchResult> items;
	}
	
	interface ActorListListener {
		void onGetActorsList(ActorListResult result);
	}
}
