// Stands in for the Tencent OMA log uploader, whose thread sends the log directory's files to a
// log server. This app uploads no logs: the thread is only marked running or stopped, and the
// files stay in the log directory.
package com.tencent.oma.log;

import android.content.Context;

public class LogReporter {
    private final String logDir;
    private String module = "";
    private String appid = "";
    private String ostype = "";
    private String sdkVersion = "";
    private volatile boolean running;

    public LogReporter(Context context, String logDir, String reportUrl) {
        this.logDir = logDir;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void startThread() {
        running = true;
    }

    public void stopThread() {
        running = false;
    }
}
