package com.alvilin.livevideo.data;

/**
 * A range of list positions whose images are to be preloaded: from startPosition up to
 * endPosition (exclusive), in the given direction (0 forward, otherwise backward).
 */
public final class PreloadParams {
    public final int startPosition;
    public final int endPosition;
    public final int direction;

    public PreloadParams(int startPosition, int endPosition, int direction) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.direction = direction;
    }
}
