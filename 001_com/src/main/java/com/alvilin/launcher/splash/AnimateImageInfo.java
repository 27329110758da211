/*
 * Extends an image request with the state of an animated splash picture: URLs for a static image,
 * a first frame and an animation, plus flags for animation, auto play, focus and whether the
 * animation is running. It only stores these values for callers and neither loads nor plays
 * anything itself.
 */
package com.alvilin.launcher.splash;

import com.alvilin.common.imageloader.ImageRequest;

public class AnimateImageInfo extends ImageRequest {
    private boolean isAnimate;
    private String staticImageUrl;
    private String firstFrameImageUrl;
    private String animateImageUrl;
    /**
     * Written here only by onLoadStarted, which sets it to false, and read only by toString.
     */
    private boolean firstFrameResourceReady;
    private boolean isAnimateRunning;
    private boolean autoPlay;
    private boolean hasFocus;

    /**
     * Every request setting comes from the builder; the animation fields start at false or null.
     */
    public AnimateImageInfo(ImageRequest.Builder builder) {
        super(builder);
    }

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "AnimateImageInfo{" +
                "isAnimate=" + isAnimate +
                ", autoPlay=" + autoPlay +
                ", hasFocus=" + hasFocus +
                ", staticImageUrl='" + staticImageUrl + '\'' +
                ", firstFrameImageUrl='" + firstFrameImageUrl + '\'' +
                ", animateImageUrl='" + animateImageUrl + '\'' +
                ", isFirstFrameResourceReady=" + firstFrameResourceReady +
                ", isAnimateRunning=" + isAnimateRunning +
                '}';
    }

    public String getAnimateImageUrl() {
        return animateImageUrl;
    }

    public String getFirstFrameImageUrl() {
        return firstFrameImageUrl;
    }

    public String getStaticImageUrl() {
        return staticImageUrl;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    public void setAnimateImageUrl(String animateImageUrl) {
        this.animateImageUrl = animateImageUrl;
    }

    public void setFirstFrameImageUrl(String firstFrameImageUrl) {
        this.firstFrameImageUrl = firstFrameImageUrl;
    }

    public void setStaticImageUrl(String staticImageUrl) {
        this.staticImageUrl = staticImageUrl;
    }

    public void setAnimateRunning(boolean animateRunning) {
        isAnimateRunning = animateRunning;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAnimateRunning() {
        return isAnimateRunning;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    /**
     * The static image started loading, so its first frame is not ready yet.
     */
    public void onLoadStarted() {
        firstFrameResourceReady = false;
    }
}
