// Stands in for the Tencent OMA flow reporter, which uploads connection and register results to a
// log server. Here nothing is uploaded: each flow record is appended, tab-separated, to the local
// file named by the path pattern (its "${n}" as 0) until stopReporter is called.
package com.tencent.oma.log;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FlowWriter {
    private final String path;
    private String appid = "";
    private String module = "";
    private String ostype = "";
    private String sdkVersion = "";
    private volatile boolean stopped;

    public FlowWriter(Context context, String reportUrl, String pathPattern) {
        this.path = pathPattern.replace("${n}", "0");
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public synchronized void logFlow(String netType, String subModule, int cmd, int code, long cost, String msg) {
        if (stopped) {
            return;
        }
        String line = System.currentTimeMillis() + "\t" + appid + "\t" + module + "\t" + ostype + "\t" + sdkVersion
                + "\t" + netType + "\t" + subModule + "\t" + cmd + "\t" + code + "\t" + cost + "\t" + msg + "\n";
        OutputStream out = null;
        try {
            out = new FileOutputStream(path, true);
            out.write(line.getBytes(Charset.forName("UTF-8")));
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void stopReporter() {
        stopped = true;
    }
}
