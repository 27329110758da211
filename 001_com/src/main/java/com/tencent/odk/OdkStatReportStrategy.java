package com.tencent.odk;

/**
 * When events leave the device: at once, in timed batches, only on Wi-Fi, or with the stored
 * events at the next app start.
 */
public enum OdkStatReportStrategy {
    INSTANT,
    BATCH,
    ONLY_WIFI,
    APP_LAUNCH
}
