package com.alvilin.livevideo.program.model;

import com.google.gson.reflect.TypeToken;
import com.alvilin.common.api.impl.types.ActorSearchResult;

import java.util.ArrayList;

/**
 * Gson type of the "actors" items of a search result.
 */
class ActorSearchResultTypeToken extends TypeToken<ArrayList<ActorSearchResult>> {
}
