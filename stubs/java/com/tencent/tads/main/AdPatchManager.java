// Stands in for the Tencent ad SDK's code-patch store. Patches are code that the ad server hands
// out; none is loaded here, so the store only keeps the md5 and id it is given.
package com.tencent.tads.main;

import android.content.Context;

public class AdPatchManager {
    private static final AdPatchManager INSTANCE = new AdPatchManager();
    private String md5;
    private String patchId;

    public static AdPatchManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }
}
