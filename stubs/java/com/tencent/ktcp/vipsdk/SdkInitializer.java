// Stands in for the VIP SDK's start-up step: checks in the background whether the saved sign-in
// has outlived its token's lifetime.
package com.tencent.ktcp.vipsdk;

import android.content.Context;

class SdkInitializer {
    static void initialize(Context context) {
        new Thread(new TokenExpiryChecker(context)).start();
    }
}
