package com.tencent.odk;

/**
 * Told once the events held in memory have all been handed on (sent or stored), after
 * StatService.commitAllEventsInMem.
 */
public interface OdkCommitEventCallback {

    void onEventCommitFinished();
}
