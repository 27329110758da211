package com.alvilin.common.api.impl.types;

/**
 * A video category: its id and display title.
 */
public class CategoryInfo implements Model {
    public String id;
    public String title;
}
