/*
 * Splash screen settings holding a fallback image URL and a list of scheduled images.
 * getEnabledImageUrls lists every image that may still be shown, plus the default, so they can be
 * fetched ahead of time. pickImageUrl chooses one for display by a weighted random draw among
 * images that are active now and already cached, and falls back to the default URL.
 */
package com.alvilin.launcher.content;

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
     * Images that have not ended come first in list order, then the default if non-empty; an image
     * without a parseable end time is left out.
     */
    public final List<String> getEnabledImageUrls() {
        List<String> urls = new ArrayList<String>();
        if (!CollectionUtil.isEmpty(images)) {
            for (SplashImage image : images) {
                if (image != null && image.hasNotEnded()) {
                    urls.add(image.getUrl());
                }
            }
        }
        if (!StringUtil.isEmptyString(defaultImageUrl)) {
            urls.add(defaultImageUrl);
        }
        return urls;
    }

    public final String pickImageUrl(Context context) {
        List<SplashImage> availList = new ArrayList<SplashImage>();
        if (!CollectionUtil.isEmpty(images)) {
            for (SplashImage image : images) {
                if (image != null && image.isActive() && image.isCached(context)) {
                    availList.add(image);
                }
            }
        }

        if (!CollectionUtil.isEmpty(availList)) {
            int total = 0;
            for (SplashImage image : availList) {
                total += image.getWeight();
            }

            // Random.nextInt throws on a bound of zero or less, so such totals go straight to the
            // default.
            if (total <= 0) {
                return defaultImageUrl;
            }
            final int target = new Random().nextInt(total);

            // Each image owns the half-open range [sum, sum + weight); weights 3 and 1 give [0,3)
            // and [3,4), so target 3 picks the second image. A zero weight gives an empty range
            // that is never hit; if no range holds the target the loop ends and the default is
            // returned.
            int sum = 0;
            for (SplashImage image : availList) {
                int low = sum, high = sum + image.getWeight();
                sum = high;
                if (target >= low && target < high) {
                    return image.getUrl();
                }
            }
        }
        return defaultImageUrl;
    }
}
