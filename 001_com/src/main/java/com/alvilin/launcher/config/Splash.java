/*
 * Describes the startup splash: a default image URL and a list of timed, weighted images.
 * getImageUrls lists the URLs of images not yet ended. pickImageUrl chooses one among images that
 * are valid now and already cached, falling back to the default.
 */
package com.alvilin.launcher.config;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Splash {
    @SerializedName("default")
    private String defaultImageUrl;

    @SerializedName("images")
    private List<SplashImage> images;

    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    @Override
    public String toString() {
        return "Splash [defImageUrl=" + defaultImageUrl + ", images=" + images + "]";
    }

    /**
     * Keeps list order for images not yet ended and appends the default last, so a non-empty
     * default is always the final entry.
     */
    public List<String> getImageUrls(){
        List<String> imageUrls = new ArrayList<>();
        if(!CollectionUtil.isEmpty(images)){
            for(SplashImage image : images){
                if(image != null && image.isNotEnded()){
                    imageUrls.add(image.getUrl());
                }
            }
        }

        if(!StringUtil.isEmpty(defaultImageUrl)){
            imageUrls.add(defaultImageUrl);
        }

        return imageUrls;
    }

    public String pickImageUrl(Context context){
        final List<SplashImage> filteredImages = new ArrayList<>();
        if(!CollectionUtil.isEmpty(images)){
            for(SplashImage image : images){
                if(image != null && image.isValidNow() && image.isCached(context)){
                    filteredImages.add(image);
                }
            }
        }

        if(!CollectionUtil.isEmpty(filteredImages)){
            int totalWeight = 0;
            for(SplashImage image : filteredImages){
                totalWeight += image.getWeight();
            }

            // Weighted pick: with weights 3 and 1 the total is 4 and r runs 0 to 3. An r of 0, 1
            // or 2 falls in the first range [0,3) and an r of 3 in [3,4), giving odds of 3 to 1.
            final int r = new Random().nextInt(totalWeight);
            int min = 0;
            for(SplashImage image : filteredImages){
                int max = image.getWeight() + min;
                if(r >=  min && r < max){
                    return image.getUrl();
                }
                min = max;
            }
        }

        return defaultImageUrl;
    }
}
