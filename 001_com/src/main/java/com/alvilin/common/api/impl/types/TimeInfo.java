/*
 * Holds one timestamp as a data-model Item.
 */
package com.alvilin.common.api.impl.types;

public class TimeInfo implements Item {
  public long timestamp;
}
