/*
 * An empty marker shared by the model types; TypedList uses it as its element bound.
 */
package com.alvilin.common.api.impl.types;

public interface Model {}
