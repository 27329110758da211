package com.alvilin.backend;

import android.os.RemoteException;

import java.util.Map;

/**
 * The part of the backend service that takes statistic session events (a map of session_id,
 * stat_id and values) for upload.
 */
public interface StatisticService {
    void onSessionEvent(Map event) throws RemoteException;
}
