package com.alvilin.common.entity.livevideo;

/**
 * An ad of the ad screen and the history tiles, as the ad config answer holds it (read with Gson).
 */
public class AdInfo {
    public String imageUrl;
    public String title;
    public String message;
}
