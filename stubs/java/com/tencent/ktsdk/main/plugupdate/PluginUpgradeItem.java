// Stands in for the Tencent TV SDK's plug-in update answer: what the update server said (code,
// message, new version, its download link, MD5 and size) and how the update went.
package com.tencent.ktsdk.main.plugupdate;

import android.text.TextUtils;

public class PluginUpgradeItem {
    public int mRetCode = -1;
    public String mRetMsg;
    public String mNewVersionBuild;
    public int mNewVersionCode;
    public String mNewVersionDesc;
    public String mNewVersionUrl;
    public int mNewVersionForce;
    public String mNewVersionMD5;
    public int mNewVersionSize;
    public String mFileName;
    public int mLocalVersionCode;
    public boolean mUpdateResult;

    /** True when the server answered without error, gave a download link and a newer version. */
    public static boolean isHasNewVersion(PluginUpgradeItem item) {
        return item != null && item.mRetCode == 0 && !TextUtils.isEmpty(item.mNewVersionUrl)
                && item.mNewVersionCode > item.mLocalVersionCode;
    }
}
