package com.alvilin.launcher.model;

import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageRequest;

/**
 * The image state of a launcher tile (InnerView): a static background, a first frame and an
 * animated image, with the tile's animation and focus flags. ImageLoader.load(context, view, info,
 * listener) plays it through the loader's animated-image chain.
 */
public class ImageInfo extends ImageRequest {
    /** The tile may animate (on focus, or at once when animated is set). */
    private boolean animatable;
    /** Animate without waiting for focus. */
    private boolean animated;
    private boolean focused;
    /** The animated image has loaded into the view. */
    private boolean imageLoaded;
    private String firstImageUrl;
    private String animateUrl;
    private String bgUrl;

    public ImageInfo(ImageLoadOptions.Builder builder) {
        super(builder);
    }

    public boolean isAnimatable() {
        return animatable;
    }

    public void setAnimatable(boolean animatable) {
        this.animatable = animatable;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

    public String getFirstImageUrl() {
        return firstImageUrl;
    }

    public void setFirstImageUrl(String firstImageUrl) {
        this.firstImageUrl = firstImageUrl;
    }

    public String getAnimateUrl() {
        return animateUrl;
    }

    public void setAnimateUrl(String animateUrl) {
        this.animateUrl = animateUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "animatable=" + animatable +
                ", animated=" + animated +
                ", focused=" + focused +
                ", imageLoaded=" + imageLoaded +
                ", firstImageUrl='" + firstImageUrl + '\'' +
                ", animateUrl='" + animateUrl + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                '}';
    }
}
