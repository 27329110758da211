// Stands in for the Tencent TV SDK shell's init handler, which UniSDKShell.init runs and whose
// result ShellInnerAPI.isSdkInitSuccess reads. The real one first loads the SDK's dex plug-ins;
// here the SDK's classes are part of the app, so init starts the SDK itself (through
// ShellInnerAPI.initUnisdk), records the result and its cost for the start-up report, starts the
// modules that run by themselves (projection) and tells the caller the libraries are ready.
package com.tencent.ktsdk.main.shellmodule;

import android.os.SystemClock;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;

import java.util.LinkedList;

public class InitHandler {
    /** Result before init has run; 0 means success. */
    public static final int INIT_RST_NOT_INIT = -1;

    private static final InitHandler INSTANCE = new InitHandler();

    private volatile int mInitRst = INIT_RST_NOT_INIT;
    private final LinkedList<TvTencentSdk.InitReportInfo> mReportInfos = new LinkedList<>();

    public static InitHandler getInstance() {
        return INSTANCE;
    }

    public boolean init(UniSDKShell.DynamicLibsLoadCallBack callBack) {
        long start = SystemClock.elapsedRealtime();
        boolean ok = UniSDKShell.getContext() != null && ShellInnerAPI.initUnisdk();
        mInitRst = ok ? 0 : 1;
        if (ok) {
            ModuleEntityFactory.getProjectionObj();
        }

        TvTencentSdk.InitReportInfo info = new TvTencentSdk.InitReportInfo();
        info.mInitRst = mInitRst;
        info.mInitCost = SystemClock.elapsedRealtime() - start;
        info.mReportTime = System.currentTimeMillis();
        synchronized (mReportInfos) {
            if (mReportInfos.size() >= TvTencentSdk.MAX_INIT_REPORT_BUFF) {
                mReportInfos.removeFirst();
            }
            mReportInfos.add(info);
        }

        if (callBack != null) {
            if (ok) {
                callBack.libsLoadFinished();
            } else {
                callBack.libsLoadFailed(mInitRst, "sdk init failed");
            }
        }
        return ok;
    }

    public int getUniSDKInitRst() {
        return mInitRst;
    }

    /** The oldest init record not yet reported, or null when all have been taken. */
    public TvTencentSdk.InitReportInfo pollInitReportInfo() {
        synchronized (mReportInfos) {
            return mReportInfos.poll();
        }
    }
}
