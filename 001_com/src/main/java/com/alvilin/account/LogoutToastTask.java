/*
 * Shows a long toast with the logout string resource, using the application context.
 * LoginExpireListener posts it to the main-thread handler.
 */
package com.alvilin.account;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.widget.Toast;

import com.alvilin.base.setting.ApplicationInfo;

class LogoutToastTask implements Runnable {

    LogoutToastTask(LoginExpireListener listener) {
    }

    public void run() {
        Context context = ApplicationInfo.getContext();
        Toast.makeText(context, context.getResources().getString(R.string.logout), Toast.LENGTH_LONG).show();
    }
}
