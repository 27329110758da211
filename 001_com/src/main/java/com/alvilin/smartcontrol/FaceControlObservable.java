package com.alvilin.smartcontrol;

/**
 * Keeps the FaceControlListeners and passes each detection state to them.
 */
public interface FaceControlObservable {
    void addListener(FaceControlListener listener);

    void removeListener(FaceControlListener listener);

    void notifyListeners();
}
