/*
 * An ArrayList limited to Model elements that is itself a Model, so such lists can sit inside
 * other models.
 */
package com.alvilin.common.api.impl.types;

import java.util.ArrayList;

public final class TypedList<T extends Model> extends ArrayList<T> implements Model { }
