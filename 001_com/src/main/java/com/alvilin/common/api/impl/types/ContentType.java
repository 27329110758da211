package com.alvilin.common.api.impl.types;

/**
 * A content type (video category) of the catalogue: its category id, the type those ids share
 * (the id's last two digits) and its name.
 */
public class ContentType implements Model {
    public int id;
    public int type;
    public String name;
}
