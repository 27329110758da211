/*
 * Message 0 is posted after the enable commands are sent. It finishes EyeProtectEnableActivity
 * with the fade-in/fade-out transition, and any other message code is ignored.
 */
package com.alvilin.eyeprotect;

import android.os.Handler;
import android.os.Message;

import com.alvilin.base.R;

class EnableHandler extends Handler {
 final EyeProtectEnableActivity activity;
 EnableHandler(EyeProtectEnableActivity activity) {
   this.activity = activity;
 }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        activity.finish();
        activity.overridePendingTransition(R.anim.eyeprotect_fade_in, R.anim.eyeprotect_fade_out);
        break;

      default:
        break;
    }
  }
}
