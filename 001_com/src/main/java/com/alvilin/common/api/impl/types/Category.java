/*
 * A named group of videos, itself usable as an Item.
 */
package com.alvilin.common.api.impl.types;

public class Category implements Item {

  public String name;
  public ItemList<Video> videos = new ItemList<Video>();

}
