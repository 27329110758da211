// Stands in for the Tencent TV SDK's listener holder: OnQueryInfoListener gets the JSON text of a
// successful VIP or playable-info query, or an error code and message.
package com.tencent.ktsdk.main.sdk_interface;

public class ShellListenerUtils {
    public interface OnQueryInfoListener {
        void OnQuerySuccess(String data);

        void OnQueryFailed(int errCode, String errMsg);
    }
}
