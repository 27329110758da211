// Stands in for the Tencent ad SDK's configuration download. No ad configuration server is here:
// the task fetches nothing, and the configuration stored on the device holds.
package com.tencent.tads.service;

import com.tencent.tads.main.SLog;

class ConfigUpdateTask implements Runnable {
    private final boolean canRequest;

    ConfigUpdateTask(AdConfig config, boolean canRequest, boolean useMma, boolean curUseMma, String appVersion) {
        this.canRequest = canRequest;
    }

    @Override
    public void run() {
        SLog.d("AdConfig", "config update due[" + canRequest + "]: no ad configuration server");
    }
}
