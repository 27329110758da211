package com.alvilin.smartcontrol;

/**
 * Told each detect_state value that FaceControlWatcher receives from the camera detection.
 */
public interface FaceControlListener {
    void update(int detectState);
}
