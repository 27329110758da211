package com.alvilin.datacenter.statistic;

import java.util.Map;

/**
 * Receives the play, parse and ad events (session_type, event_type and their values) raised by
 * players and parsers.
 */
public interface OnStateChangeCallback {
    void onStateChange(Map<String, Object> map);
}
