// Stands in for the Tencent TV SDK's start chain, which the SDK shell runs by name once the app
// starts the SDK (ShellInnerAPI.initUnisdk, from UniSDKShell.init). Written from its caller: it
// starts the SDK's common part with the values the app handed the shell, through KtcpMtaSdk.init
// (the SDK's log, statistics and report settings, the box GUID, the common configuration and the
// start report).
package com.tencent.ktsdk.common.init;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.KtcpMtaSdk;

public class InitChainHandler {
    public static void init() {
        TvTencentSdk sdk = TvTencentSdk.getmInstance();
        KtcpMtaSdk.init(sdk.getContext(), sdk.getAppkey(), CommonShellAPI.getmInstance().getPlatformId(),
                KtcpMtaSdk.getVersInfo(), PluginUtils.getShellVersName());
    }
}
