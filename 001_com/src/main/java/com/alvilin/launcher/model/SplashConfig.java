/*
 * Maps the splash configuration from JSON through Gson. getImageUrls lists the images worth
 * fetching, and getRandomImageUrl picks one to show by weight among images valid now and already
 * cached, falling back to the default URL.
 */
package com.alvilin.launcher.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashConfig {
    @SerializedName("default")
    private String defaultImageUrl;

    @SerializedName("images")
    private List<SplashImage> images;

    public final String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    @Override
    public String toString() {
        return "Splash [defImageUrl=" + defaultImageUrl + ", images=" + images + "]";
    }

    /**
     * Uses isBeforeEnd rather than isValidNow, so images that have not started yet are still
     * listed. The default URL is appended last when it is not empty.
     */
    public final List<String> getImageUrls() {
        List<String> files = new ArrayList<String>();
        if (!CollectionUtil.isEmpty(images)) {
            for (SplashImage image : images) {
                if (image != null && image.isBeforeEnd()) {
                    files.add(image.getUrl());
                }
            }
        }
        if (!StringUtil.isEmpty(defaultImageUrl)) {
            files.add(defaultImageUrl);
        }
        return files;
    }

    /**
     * Each eligible image owns a range of weight width. With weights 1 and 3 the sum is 4: a draw
     * of 0 picks the first image and 1 to 3 pick the second. Zero-weight images are never chosen.
     * When none qualify or the sum is 0 it returns the default, which may be null.
     */
    public final String getRandomImageUrl(Context context) {
        int weightSum = 0;
        List<SplashImage> imageList = new ArrayList<SplashImage>();
        if (!CollectionUtil.isEmpty(images)) {
            for (SplashImage image : images) {
                if (image != null && image.isValidNow() && image.isCachedLocally(context)) {
                    imageList.add(image);
                    weightSum += image.getWeight();
                }
            }
        }

        if (!CollectionUtil.isEmpty(imageList) && weightSum > 0) {
            int randomPos = new Random().nextInt(weightSum);
            int pos = 0;
            for (SplashImage image : imageList) {
                int rang = pos + image.getWeight();
                if (randomPos >= pos && randomPos < rang) {
                    return image.getUrl();
                }
                pos = rang;
            }
        }

        return defaultImageUrl;
    }
}
