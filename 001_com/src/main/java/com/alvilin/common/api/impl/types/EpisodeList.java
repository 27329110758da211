package com.alvilin.common.api.impl.types;

import java.util.ArrayList;

/**
 * A list of parsed items (episodes, sources, programs) that is itself a model, so a parser can
 * return it whole.
 */
public class EpisodeList<T> extends ArrayList<T> implements Model {
}
