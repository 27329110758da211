/*
 * Wraps a single long time value as a model.
 */
package com.alvilin.common.api.impl.types;

public final class Timing implements Model {
    public long time;
}
