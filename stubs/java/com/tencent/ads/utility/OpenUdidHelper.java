// Stands in for the ad SDK's OpenUDID helper: syncs OpenUDID and gives its id.
package com.tencent.ads.utility;

public class OpenUdidHelper {
    public static String getOpenUdid() {
        OpenUDID.syncContext();
        return OpenUDID.getOpenUDIDInContext();
    }
}
