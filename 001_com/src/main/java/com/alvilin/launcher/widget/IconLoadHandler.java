/*
 * Handler that, on the looper it is given, fetches the icon for the AppView's content package when
 * sent message 1, then posts a runnable carrying the icon to the view's UI handler.
 */
package com.alvilin.launcher.widget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.launcher.appdownload.AppBindUtil;

class IconLoadHandler extends Handler {
    final AppView appView;

    IconLoadHandler(AppView appview,Looper looper) {
        super(looper);
        this.appView = appview;
    }

    public void handleMessage(Message message) {
        if (message.what == 1) {
            Drawable drawable = AppBindUtil.getAppIcon(appView.getContext(),appView.mContent.getPackageName());
            // If no icon is found, nothing is posted.
            if (drawable != null){                
                appView.mUiHandler.post(new IntroArrowRunnable(this,drawable));
            }
        }
    }

}
