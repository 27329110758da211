/*
 * Extends an image load request with the state needed to show a picture that can animate. That
 * state is whether the item has focus, whether it animates and starts on its own, and whether an
 * animation is running now, plus URLs for a static image, a first frame and the animation. A new
 * instance starts with every flag false and every URL null until callers fill them through the
 * setters.
 */
package com.alvilin.launcher.config;

import com.alvilin.common.imageloader.ImageRequest;

public final class AnimateImageInfo extends ImageRequest {
    private boolean hasFocus;
    private boolean animate;
    private boolean autoPlay;
    private boolean animateRunning;
    private String staticImageUrl;
    private String firstFrameImageUrl;
    private String animateImageUrl;

    private boolean firstFrameResourceReady;

    /**
     * Passes the builder straight to the parent request; no animation field comes from it, so
     * callers must set them afterwards.
     */
    public AnimateImageInfo(final Builder builder) {
        super(builder);
    }

    public boolean getAnimateRunning() {
        return animateRunning;
    }

    public void setAnimateRunning(final boolean animateRunning) {
        this.animateRunning = animateRunning;
    }

    public boolean getHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(final boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public boolean getAnimate() {
        return animate;
    }

    public void setAnimate(final boolean animate) {
        this.animate = animate;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(final boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getStaticImageUrl() {
        return staticImageUrl;
    }

    public void setStaticImageUrl(final String staticImageUrl) {
        this.staticImageUrl = staticImageUrl;
    }

    public String getFirstFrameImageUrl() {
        return firstFrameImageUrl;
    }

    public void setFirstFrameImageUrl(final String firstFrameImageUrl) {
        this.firstFrameImageUrl = firstFrameImageUrl;
    }

    public String getAnimateImageUrl() {
        return animateImageUrl;
    }

    public void setAnimateImageUrl(final String animateImageUrl) {
        this.animateImageUrl = animateImageUrl;
    }

    @Override
    public String toString() {
        // Prints the flags under the keys isAnimate, isFirstFrameResourceReady and
        // isAnimateRunning, which differ from the getter names, so logs should be searched by
        // these keys.
        return "AnimateImageInfo{" +
                "isAnimate=" + animate +
                ", autoPlay=" + autoPlay +
                ", hasFocus=" + hasFocus +
                ", staticImageUrl='" + staticImageUrl + '\'' +
                ", firstFrameImageUrl='" + firstFrameImageUrl + '\'' +
                ", animateImageUrl='" + animateImageUrl + '\'' +
                ", isFirstFrameResourceReady=" + firstFrameResourceReady +
                ", isAnimateRunning=" + animateRunning +
                '}';
    }
}
