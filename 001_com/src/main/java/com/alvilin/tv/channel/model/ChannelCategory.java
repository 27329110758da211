package com.alvilin.tv.channel.model;

/**
 * A category of the channel panel: its place (id, from the order), the channels it takes (type,
 * and key: the model, "default", "common_use", "favorite" or "custom") and its name. Written from
 * its callers.
 */
public class ChannelCategory {

    public int id;
    public int order;
    public int type;
    public String name;
    public String key;

    public ChannelCategory(int order, int type, String name, String key) {
        this.order = order;
        this.type = type;
        this.name = name;
        this.key = key;
    }

    /** The models this screen fills. */
    public static boolean isModelSupported(String model) {
        return "default".equals(model) || "common_use".equals(model) || "favorite".equals(model)
                || "custom".equals(model);
    }
}
