/*
 * A typed list of models that also carries the Model marker itself.
 */
package com.alvilin.common.video.model;

import java.util.ArrayList;

public final class ItemList<T extends Model> extends ArrayList<T> implements Model {
	
}
