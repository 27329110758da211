/*
 * Splash settings read by Gson: a default image URL and a list of timed, weighted images.
 * getImageUrls lists the images whose end time has not passed, followed by the default.
 * getRandomImageUrl picks one active, cached image by weight and falls back to the default.
 */
package com.alvilin.launcher.splash;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashConfig {
	@SerializedName("default") 	private String defaultImageUrl;
	@SerializedName("images") 	private List<SplashImage> images;

	/**
	 * Keeps the list order and puts the default last, so two live images and a default give three
	 * URLs.
	 */
	public List<String> getImageUrls() {
		List<String> urls = new ArrayList<String>();
		if (!CollectionUtil.isEmpty(images)) {
			for (SplashImage image : images) {
				if (image != null && image.isBeforeEnd()) {
					urls.add(image.getUrl());
				}
			}
		}
		if (!StringUtil.isEmpty(defaultImageUrl)) {
			urls.add(defaultImageUrl);
		}
		return urls;
	}

	public String getDefaultImageUrl() {
		return defaultImageUrl;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Splash [");
		sb.append("defImageUrl=").append(defaultImageUrl);
		sb.append(", images=").append(images);
		sb.append("]");
		return sb.toString();
	}

	public String getRandomImageUrl(Context context) {
		List<SplashImage> sources = new ArrayList<SplashImage>();
		if (!CollectionUtil.isEmpty(images)) {
			for (SplashImage image : images) {
				if (image != null && image.isActiveNow() && image.isCached(context)) {
					sources.add(image);
				}
			}
		}

		// Null when the config has no default entry.
		String imageUrl = defaultImageUrl;
		if (!CollectionUtil.isEmpty(sources)) {
			int totalWeight = 0;
			for (SplashImage image : sources) {
				int intValue = image.getWeight();
				totalWeight += intValue;
			}
			// without any positive weight the default image is used
			if (totalWeight > 0) {
				// With weights 3 and 1 the total is 4; a draw of 0 to 2 picks the first image and
				// a draw of 3 picks the second.
				int num = new Random().nextInt(totalWeight);
				int lastSplitor = 0;
				for (SplashImage image : sources) {
					int intValue = image.getWeight();
					int finishSplitor = lastSplitor + intValue;
					if (num >= lastSplitor && num < finishSplitor) {
						imageUrl = image.getUrl();
						break;
					} else {
						lastSplitor = finishSplitor;
					}
				}
			}
		}
		return imageUrl;
	}
}
